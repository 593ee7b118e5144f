/*
 * Mutable settings that WebSocketConnection keeps by reference. It reads the ping interval at each
 * open and the reconnect interval at each drop, so a change reaches a live connection at its next
 * open or drop.
 */
package com.lorvelix.im.sdk.socket.source.types;

/**
 * Options of one WebSocketConnection. Both intervals are in seconds.
 */
public class WebSocketOptions {

    /**
     * A ping goes out after this many idle seconds; without an answer the link is dropped.
     */
    private int mAutoPingInterval = 10;
    /**
     * Seconds to wait before reconnecting after a drop; 0 turns reconnecting off.
     */
    private int mReconnectInterval = 0;

    public int getAutoPingInterval() {
        return mAutoPingInterval;
    }

    public void setAutoPingInterval(int autoPingInterval) {
        // A negative value acts as 0 in WebSocketConnection, turning the check off.
        mAutoPingInterval = autoPingInterval;
    }

    public int getReconnectInterval() {
        return mReconnectInterval;
    }

    public void setReconnectInterval(int reconnectInterval) {
        mReconnectInterval = reconnectInterval;
    }
}
