/*
 * Adapts CommonDisposeCallBack's network callbacks to four abstract hooks, unwrapping the
 * BaseNetModel so subclasses see only data, message and error code.
 */
package com.lorvelix.bigbang.base;

import com.lorvelix.bigbang.base.presenter.BaseLifecyclePresenter;
import com.lorvelix.network.interfaces.DisposableCallBack;
import com.lorvelix.network.model.BaseNetModel;

/**
 * Request callback in four steps: onRequestStart, then onRequestSuccess or onRequestFailed (after
 * the shared error handling), and onFinishRequest when the request ends. The request is tied to
 * the presenter's disposables.
 */
public abstract class SimpleDisposeCallBack<T> extends CommonDisposeCallBack<T> {

    public SimpleDisposeCallBack(BaseLifecyclePresenter presenter) {
        super(presenter);
    }

    @Override
    public void onRequestStart(DisposableCallBack disposableCallBack) {
        // The parent's handling runs first, then the subclass hook.
        super.onRequestStart(disposableCallBack);
        onRequestStart();
    }

    @Override
    public void onSuccess(BaseNetModel<T> model) {
        // Success skips the parent's handling; a null model gives null data and a null message
        // rather than failing.
        onRequestSuccess(model == null ? null : model.getData(), model == null ? null : model.getMessage());
    }

    @Override
    public void onFailed(int errCode, BaseNetModel resp) {
        super.onFailed(errCode, resp);
        // A null response still reaches onRequestFailed, with the code and a null message.
        onRequestFailed(errCode, resp == null ? null : resp.getMessage());
    }

    @Override
    public void onRequestEnd() {
        // Only the subclass hook runs; the parent's onRequestEnd is not called.
        onFinishRequest();
    }

    public abstract void onRequestStart();

    public abstract void onRequestSuccess(T data, String sucMsg);

    public abstract void onRequestFailed(int netCode, String errMsg);

    public abstract void onFinishRequest();
}
