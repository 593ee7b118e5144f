/*
 * Base class with empty callbacks for a WebSocketConnection: onConnect then onOpen after the
 * handshake, onMessage for text or binary frames, and onClose on each close of the current client.
 * setConnection stores the connection so that subclasses can send through getConnection. Returning
 * false from isNeedReconnect stops automatic reconnects.
 */
package com.lorvelix.im.sdk.socket.source;

import com.lorvelix.im.sdk.socket.source.types.ConnectionResponse;

/**
 * Receives the events of a WebSocketConnection, on the connection's own thread. Subclasses
 * override what they need.
 */
public class WebSocketConnectionHandler {

    private WebSocketConnection mConnection;

    /**
     * The handshake was answered; onOpen follows.
     */
    public void onConnect(ConnectionResponse response) {
    }

    public void onOpen() {
    }

    public void onClose(int code, String reason) {
    }

    public void onMessage(String payload) {
    }

    public void onMessage(byte[] payload, boolean isBinary) {
    }

    /**
     * Called by the connection this handler was given to, before it starts connecting.
     */
    public void setConnection(WebSocketConnection connection) {
        mConnection = connection;
    }

    protected WebSocketConnection getConnection() {
        return mConnection;
    }

    /**
     * Asked after a drop the app did not ask for. By default the connection comes back, as far
     * as WebSocketOptions' reconnect interval allows.
     */
    public boolean isNeedReconnect() {
        return true;
    }
}
