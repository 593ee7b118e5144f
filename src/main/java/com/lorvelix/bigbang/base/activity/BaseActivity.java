/*
 * Every screen's onCreate runs the same chain: join SimpleActivityManager's stack, colour window
 * and status bar, set the shell layout, inflate the subclass content, attach the presenter, then
 * initViews, the permission event observer and the enter animation. Teardown mirrors it: onDestroy
 * detaches the presenter before postOnDestroy, and finish plays the exit animation. Permission
 * answers flow from requestPermissions through the listener map to onRequestPermissionsResult.
 */
package com.lorvelix.bigbang.base.activity;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.base.SimpleActivityManager;
import com.lorvelix.bigbang.base.interfaces.IBaseModel;
import com.lorvelix.bigbang.base.interfaces.IBaseView;
import com.lorvelix.bigbang.base.interfaces.IPresenter;
import com.lorvelix.bigbang.base.interfaces.PermissionHandler;
import com.lorvelix.bigbang.base.interfaces.PermissionRationalListener;
import com.lorvelix.bigbang.base.interfaces.PermissionResultListener;
import com.lorvelix.bigbang.common.extension.ActivityExtensionKt;
import com.lorvelix.bigbang.common.permission.PermissionWrapHandler;
import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.utils.StatusBarUtils;

import java.util.List;

/**
 * 所有Activity的基类
 * The root container (a RelativeLayout) holds the content layout; the presenter is created and
 * attached before initViews; runtime permissions report to their listeners by request code.
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseView<IBaseModel>, PermissionHandler {

    /**
     * 根布局，内容布局放在其中
     */
    protected RelativeLayout mRootContainer;

    /**
     * Null when getPresenter returns null; onDestroy then skips detaching.
     */
    protected IPresenter mPresenter;

    /**
     * True between onResume and onPause: only the screen in front answers app-wide requests.
     */
    protected boolean mIsResumed;

    /**
     * Listeners waiting for a system answer, keyed by request code; an entry leaves once its
     * answer arrives, and a new request with a code still waiting replaces the old listener.
     */
    private final SparseArray<PermissionResultListener> mPermissionListeners = new SparseArray<>();

    /**
     * Request codes of permissions asked for through "event_check_permission".
     */
    private int mWrapRequestCode = 0x100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleActivityManager.Companion.addToStack(this);
        // Colours are applied before setContentView; subclasses change them by overriding
        // getDecorViewColor and getStatusBarColor.
        initTheme();
        // A subclass overriding getLayoutId must keep a view with id root_container, or its
        // content layout is never inflated and getView returns null.
        setContentView(getLayoutId());
        initLayout();
        // Presenter after the layout, so attachView sees inflated views, and before initViews, so
        // initViews can use mPresenter.
        initPresenter();
        initViews();
        // Mic, voice recording and media saving ask the screen in front for their permissions.
        EventDispatcher.getInstance().observer("event_check_permission", this, (event, obj) -> {
            // Every activity alive observes this event; only the resumed one asks, and any object
            // other than a PermissionWrapHandler is ignored.
            if (mIsResumed && obj instanceof PermissionWrapHandler) {
                PermissionWrapHandler wrap = (PermissionWrapHandler) obj;
                // Each wrapped request takes the next code from 0x100 up, so two wrapped requests
                // never share a code; if all permissions are already held, the listener is
                // answered at once.
                requestPermissions(wrap.getPermissions(), mWrapRequestCode++, wrap.getListener());
            }
        });
        startActivityAnim();
    }

    protected void initTheme() {
        getWindow().getDecorView().setBackgroundColor(getDecorViewColor());
        StatusBarUtils.setColor(this, getStatusBarColor());
    }

    protected int getDecorViewColor() {
        return ContextCompat.getColor(this, R.color.app_background_color);
    }

    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    protected int getLayoutId() {
        return R.layout.layout_base_activity;
    }

    protected void initContainer() {
        // Null when the layout has no root_container; initLayout, getView and setRootBackground
        // all allow for that.
        mRootContainer = findViewById(R.id.root_container);
    }

    /**
     * 绑定内容布局
     */
    protected void initLayout() {
        initContainer();
        // A content id of 0 or less means the screen shows the shell layout only.
        if (getContentLayoutId() > 0 && mRootContainer != null) {
            // attachToRoot true adds the content as a child of the RelativeLayout, laid out by the
            // content root's own attributes.
            LayoutInflater.from(this).inflate(getContentLayoutId(), mRootContainer, true);
        }
    }

    protected void initPresenter() {
        mPresenter = getPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    /**
     * 内容布局ID
     */
    protected abstract int getContentLayoutId();

    protected abstract IPresenter getPresenter();

    /**
     * 初始化视图和设置监听
     */
    protected abstract void initViews();

    /**
     * Empty by default; screens that receive data from their presenter override it.
     */
    @Override
    public void bind(String viewType, IBaseModel mainData, List<Object> subData) {
    }

    @Override
    public View getView() {
        // The root container, not the window's content view.
        return mRootContainer;
    }

    public void setRootBackground(int color) {
        if (mRootContainer != null) {
            mRootContainer.setBackgroundColor(color);
        }
    }

    protected void startActivityAnim() {
        ActivityExtensionKt.rightEnter(this);
    }

    protected void closeActivityAnim() {
        ActivityExtensionKt.rightExit(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including calls from subclasses, plays the exit animation after the
        // activity is finished.
        closeActivityAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume, so the permission observer sees true only once the screen is
        // resumed.
        mIsResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause, so a covered screen stops answering permission events.
        mIsResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // Detached before postOnDestroy, so subclass clean-up runs with the presenter already
            // released from this view.
            mPresenter.detachView();
        }
        postOnDestroy();
    }

    /**
     * 释放资源，在onDestroy最后调用
     */
    protected void postOnDestroy() {
    }

    @Override
    public boolean checkPermissions(String[] permissions) {
        // An empty array passes: the loop never runs and the method returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Granted permissions answer at once; otherwise the system asks and onRequestPermissionsResult
     * answers the listener kept under the request code.
     */
    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionResultListener listener) {
        // All held already: the listener, if any, is answered synchronously with the same code and
        // nothing is stored.
        if (checkPermissions(permissions)) {
            if (listener != null) {
                listener.onResultSuccess(requestCode);
            }
            return;
        }
        // A null listener is stored too; its result is then dropped, since the lookup finds null.
        mPermissionListeners.put(requestCode, listener);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * A refusal the system still explains (rationale to show) goes to onRationalFailed of a
     * PermissionRationalListener; a refusal it no longer asks about goes to onResultFailed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes never asked through requestPermissions, or already answered, have no listener and
        // are ignored.
        PermissionResultListener listener = mPermissionListeners.get(requestCode);
        if (listener == null) {
            return;
        }
        // Removed before the listener runs, so each request is answered once even if the listener
        // asks again with the same code.
        mPermissionListeners.remove(requestCode);
        // An empty result, which the system gives when the request is interrupted, counts as
        // refused.
        boolean granted = grantResults.length > 0;
        boolean rationale = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // Rationale is checked only for refused permissions, and one is enough: camera
                // refused with a rationale plus microphone refused for good still goes to
                // onRationalFailed.
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
            }
        }
        if (granted) {
            listener.onResultSuccess(requestCode);
        } else if (rationale && listener instanceof PermissionRationalListener) {
            ((PermissionRationalListener) listener).onRationalFailed(requestCode, grantResults);
        } else {
            // Reached for a refusal with no rationale, an empty result, or a rationale refusal
            // whose listener lacks onRationalFailed.
            listener.onResultFailed(requestCode, grantResults);
        }
    }
}
