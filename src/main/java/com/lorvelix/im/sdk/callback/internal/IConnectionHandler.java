/*
 * Contract for owning one socket connection: store header params, connect, disconnect, report
 * state and expose the socket handler used for sending.
 */
package com.lorvelix.im.sdk.callback.internal;

import com.lorvelix.im.sdk.socket.SocketOptions;

import java.util.Map;

/**
 * interface for socket connection handler.
 *
 */

public interface IConnectionHandler extends IBaseHandler{

    void connectServer(SocketOptions options);

    void setConnectParams(Map<String, String> params);

    void disConnectServer();

    boolean isConnected();

    ISocketHandler getSocket();
}
