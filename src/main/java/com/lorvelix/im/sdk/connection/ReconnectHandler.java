/*
 * Decides whether a dropped connection should be retried and, while the device is offline, waits
 * for connectivity broadcasts so it can retry later. isNeedReconnect returns true when the network
 * is up. Otherwise it registers a receiver and returns false. When a broadcast reports a connected
 * network, the receiver reconnects through the connection handler, or unregisters itself if the
 * connection is already up. onDestroy removes the receiver.
 */
package com.lorvelix.im.sdk.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvelix.im.sdk.callback.internal.IConnectionHandler;
import com.lorvelix.im.sdk.callback.internal.IReconnectHandler;
import com.lorvelix.im.sdk.core.Logger;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * Handler for reconnection.
 * in order to auto reconnect after network available.
 *
 */

public class ReconnectHandler implements IReconnectHandler {

    private Logger logger = Logger.getLogger(ReconnectHandler.class);

    /**
     * Guards against double registration and against unregistering a receiver that was never
     * registered, which Android rejects with an exception.
     */
    private boolean mReceiverRegistered = false;
    private Context mContext;
    private IConnectionHandler mConnectionHandler;

    public ReconnectHandler(Context context,IConnectionHandler connectionHandler) {
        mContext = context;
        mConnectionHandler = connectionHandler;
    }

    @Override
    public void doReconnect() {
        // Passes null options, so the connection handler proceeds with the options it already
        // holds.
        if (mConnectionHandler != null) {
            mConnectionHandler.connectServer(null);
        }
    }

    @Override
    public boolean isNeedReconnect() {
        boolean isNetWorkAvailable = isNetWorkAvailable();
        // Example: when offline, this logs, starts listening for connectivity changes and answers
        // false, so the retry is deferred to the receiver.
        if (!isNetWorkAvailable) {
            logger.i("IMSdk#isNeedReconnect# network is not available, pending check and reconnect!");
            registerNetStateReceiver();
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        unregisterNetStateReceiver();
    }

    private boolean isNetWorkAvailable() {
        // without a context the network is treated as available
        if (mContext == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline, unlike a missing context.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network counts as available only when an active network exists and reports connected,
        // not while it is still connecting.
        if (info != null && info.isConnected()) {
            return true;
        }
        return false;
    }

    //----------------------  receive network state change------------------------

    private void registerNetStateReceiver() {
        // The flag keeps repeated offline checks from registering the same receiver more than
        // once.
        if (mContext != null && !mReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mNetStateReceiver, intentFilter);
            mReceiverRegistered = true;
        }
    }

    private void unregisterNetStateReceiver() {
        if (mReceiverRegistered && mContext != null) {
            mContext.unregisterReceiver(mNetStateReceiver);
            mReceiverRegistered = false;
        }
    }

    /**
     * Listens only for connectivity-change broadcasts and hands each one to onAction.
     */
    private BroadcastReceiver mNetStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            String action = intent.getAction();
            logger.d("IMSdk#ReconnectHandler#onReceive, receive action:%s", action);
            onAction(action, intent);
        }
    };

    public void onAction(String action, Intent intent) {
        logger.d("IMSdk#ReconnectHandler#onAction action:%s", action);
        // Calling equals on the action means a broadcast with a null action would throw here.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            logger.d("IMSdk#ReconnectHandler#onAction#NetWork state changed!");

            // Reads the network info carried by the broadcast instead of querying the connectivity
            // service again.
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected()) {
                logger.i("IMSdk#ReconnectHandler#onAction#NetWork is available!");
                // If the connection is already up, the receiver is no longer needed and is
                // removed. Otherwise it stays registered until a connect succeeds.
                if (mConnectionHandler != null && mConnectionHandler.isConnected()) {
                    unregisterNetStateReceiver();
                } else {
                    // Each connected-network broadcast retries the connection. The connection
                    // handler ignores the call if a socket is already connected.
                    doReconnect();
                }
            } else {
                logger.i("IMSdk#ReconnectHandler#onAction#NetWork is not available!");
            }
        }
    }
}
