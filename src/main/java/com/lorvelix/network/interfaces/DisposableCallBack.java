/*
 * Holds an RxJava Disposable given through setDisposable and releases it through doDispose.
 */
package com.lorvelix.network.interfaces;

import io.reactivex.disposables.Disposable;

public interface DisposableCallBack {

    void doDispose();

    void setDisposable(Disposable disposable);
}
