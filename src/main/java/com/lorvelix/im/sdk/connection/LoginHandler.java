/*
 * Turns login into storing the params as connection headers and then connecting, and turns logout
 * into disconnecting, all through the connection handler given at construction.
 */
package com.lorvelix.im.sdk.connection;

import com.lorvelix.im.sdk.callback.internal.IConnectionHandler;
import com.lorvelix.im.sdk.callback.internal.ILoginHandler;

import java.util.Map;

/**
 * Login handler for IM communication
 *
 */

public class LoginHandler implements ILoginHandler {

    private IConnectionHandler mConnectionHandler;

    public LoginHandler(IConnectionHandler connectionHandler){
        mConnectionHandler = connectionHandler;
    }

    @Override
    public void performLogin(Map<String, String> params) {
        // Without a connection handler, login is a silent no-op and no error is reported.
        if(mConnectionHandler == null){
            return;
        }
        // The params are stored before connecting so they are already in place when the connection
        // starts.
        mConnectionHandler.setConnectParams(params);
        mConnectionHandler.connectServer(null);
    }

    @Override
    public void performLogOut() {
        if(mConnectionHandler == null){
            return;
        }
        mConnectionHandler.disConnectServer();
    }
}
