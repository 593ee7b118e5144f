/*
 * Supplies the OSS SDK with temporary STS credentials fetched from an HTTP endpoint and parsed
 * into an OSSFederationModel. A model can be seeded with setFederationInitialized, and the next
 * getFederationToken then uses it without a network call; later calls fetch fresh info
 * synchronously. Both the synchronous and the asynchronous fetch pass the response to
 * handleResponseBody, which stores the model and reports success or failure to the
 * OnOSSInfoRequestListener. When the first successful fetch arrives with no model stored yet, it
 * asks the base class for a valid token, which in the SDK leads back into getFederationToken.
 */
package com.lorvelix.network.box.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.network.HttpRequestManager;
import com.lorvelix.network.box.oss.model.OSSFederationModel;
import com.lorvelix.network.core.TypeTokenWrapper;
import com.lorvelix.network.interfaces.DisposableCallBack;
import com.lorvelix.network.interfaces.RequestCallBack;
import com.lorvelix.network.model.BaseNetModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class StsServiceProvider extends OSSFederationCredentialProvider {

    /**
     * volatile so a model written from an HTTP callback thread is seen by the thread on which the
     * SDK asks for a token.
     */
    private volatile OSSFederationModel mFederationModel;
    private OSSPresenter.OnOSSInfoRequestListener mListener;
    /**
     * True means the stored model has not yet been turned into a token, so the next
     * getFederationToken can skip the network.
     */
    private boolean mFederationInitialized = false;
    private boolean mRequestFederation = false;

    public StsServiceProvider(OSSPresenter.OnOSSInfoRequestListener listener) {
        mListener = listener;
    }

    /**
     * A null model clears the stored model but leaves the flag unchanged. checkValidation then
     * runs the SDK token check on the caller's thread, which can end in a blocking fetch.
     */
    public void setFederationInitialized(OSSFederationModel model) {
        if (model != null) {
            mFederationInitialized = true;
        }
        this.mFederationModel = model;
        checkValidation();
    }

    private void checkValidation() {
        //开局就检测
        try {
            getValidFederationToken();
        } catch (ClientException e) {
            e.printStackTrace();
        }
    }

    @Override
    public OSSFederationToken getFederationToken() {
        // A seeded model is used once. Clearing the flag sends every later refresh, such as one
        // after the SDK sees an expired token, to the network.
        if (mFederationInitialized && mFederationModel != null) {
            mFederationInitialized = false;
        } else {
            // Blocking fetch; if it fails, the model stored before it, if any, supplies the token.
            requestFederationInfoSync();
        }
        if (mFederationModel == null) {
            return null;
        }
        OSSFederationModel.StsInfoModel stsInfo = mFederationModel.getStsInfo();
        if (stsInfo == null) {
            return null;
        }
        return new OSSFederationToken(stsInfo.getAccessKeyId(), stsInfo.getAccessKeySecret(),
                stsInfo.getSecurityToken(), stsInfo.getExpiration());
    }

    public void requestFederationInfoSync() {
        String url = "https://sts.example/api/alists/info/";
        // Executed synchronously below, so it must not run on the main thread, where Android
        // rejects network calls.
        Call<ResponseBody> call = HttpRequestManager.getInst().getCall(url, null, false);
        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                handleResponseBody(response.body());
            } else {
                // Thrown into the catch below, so on this path a failure is only logged and the
                // listener is not told.
                throw new IOException("get federation failed, code=" + response.code() + ", msg=" + response.message());
            }
        } catch (IOException e) {
            e.printStackTrace();
            CommonLogger.e("requestFederationInfoSync", e.toString());
        }
    }


    public void requestFederationInfoAsync() {
        // A call made while a request is in flight returns without any callback.
        if (mRequestFederation) {
            return; //防止多次重复请求
        }
        mRequestFederation = true;
        String url = "https://sts.example/api/alists/info/";
        HttpRequestManager.getInst().doCommonRequest(url, null, new RequestCallBack<ResponseBody>() {
            @Override
            public void onRequestStart(DisposableCallBack callBack) {

            }

            @Override
            public void onSuccess(ResponseBody responseBody, String isFrom) {
                handleResponseBody(responseBody);
                // onRequestEnd also clears the flag, so it is reset whichever callback runs.
                mRequestFederation = false;
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                mRequestFederation = false;
                notifyFailed();
            }

            @Override
            public void onRequestEnd() {
                mRequestFederation = false;
            }
        }, 3);

    }


    /**
     * body.string() reads the whole body. A null body, an unparsable result or missing data each
     * count as failure.
     */
    private void handleResponseBody(ResponseBody body) {
        if (body == null) {
            notifyFailed();
            return;
        }
        try {
            String json = body.string();
            BaseNetModel<OSSFederationModel> netModel = (BaseNetModel<OSSFederationModel>) (HttpRequestManager.getInst().getJsonParser()
                    .fromJson(json, TypeTokenWrapper.getNetModelType(OSSFederationModel.class)));
            if (netModel == null || netModel.getData() == null) {
                notifyFailed();
                return;
            }
            // Only the first model sets the flag and runs the token check, which takes the
            // flag-true branch of getFederationToken and uses this model without another fetch.
            // Later models just replace it.
            if (mFederationModel == null) {
                mFederationModel = netModel.getData();
                mFederationInitialized = true;
                try {
                    getValidFederationToken();
                } catch (ClientException e) {
                    e.printStackTrace();
                }

            } else {
                mFederationModel = netModel.getData();
            }
            if (mListener != null) {
                mListener.onRequestSuccess(netModel.getData());
            }
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailed();
        }
    }


    /**
     * Does nothing when no listener was given.
     */
    private void notifyFailed() {
        if (mListener == null) {
            return;
        }
        mListener.onRequestFailed();
    }


}
