package com.lorvelix.im.sdk.server;

import android.text.TextUtils;

import com.lorvelix.im.sdk.callback.internal.IServerHandler;
import com.lorvelix.im.sdk.model.ServerInfo;

public class IMServerHandler implements IServerHandler {

    private boolean mIsSecure = true;
    private ServerInfo mServer;

    public IMServerHandler() {
        init();
    }

    private void init() {

    }

    /**
     * Fills the server info on first use. The scheme is read on every call, so it follows the
     * current secure flag.
     */
    @Override
    public String getMsgServer() {
        if (mServer == null) {
            requestMsgServer();
        }
        return buildServer();
    }

    private void requestMsgServer() {
        mServer = new ServerInfo();
        mServer.setHost("chat-gateway.example");
        mServer.setPort(443);
    }

    /**
     * Without server info this returns an empty string.
     */
    private String buildServer() {
        if (mServer == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getServerPrefix());
        sb.append(mServer.getHost());
        sb.append(":");
        sb.append(mServer.getPort());
        if (!TextUtils.isEmpty(mServer.getServerSuffix())) {
            sb.append(mServer.getServerSuffix());
        }
        return sb.toString();
    }

    private String getServerPrefix() {
        if (mIsSecure) {
            return "wss://";
        } else {
            return "ws://";
        }
    }

    @Override
    public boolean isSecure() {
        return mIsSecure;
    }

    /**
     * Stays null until getMsgServer() has been called once.
     */
    @Override
    public ServerInfo getServerInfo() {
        return mServer;
    }

    public IMServerHandler setSecure(boolean secure) {
        mIsSecure = secure;
        return this;
    }
}
