/*
 * Contract for a socket that connects with options, disconnects, reports its connection state and
 * sends text or byte payloads.
 */
package com.lorvelix.im.sdk.callback.internal;

import com.lorvelix.im.sdk.socket.SocketOptions;

/**
 * Interface for socket handler.
 *
 */

public interface ISocketHandler extends IBaseHandler {

    void doConnect(final SocketOptions options);

    void disConnect();

    void sendData(String data);

    void sendData(byte[] data);

    boolean isConnected();

}
