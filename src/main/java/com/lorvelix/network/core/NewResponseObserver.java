/*
 * Adapts an RxJava stream of BaseNetModel responses to the app's request callbacks. onSubscribe
 * gives the callback a DefaultDisposeHandler for cancelling. onNext sends successful results to
 * onSuccess and business failures to DefaultExceptionHandler, and onError maps exception types to
 * negative codes. With a null callback the subscription is disposed at once and later events are
 * ignored.
 */
package com.lorvelix.network.core;

import android.accounts.NetworkErrorException;

import com.lorvelix.network.interfaces.DisposableCallBack;
import com.lorvelix.network.interfaces.IDisposableCallBack;
import com.lorvelix.network.interfaces.NewRequestCallBack;
import com.lorvelix.network.interfaces.OnExceptionListener;
import com.lorvelix.network.interfaces.RequestCallBack;
import com.lorvelix.network.model.BaseNetModel;
import com.lorvelix.network.utils.NetUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;

public class NewResponseObserver<T> implements Observer<BaseNetModel<T>> {

    private IDisposableCallBack mCallBack;
    private OnExceptionListener mExceptionHandler;
    private DisposableCallBack mDisposableCallBack;


    /**
     * Both helpers are created per observer, so each request keeps its own Disposable.
     */
    public NewResponseObserver(IDisposableCallBack callBack) {
        mCallBack = callBack;
        mExceptionHandler = new DefaultExceptionHandler(callBack);
        mDisposableCallBack = new DefaultDisposeHandler();
    }


    @Override
    public void onSubscribe(Disposable d) {
        // The Disposable is stored before the null check so that the dispose below has something
        // to cancel.
        setDisposable(d);
        if (mCallBack == null) {
            dispose();
            return;
        }
        // Callers can cancel the request through the handler's doDispose.
        mCallBack.onRequestStart(mDisposableCallBack);
    }

    private void setDisposable(Disposable disposable) {
        if (mDisposableCallBack != null) {
            mDisposableCallBack.setDisposable(disposable);
        }
    }

    private void dispose() {
        if (mDisposableCallBack != null) {
            mDisposableCallBack.doDispose();
        }
    }


    @Override
    public void onNext(BaseNetModel<T> result) {
        if (mCallBack == null) {
            return;
        }


        // NetUtils decides success from the model. NewRequestCallBack gets the whole model, and
        // RequestCallBack gets only the data and the message.
        if (NetUtils.isRequestSuccess(result)) {
            if (mCallBack instanceof NewRequestCallBack) {
                ((NewRequestCallBack) mCallBack).onSuccess(result);
            } else if (mCallBack instanceof RequestCallBack) {
                ((RequestCallBack) mCallBack).onSuccess(result.getData(), result.getMessage());
            }
        } else {
            //业务逻辑错误
            mExceptionHandler.onException(result.getCode(), result.getMessage(), result);
        }

        // Runs after either success or failure has been reported.
        mCallBack.onRequestEnd();
    }

    @Override
    public void onError(Throwable e) {
        if (mCallBack == null) {
            return;
        }

        mCallBack.onRequestEnd();
        // Codes are assigned as follows: TimeoutException -1, ConnectException -3,
        // NetworkErrorException -4, UnknownHostException -5, Retrofit HttpException -6, and
        // anything else -7.
        if (e instanceof TimeoutException) {//超时错误
            mExceptionHandler.onException(-1, e.getLocalizedMessage(), null);
        } else if (e instanceof ConnectException) {
            // ConnectException and the final fallback bypass DefaultExceptionHandler, so the
            // exception's own message is kept instead of the NetUtils text that -3 would receive.
            // NewRequestCallBack gets a new BaseNetModel carrying that code and message.
            if (mCallBack instanceof RequestCallBack) {
                ((RequestCallBack) mCallBack).onFailed(-3, e.getLocalizedMessage());
            } else if (mCallBack instanceof NewRequestCallBack) {
                ((NewRequestCallBack) mCallBack).onFailed(-3,
                        new BaseNetModel(-3, e.getLocalizedMessage()));
            }

        } else if (e instanceof NetworkErrorException) {
            //网络异常
            mExceptionHandler.onException(-4, e.getLocalizedMessage(), null);
        } else if (e instanceof UnknownHostException) {
            mExceptionHandler.onException(-5, e.getLocalizedMessage(), null);
        } else if (e instanceof HttpException) {
            // The handler has no NetUtils case for -6, so the exception message is passed through
            // unchanged.
            mExceptionHandler.onException(-6, e.getLocalizedMessage(), null);
        } else {
            if (mCallBack instanceof RequestCallBack) {
                ((RequestCallBack) mCallBack).onFailed(-7, e.getLocalizedMessage());
            } else if (mCallBack instanceof NewRequestCallBack) {
                ((NewRequestCallBack) mCallBack).onFailed(-7,
                        new BaseNetModel(-7, e.getLocalizedMessage()));
            }

        }
        mCallBack.onRequestEnd();
    }

    /**
     * Nothing to do here, because onNext or onError has already reported the end.
     */
    @Override
    public void onComplete() {

    }


}
