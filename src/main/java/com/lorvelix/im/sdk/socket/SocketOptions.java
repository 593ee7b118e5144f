/*
 * Chainable connection settings with defaults set in the constructor: reconnect interval 2,
 * auto-ping interval 8, ping timeout 30 and connect timeout 1000; headers start null.
 */
package com.lorvelix.im.sdk.socket;

import java.util.Map;

/****
 * 创建连接所需的参数
 */
public class SocketOptions {

    /**
     * SimpleSocketClient waits this many seconds before a retry and turns retries off at 0 or
     * less; SimpleSocketHandler copies it only when positive.
     */
    private int mReconnectInterval;
    private int mAutoPingInterval;
    private int mPingTimeout;
    /**
     * Passed to the Java-WebSocket client as its connect timeout in milliseconds, so the default
     * 1000 is one second.
     */
    private int mConnectTimeout;
    private Map<String, String> mHeader;

    public SocketOptions() {
        setReconnectInterval(2);
        setAutoPingInterval(8);
        setPingTimeout(30);
        setConnectTimeout(1000);
    }

    public int getReconnectInterval() {
        return mReconnectInterval;
    }

    public SocketOptions setReconnectInterval(int reconnectInterval) {
        mReconnectInterval = reconnectInterval;
        return this;
    }

    public int getAutoPingInterval() {
        return mAutoPingInterval;
    }

    public SocketOptions setAutoPingInterval(int autoPingInterval) {
        mAutoPingInterval = autoPingInterval;
        return this;
    }

    public int getPingTimeout() {
        return mPingTimeout;
    }

    public SocketOptions setPingTimeout(int pingTimeout) {
        mPingTimeout = pingTimeout;
        return this;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public SocketOptions setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
        return this;
    }

    public Map<String, String> getHeader() {
        return mHeader;
    }

    public SocketOptions setHeader(Map<String, String> header) {
        mHeader = header;
        return this;
    }
}
