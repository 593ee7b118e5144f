package com.lorvelix.bigbang.im.callback;

/**
 * A callback message success Sent
 */
public interface ISendCallBack<T> extends IBaseCallBack{
    /**
     * Each callback receives the message object; onSending also reports an integer progress value.
     */
    public void onSendSuccess(T msgObj);
    public void onSendFailed(T msgObj);
    public void onSending(T msgObj, int progress);
}
