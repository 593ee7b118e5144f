/*
 * Four callbacks: connected, disconnected with a code and info, text data received, and an error
 * with a number and message.
 */
package com.lorvelix.im.sdk.callback;

/**
 * Connection events the SDK reports to the app. Calls may come on the socket's own thread.
 */
public interface IConnectionListener {

    void onServerConnected();

    void onServerDisconnected(int code, String info);

    void onRecData(String data);

    void onError(int errno, String msg);
}
