/*
 * Opens and drives one WebSocket connection through WebSocketConnection and relays its events to
 * the ISocketListener. doConnect takes the address from IServerHandler, copies options into a
 * WebSocketOptions and connects with mWsHandler. That handler's callbacks forward open, close,
 * text and binary messages and the reconnect decision to the listener. mSocketConnection is shared
 * state: created lazily, replaced by setConnection, and cleared by disConnect so the next
 * doConnect builds a new one. Failures reach onError as -1 for no server, -2 when connect throws
 * and -3 when sending without an open connection.
 */
package com.lorvelix.im.sdk.socket;

import com.lorvelix.im.sdk.callback.internal.IServerHandler;
import com.lorvelix.im.sdk.callback.internal.ISocketHandler;
import com.lorvelix.im.sdk.callback.internal.ISocketListener;
import com.lorvelix.im.sdk.socket.source.WebSocketConnection;
import com.lorvelix.im.sdk.socket.source.WebSocketConnectionHandler;
import com.lorvelix.im.sdk.socket.source.exceptions.WebSocketException;
import com.lorvelix.im.sdk.socket.source.types.ConnectionResponse;
import com.lorvelix.im.sdk.socket.source.types.WebSocketOptions;

/****
 * 该类与服务器直接建立websocket连接，并提供发送数据，接收数据，主动断开的能力
 */
public class SimpleSocketHandler implements ISocketHandler {
    private ISocketListener mSocketListener;
    private IServerHandler mServer;
    private WebSocketConnection mSocketConnection;

    private final WebSocketConnectionHandler mWsHandler = new WebSocketConnectionHandler() {
        @Override
        public void onConnect(ConnectionResponse response) {
            super.onConnect(response);
        }

        @Override
        public void onOpen() {
            super.onOpen();
            if (mSocketListener != null) {
                mSocketListener.onConnected();
            }
        }

        @Override
        public void onClose(int code, String reason) {
            super.onClose(code, reason);
            if (mSocketListener != null) {
                mSocketListener.onDisconnect(code, reason);
            }
        }

        @Override
        public void onMessage(String payload) {
            super.onMessage(payload);
            if (mSocketListener != null) {
                mSocketListener.onRecData(payload);
            }
        }

        @Override
        public void onMessage(byte[] payload, boolean isBinary) {
            super.onMessage(payload, isBinary);
            if (mSocketListener != null) {
                mSocketListener.onRecData(payload, isBinary);
            }
        }

        // Stores the connection the handler is given, so sendData and isConnected work on that
        // object rather than the one getSocketConnection made.
        @Override
        public void setConnection(WebSocketConnection connection) {
            super.setConnection(connection);
            mSocketConnection = connection;
        }

        // Defers the reconnect decision to the listener and uses the base handler's answer only
        // when no listener is set.
        @Override
        public boolean isNeedReconnect() {
            if (mSocketListener != null) {
                return mSocketListener.isNeedReconnect();
            }
            return super.isNeedReconnect();
        }
    };

    public SimpleSocketHandler(ISocketListener listener, IServerHandler handler) {
        mSocketListener = listener;
        mServer = handler;
    }

    private WebSocketConnection getSocketConnection() {
        if (mSocketConnection == null) {
            mSocketConnection = new WebSocketConnection();
        }
        return mSocketConnection;
    }

    /**
     * 尝试建立到websocket的连接
     */
    @Override
    public void doConnect(SocketOptions options) {
        // A call while already connected does nothing and reports no error.
        if (mSocketConnection != null && mSocketConnection.isConnected()) {
            return;
        }
        if (mServer == null) {
            notifyError(-1, "no server to connect");
            return;
        }
        WebSocketOptions socketOptions = new WebSocketOptions();
        // Only positive auto-ping and reconnect intervals are copied, so 0 or less keeps
        // WebSocketOptions' own value; with SocketOptions defaults, 8 and 2 are copied. A null
        // options object leaves every value at its default and sends no headers.
        if (options != null) {
            if (options.getAutoPingInterval() > 0) {
                socketOptions.setAutoPingInterval(options.getAutoPingInterval());
            }
            if (options.getReconnectInterval() > 0) {
                socketOptions.setReconnectInterval(options.getReconnectInterval());
            }
        }
        // Read before getMsgServer is called, so it reflects the server info as it stood before
        // this connect, and is null when the handler has no ServerInfo yet.
        String[] protocols = mServer.getServerInfo() == null ? null : mServer.getServerInfo().getSubProtocols();
        try {
            getSocketConnection().connect(mServer.getMsgServer(), protocols, mWsHandler, socketOptions, options == null ? null : options.getHeader());
        } catch (WebSocketException e) {
            e.printStackTrace();
            notifyError(-2, e.getLocalizedMessage());
        }

    }

    private void notifyError(int code, String msg) {
        if (mSocketListener != null) {
            mSocketListener.onError(code, msg);
        }
    }

    /**
     * 断开websocket连接
     */
    @Override
    public void disConnect() {
        // sendClose goes before destroy, and nulling the field makes isConnected false and lets
        // the next doConnect create a fresh connection; with no connection the call does nothing.
        if (mSocketConnection != null) {
            mSocketConnection.sendClose();
            mSocketConnection.destroy();
            mSocketConnection = null;
        }
    }


    @Override
    public void sendData(byte[] data) {
        if (isConnected()) {
            mSocketConnection.sendMessage(data, true);
        } else {
            notifyError(-3, "connection is not open, byte data not send");
        }
    }


    @Override
    public void sendData(String data) {
        if (isConnected()) {
            // The text is encoded with the platform default charset and sent with isBinary false,
            // unlike the byte[] overload, which passes true.
            mSocketConnection.sendMessage(data.getBytes(), false);
        } else {
            notifyError(-3, "connection is not open,String data not send");
        }

    }

    /**
     * Get current connected or not,
     * ensure underlay socket channel is really open and available
     */
    @Override
    public boolean isConnected() {
        return mSocketConnection != null ? mSocketConnection.isConnected() : false;
    }
}
