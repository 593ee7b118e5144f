/*
 * Lifecycle hooks around a request; the start hook receives a DisposableCallBack for cancelling
 * it.
 */
package com.lorvelix.network.interfaces;

public interface IDisposableCallBack extends IBaseCallBack {

    void onRequestStart(DisposableCallBack callBack);

    void onRequestEnd();
}
