/*
 * Owns at most one socket client, built lazily on the first connect from the listener and options
 * given at construction, and routes connect, disconnect and state queries to it. Header params are
 * written into the shared options object. Disconnecting drops the socket reference, so the next
 * connect builds a fresh client. While no socket exists, isConnected reports false and getSocket
 * returns null.
 */
package com.lorvelix.im.sdk.connection;

import com.lorvelix.im.sdk.callback.internal.IConnectionHandler;
import com.lorvelix.im.sdk.callback.internal.ISocketHandler;
import com.lorvelix.im.sdk.callback.internal.ISocketListener;
import com.lorvelix.im.sdk.server.IMServerHandler;
import com.lorvelix.im.sdk.socket.SimpleSocketClient;
import com.lorvelix.im.sdk.socket.SocketOptions;

import java.util.Map;

/**
 * Handler for the socket connection.
 *
 *
 */

public class ConnectionHandler implements IConnectionHandler {

    private SocketOptions mOptions;
    private ISocketHandler mSocket;
    private ISocketListener mSocketListener;

    public ConnectionHandler(ISocketListener socketListener, SocketOptions options) {
        mSocketListener = socketListener;
        mOptions = options;
    }

    /**
     * Creates the client only when none exists, so repeated connects reuse it. A null socket means
     * it was never connected or was disconnected.
     */
    private ISocketHandler getSingleSocket() {
        if (mSocket == null) {
            mSocket = new SimpleSocketClient(mSocketListener, new IMServerHandler(), mOptions);
        }
        return mSocket;
    }

    @Override
    public void connectServer(SocketOptions options) {
        // Returns early when the current socket already reports connected, so calling connect
        // twice opens no second connection.
        if (isConnected()) {
            return;
        }

        getSingleSocket().doConnect(options);
    }

    @Override
    public void setConnectParams(Map<String, String> params) {
        // Creates options on demand so headers can be stored even when the constructor received
        // null options.
        if(mOptions == null) {
            mOptions = new SocketOptions();
        }
        mOptions.setHeader(params);
    }

    @Override
    public void disConnectServer() {
        if (mSocket != null) {
            mSocket.disConnect();
            // Clearing the reference makes isConnected return false and makes getSingleSocket
            // build a new client on the next connect.
            mSocket = null;
        }
    }

    @Override
    public boolean isConnected() {
        boolean isConnected = false;
        if (mSocket != null) {
            isConnected = mSocket.isConnected();
        }
        return isConnected;
    }

    @Override
    public ISocketHandler getSocket() {
        return mSocket;
    }
}
