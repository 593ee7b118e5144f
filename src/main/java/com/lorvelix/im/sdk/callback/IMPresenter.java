/*
 * Lets the app drive one IM session: connect, log in, send text or bytes with a callback for each
 * message, listen for connection events, and release everything with onDestroy.
 */
package com.lorvelix.im.sdk.callback;

import java.util.Map;

/**
 * The IM SDK's open API, handed out by IMService and implemented by IMPresenterImpl.
 */
public interface IMPresenter {

    void connectServer();

    void disconnectServer();

    boolean isServerConnected();

    /**
     * The params become the handshake headers of the connection that this call opens.
     */
    void login(Map<String, String> params);

    void logOut();

    boolean isLogin();

    void sendMessage(String msg, ISendMessageCallBack sendMessageCallBack);

    void sendMessage(byte[] msg, ISendMessageCallBack sendMessageCallBack);

    void setConnectListener(IConnectionListener connectListener);

    void onDestroy();
}
