/*
 * Public entry point that wires a connection handler, a login handler and a reconnect handler
 * around one socket listener, then forwards connect, login, send and teardown calls to them.
 * Socket events come back through the inner listener to whatever connection listener the caller
 * has set. A logout flag, true until the first successful connection, suppresses automatic
 * reconnects. Connected state also requires the device network to be up.
 */
package com.lorvelix.im.sdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvelix.im.sdk.callback.IConnectionListener;
import com.lorvelix.im.sdk.callback.IMPresenter;
import com.lorvelix.im.sdk.callback.ISendMessageCallBack;
import com.lorvelix.im.sdk.callback.internal.IConnectionHandler;
import com.lorvelix.im.sdk.callback.internal.IReconnectHandler;
import com.lorvelix.im.sdk.callback.internal.ISocketListener;
import com.lorvelix.im.sdk.connection.ConnectionHandler;
import com.lorvelix.im.sdk.connection.LoginHandler;
import com.lorvelix.im.sdk.connection.ReconnectHandler;
import com.lorvelix.im.sdk.socket.SocketOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * IM communication Open API.
 *
 */

public class IMPresenterImpl implements IMPresenter {

    private IConnectionHandler mConnectionHandler;
    private LoginHandler mLoginHandler;
    private IReconnectHandler mReconnectHandler;
    private Context mContext;
    private IConnectionListener mConnectionListener;
    /**
     * Starts true and is cleared only in onConnected, so no automatic reconnect is requested
     * before the first successful connection or after logOut.
     */
    private boolean mLogout = true;

    public IMPresenterImpl(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        // The listener field is initialized before the constructor body runs, so it is non-null
        // here. The login and reconnect handlers share this same connection handler.
        mConnectionHandler = new ConnectionHandler(mSocketListener, buildDefaultSocketParams());
        mLoginHandler = new LoginHandler(mConnectionHandler);
        mReconnectHandler = new ReconnectHandler(mContext, mConnectionHandler);
    }

    private SocketOptions buildDefaultSocketParams() {
        SocketOptions socketOptions = new SocketOptions();
        socketOptions.setReconnectInterval(IMConfig.INTERVAL_RECONNECTION);
        socketOptions.setAutoPingInterval(IMConfig.INTERVAL_HEART_BEAT);
        socketOptions.setPingTimeout(IMConfig.TIMEOUT_HEART_BEAT);
        // Starts with an empty header map. A later login replaces it with the login params through
        // setConnectParams.
        Map<String,String> header = new HashMap<String,String>();
        socketOptions.setHeader(header);
        return socketOptions;
    }

    @Override
    public void connectServer() {
        if(mConnectionHandler != null){
            mConnectionHandler.connectServer(null);
        }
    }

    @Override
    public void disconnectServer() {
        if(mConnectionHandler != null){
            mConnectionHandler.disConnectServer();
        }
    }

    @Override
    public boolean isServerConnected() {
        boolean isConnected = false;

        // if no network connection, set false
        if (!isNetWorkAvailable()) {
            return isConnected;
        }

        if (mConnectionHandler != null) {
            isConnected = mConnectionHandler.isConnected();
        }

        return isConnected;
    }

    @Override
    public void login(Map<String, String> params) {
        if(mLoginHandler != null){
            mLoginHandler.performLogin(params);
        }
    }

    @Override
    public void logOut() {
        if(mLoginHandler != null){
            mLoginHandler.performLogOut();
        }

        // Marks the session as logged out so that the listener's isNeedReconnect answers false
        // from now on.
        mLogout = true;
    }

    @Override
    public boolean isLogin() {
        // Login state comes only from the current connection and network state, not from the
        // logout flag.
        return isServerConnected() ? true : false;
    }

    @Override
    public void sendMessage(String msg,ISendMessageCallBack sendMessageCallBack) {
        // When disconnected, the callback receives the socket-not-exists code. On the connected
        // path, no success or failure callback is invoked here.
        if (!isServerConnected()) {
            if(sendMessageCallBack != null){
                sendMessageCallBack.onSendFailed(IMConfig.CODE_ERROR_SOCKET_NOT_EXISTS,"server is connected?");
            }
            return;
        }
        // The socket is non-null here, because isServerConnected returns true only when the
        // handler holds a socket that reports connected.
        mConnectionHandler.getSocket().sendData(msg);
    }

    @Override
    public void sendMessage(byte[] msg, ISendMessageCallBack sendMessageCallBack) {
        if (!isServerConnected()) {
            if(sendMessageCallBack != null){
                sendMessageCallBack.onSendFailed(IMConfig.CODE_ERROR_SOCKET_NOT_EXISTS,"server is connected?");
            }
            return;
        }
        mConnectionHandler.getSocket().sendData(msg);
    }

    /**
     * Same rule as the reconnect handler: true with a null context, false when the connectivity
     * service is missing or the active network is absent or not connected.
     */
    public boolean isNetWorkAvailable() {
        // without a context the network is treated as available
        if (mContext == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void setConnectListener(IConnectionListener connectListener) {
        mConnectionListener = connectListener;
    }

    /**
     * Bridges socket events to the caller's listener. Each event is dropped if no listener has
     * been set.
     */
    private final ISocketListener mSocketListener = new ISocketListener() {
        @Override
        public void onConnected() {
            if(mConnectionListener != null){
                mConnectionListener.onServerConnected();
            }
            // Clearing the flag enables automatic reconnect decisions only after a connection has
            // succeeded at least once.
            mLogout = false;
        }

        @Override
        public void onDisconnect(int code, String reason) {
            if(mConnectionListener != null){
                mConnectionListener.onServerDisconnected(code,reason);
            }
        }

        @Override
        public void onRecData(String data) {
            if(mConnectionListener != null){
                mConnectionListener.onRecData(data);
            }
        }

        @Override
        public void onRecData(byte[] data, boolean binary) {
            if(mConnectionListener != null){
                // Byte payloads are decoded with the platform default charset, and the binary flag
                // is not consulted.
                mConnectionListener.onRecData(new String(data));
            }
        }

        @Override
        public void onError(int code,String message) {
            if(mConnectionListener != null){
                mConnectionListener.onError(code,message);
            }
        }

        @Override
        public boolean isNeedReconnect() {
            // Example: after logOut sets the flag, a later disconnect returns false here without
            // checking the network.
            if(mLogout){
                return false;
            }
            // Delegates to the reconnect handler, which registers for connectivity broadcasts when
            // the device is offline.
            return mReconnectHandler.isNeedReconnect();
        }
    };

    @Override
    public void onDestroy() {
        // Only unregisters the network receiver. The socket connection is not closed by this call.
        mReconnectHandler.onDestroy();
    }

}
