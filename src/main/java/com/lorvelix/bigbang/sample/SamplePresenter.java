/*
 * Presenter demonstrating network, IM and file transfer calls from one class built on a lifecycle
 * owner. performRequest posts a form to a fixed URL. On success it wraps the response's string
 * form in a DefaultBaseModel and passes it, with the caller's tag, to bindData. sendMessage,
 * testUpload and testdownload each make a single call with fixed inputs and only log what comes
 * back. loadData and connectIm have empty bodies.
 */
package com.lorvelix.bigbang.sample;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.lorvelix.bigbang.base.DefaultBaseModel;
import com.lorvelix.bigbang.base.SimpleDisposeCallBack;
import com.lorvelix.bigbang.base.presenter.BasePresenter;
import com.lorvelix.bigbang.im.SimpleIMManager;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.network.HttpRequestManager;
import com.lorvelix.network.box.OnProgressUpdateListener;
import com.lorvelix.network.box.download.DownloadState;
import com.lorvelix.network.box.download.DownloadStateCallback;
import com.lorvelix.network.box.oss.OssManager;
import com.lorvelix.network.box.oss.interfaces.UploadCallBack;
import com.lorvelix.network.core.HttpParamsBuilder;
import com.lorvelix.network.core.TypeTokenWrapper;

public class SamplePresenter extends BasePresenter {

    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    String TAG = getClass().getSimpleName();

    public SamplePresenter(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    @Override
    public void loadData() {

    }

    /**
     * The tag given here is passed unchanged to bindData on success, pairing the result with its
     * request.
     */
    public void performRequest(final String tag) {
        HttpRequestManager.getInst().doPost("http://www.test.com/aa/bb/test/",
                new HttpParamsBuilder().putParams("keytest", "valuetest").build(),
                new SimpleDisposeCallBack<Object>(this) {

                    @Override
                    public void onRequestStart() {
                        Log.i(TAG, "onRequestStart");
                    }

                    @Override
                    public void onRequestSuccess(Object o, String sucMsg) {
                        // SamplePresenter.this is needed below because a bare this would be the
                        // anonymous callback. The result is wrapped as o.toString(), with 0 as the
                        // model's first argument.
                        Log.i(TAG, "onRequestSuccess");

                        //绑定一个pure model，DefaultBaseModel只是做沟通示例,有需要可以自己定义 model
                        SamplePresenter.this.bindData(tag, new DefaultBaseModel(0, o.toString()), null);
                    }

                    @Override
                    public void onRequestFailed(int netCode, String errMsg) {
                        Log.e(TAG, "onRequestFailed");
                    }

                    @Override
                    public void onFinishRequest() {
                        Log.i(TAG, "onFinishRequest");
                    }
                }, TypeTokenWrapper.getNetModelType(Object.class));
    }

    public void sendMessage() {
        // Sends a fixed text to id 1000013 through the IM manager singleton, passing null as the
        // last argument.
        SimpleIMManager.getInst().sendTextMessage("new test message", "1000013", null);
    }

    private void testUpload() {
        // The upload call is made from a newly started thread rather than the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uploads a local file with an empty first argument. Progress updates are ignored,
                // and success or failure is only logged.
                OssManager.getInstance().uploadFile("", "/mnt/sdcard/testupload.jpg", new UploadCallBack() {
                    @Override
                    public void onSuccess(String filePath) {
                        CommonLogger.i("SimplePresenter", "file upload succeed!");
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        CommonLogger.e("SimplePresenter", "upload failed code=" + errCode + ", errMsg=" + errMsg);
                    }

                    @Override
                    public void onProgressChanged(float progress) {

                    }
                });
            }
        }).start();

    }

    private void testdownload() {
        // Downloads from a fixed address and logs each state change and progress update. Unlike
        // testUpload, it runs on the caller's thread.
        OssManager.getInstance().downloadFile("https://files.example/testUploadFile", new DownloadStateCallback() {
            @Override
            public void onDownloadStateChanged(DownloadState state) {
                CommonLogger.i("SimplePresenter", "onDownloadStateChanged=" + state);
            }
        }, new OnProgressUpdateListener() {
            @Override
            public void onProgressUpdate(long resId, int progress) {
                CommonLogger.i("SimplePresenter", "onProgressUpdate total=" + resId + ", cur=" + progress);
            }
        });
    }

    public void connectIm() {

    }

}
