/*
 * Callbacks a socket raises on connect, disconnect, received text or bytes and errors, plus a
 * query asking whether it should reconnect.
 */
package com.lorvelix.im.sdk.callback.internal;

/**
 * interface for Socket communication callback
 *
 */

public interface ISocketListener extends IBaseHandler {

    void onConnected();

    void onDisconnect(int code, String reason);

    void onRecData(String data);

    void onRecData(byte[] data, boolean binary);

    void onError(int code, String message);

    boolean isNeedReconnect();
}
