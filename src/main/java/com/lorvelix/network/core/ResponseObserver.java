/*
 * Consumes a raw RxJava response-body stream and routes each outcome to a request callback. On
 * subscription it registers the disposable and signals start. Each body is either handed over raw
 * or parsed with Gson into a BaseNetModel envelope, then split into success, failure or
 * exception-listener calls. Stream errors are mapped to negative codes. Failures go either to the
 * callback's onFailed or to the shared exception listener, depending on their kind. Without a
 * callback the subscription is disposed at once and every later event is ignored.
 */
package com.lorvelix.network.core;

import android.accounts.NetworkErrorException;

import com.lorvelix.network.interfaces.DisposableCallBack;
import com.lorvelix.network.interfaces.OnExceptionListener;
import com.lorvelix.network.interfaces.RequestCallBack;
import com.lorvelix.network.model.BaseNetModel;
import com.lorvelix.network.utils.NetUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class ResponseObserver<T> implements Observer<ResponseBody> {
    private RequestCallBack<T> mCallBack;
    private Gson mGson;
    /**
     * Target type for Gson. When it is null the body is passed through unparsed, so T is then
     * expected to be ResponseBody.
     */
    private Type mType;
    private OnExceptionListener mExceptionHandler;
    private DisposableCallBack mDisposableCallBack;

    public ResponseObserver(RequestCallBack<T> callBack, Gson gson, Type type, OnExceptionListener exception, DisposableCallBack disposableCallBack) {
        this.mCallBack = callBack;
        this.mGson = gson;
        this.mType = type;
        this.mExceptionHandler = exception;
        this.mDisposableCallBack = disposableCallBack;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The disposable is registered before the null check so that dispose() below has something
        // to cancel.
        setDisposable(d);
        if (mCallBack == null) {
            dispose();
            return;
        }

        mCallBack.onRequestStart(mDisposableCallBack);
    }

    /**
     * This helper and dispose() do nothing when no DisposableCallBack was given.
     */
    private void setDisposable(Disposable disposable){
        if(mDisposableCallBack != null){
            mDisposableCallBack.setDisposable(disposable);
        }
    }

    private void dispose(){
        if (mDisposableCallBack != null) {
            mDisposableCallBack.doDispose();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNext(ResponseBody responseBody) {
        if (mCallBack == null) {
            return;
        }
        // without a target type the raw body is handed over as is
        if(mType == null){
            mCallBack.onSuccess((T)responseBody, null);
            return;
        }
        try {
            // string() reads the whole body into memory. It can throw IOException, which is
            // reported below as code -2.
            String responseStr = responseBody.string();
            @SuppressWarnings("rawtypes")
            BaseNetModel baseNetModel = mGson.fromJson(responseStr, mType);
            if (baseNetModel == null) {
                mCallBack.onFailed(-7, "Response Is Empty");
            } else if (NetUtils.isRequestSuccess(baseNetModel)) {
                mCallBack.onSuccess((T)baseNetModel.getData(), baseNetModel.getMessage());
            }  else {
                // A parsed but unsuccessful envelope goes to the exception listener with the
                // server's code, its message and the model itself.
                mExceptionHandler.onException(baseNetModel.getCode(), baseNetModel.getMessage(),baseNetModel);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // JSON that does not match mType is reported with the same code, -7, as an empty
            // response.
            mCallBack.onFailed(-7, e.getLocalizedMessage());
        } catch (IOException e) {
            e.printStackTrace();
            mExceptionHandler.onException(-2,e.getLocalizedMessage(),null);
        } finally {
            // Closing runs after every parsed outcome. The raw pass-through above returns before
            // the try, so that body is left to the callback.
            try {
                responseBody.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // onRequestEnd fires after any parsing outcome, but not for the raw pass-through branch,
        // which returns early.
        mCallBack.onRequestEnd();
    }

    @Override
    public void onError(Throwable e) {
        if (mCallBack == null) {
            return;
        }
        mCallBack.onRequestEnd();
        // The checks run in order and the first matching class wins: timeout -1, refused
        // connection -3 via onFailed, NetworkErrorException -4, unknown host -5, HTTP error status
        // -6, anything else -7 via onFailed.
        if (e instanceof TimeoutException) {
            mExceptionHandler.onException(-1, e.getLocalizedMessage(), null);
        } else if (e instanceof ConnectException) {
            mCallBack.onFailed(-3, e.getLocalizedMessage());
        } else if (e instanceof NetworkErrorException) {
            mExceptionHandler.onException(-4, e.getLocalizedMessage(), null);
        } else if (e instanceof UnknownHostException) {
            mExceptionHandler.onException(-5, e.getLocalizedMessage(), null);
        } else if (e instanceof HttpException) {
            mExceptionHandler.onException(-6, e.getLocalizedMessage(), null);
        } else {
            mCallBack.onFailed(-7, "Unknown Error!");
        }
        mCallBack.onRequestEnd();
    }

    @Override
    public void onComplete() {

    }
}
