/*
 * Request callback that receives unwrapped data with a message on success, or a code and message
 * on failure.
 */
package com.lorvelix.network.interfaces;

public interface RequestCallBack<T> extends IDisposableCallBack {

    void onSuccess(T data, String msg);

    void onFailed(int code, String msg);

}
