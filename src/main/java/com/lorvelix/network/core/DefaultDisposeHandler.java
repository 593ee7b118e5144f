package com.lorvelix.network.core;

import com.lorvelix.network.interfaces.DisposableCallBack;

import io.reactivex.disposables.Disposable;

/**
 * Holds the latest RxJava Disposable of a request so doDispose can cancel it. doDispose skips a
 * missing Disposable or one that is already disposed.
 */
public class DefaultDisposeHandler implements DisposableCallBack {
    private Disposable mDisposable;

    @Override
    public void setDisposable(Disposable d) {
        mDisposable = d;
    }

    @Override
    public void doDispose() {
        disposeInternal();
    }

    private void disposeInternal() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }
}
