/*
 * Test screen that wires buttons to a SamplePresenter and to the location service. initViews looks
 * up the views, then attaches listeners, registers the location listener and asks for storage read
 * and write permissions. onDestroy unregisters that listener. The location button starts the
 * service on a worker thread, and a location is shown only when it arrives on the main thread. The
 * other buttons forward to the presenter's loadData, connectIm and sendMessage.
 */
package com.lorvelix.bigbang.sample;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.base.activity.BaseTitleActivity;
import com.lorvelix.bigbang.base.interfaces.IBaseModel;
import com.lorvelix.bigbang.base.interfaces.IBaseView;
import com.lorvelix.bigbang.base.interfaces.IPresenter;
import com.lorvelix.bigbang.base.interfaces.PermissionResultListener;
import com.lorvelix.bigbang.common.location.LocationService;
import com.lorvelix.log.CommonLogger;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

public class TestActivity extends BaseTitleActivity {


    private static final String TAG = "TestActivity";

    private Button mButton;
    private Button mBtnLocation;
    private TextView mTxtLocationResult;
    private Button mBtnConnect;
    private Button mBtnSend;
    private TextView mTxtReceive;
    /**
     * Assigned in getPresenter and used by every button listener that calls the presenter.
     */
    private SamplePresenter mPresenter;

    /**
     * Starts location on a new thread for each click. Results come back through mLocationListener,
     * not here.
     */
    private View.OnClickListener mLocationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Reports the click to VdsAgent before acting, as every click listener in this class
            // does.
            VdsAgent.onClick(this, view);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //建议使用工作线程
                    LocationService.getInstance().start();
                }
            }).start();
        }
    };

    private BDAbstractLocationListener mLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            VdsAgent.onReceiveLocation(this, bdLocation);
            if (bdLocation == null) {
                return;
            }
            // The TextView is written only when the callback runs on the main looper, because
            // views have to be touched from the UI thread. A result delivered on any other thread
            // is not shown.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                CommonLogger.i(TAG, "location call back in main thread");
                mTxtLocationResult.setText("location result=(" + bdLocation.getLatitude() + "," + bdLocation.getLongitude() + ")");
            }
        }
    };

    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            mPresenter.loadData();
        }
    };

    @Override
    protected void initViews() {
        // findViews has to run first, because setViews attaches listeners to the buttons it looks
        // up.
        findViews();
        setViews();
    }

    private void findViews() {
        mButton = findViewById(R.id.btn_test);
        mBtnLocation = findViewById(R.id.btn_location);
        mTxtLocationResult = findViewById(R.id.txt_location_result);
        mBtnConnect = findViewById(R.id.btn_connect);
        mBtnSend = findViewById(R.id.btn_send);
        mTxtReceive = findViewById(R.id.txt_rec_msg);
    }

    private void setViews() {
        // Registers the location listener before any click can start the service. onDestroy pairs
        // with this by unregistering it.
        init();
        mButton.setOnClickListener(mBtnClickListener);
        // Uses request code 1. Both outcomes are only logged, and setup carries on without waiting
        // for the grant.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, new PermissionResultListener() {
            @Override
            public void onResultSuccess(int requestCode) {
                CommonLogger.i("permission granted");
            }

            @Override
            public void onResultFailed(int requestCode, int[] grantResults) {
                CommonLogger.i("permission denied");
            }
        });
        mBtnLocation.setOnClickListener(mLocationClickListener);
        mBtnConnect.setOnClickListener(mConnectIMClickListener);
        mBtnSend.setOnClickListener(mSendClickListener);
    }

    private void init() {
        LocationService.getInstance().registerListener(mLocationListener);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_activity_test;
    }

    @Override
    protected String getTitleText() {
        return "测试页面";
    }

    @Override
    protected IPresenter<IBaseView> getPresenter() {
        // Creates the presenter with this activity as its lifecycle owner and keeps it in
        // mPresenter for the click listeners.
        mPresenter = new SamplePresenter(this);
        return mPresenter;
    }

    /**
     * Data bound by the presenter is ignored on this screen.
     */
    @Override
    public void bind(String s, IBaseModel iBaseModel, List list) {
    }

    @Override
    public View getView() {
        // Returns the root container held by the base class.
        return mRootContainer;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the location service singleton stops holding this anonymous listener,
        // which keeps a reference to the activity.
        LocationService.getInstance().unRegisterListener(mLocationListener);
    }

    private View.OnClickListener mConnectIMClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            mPresenter.connectIm();
        }
    };
    private View.OnClickListener mSendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            mPresenter.sendMessage();
        }
    };
}
