/*
 * Contract for describing the message server: its address, its server info and whether it is
 * secure.
 */
package com.lorvelix.im.sdk.callback.internal;

import com.lorvelix.im.sdk.model.ServerInfo;

/**
 * interface for server handler
 *
 */

public interface IServerHandler extends IBaseHandler{

    boolean isSecure();

    String getMsgServer();

    ServerInfo getServerInfo();
}
