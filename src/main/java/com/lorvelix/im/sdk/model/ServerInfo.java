/*
 * Mutable holder for one server endpoint: host, port, an optional path suffix and WebSocket
 * subprotocols. Each setter returns this so calls can be chained, and unset fields stay null or 0.
 */
package com.lorvelix.im.sdk.model;

public class ServerInfo {
    private String mHost;
    private int mPort;
    /**
     * Appended right after the port with no separator added between them.
     */
    private String mServerSuffix;
    private String[] mSubProtocols;

    public String getHost() {
        return mHost;
    }

    public ServerInfo setHost(String host) {
        mHost = host;
        return this;
    }

    public int getPort() {
        return mPort;
    }

    public ServerInfo setPort(int port) {
        mPort = port;
        return this;
    }

    public String getServerSuffix() {
        return mServerSuffix;
    }

    public ServerInfo setServerSuffix(String serverSuffix) {
        mServerSuffix = serverSuffix;
        return this;
    }

    public String[] getSubProtocols() {
        return mSubProtocols;
    }

    public ServerInfo setSubProtocols(String[] subProtocols) {
        mSubProtocols = subProtocols;
        return this;
    }
}
