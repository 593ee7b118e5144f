package com.lorvelix.im.sdk.core;

/**
 * Configuration for IM communication
 *
 */

public interface IMConfig {
    //connection timeout.
    int TIMEOUT_CONNECTION = 1000;

    //heart beat interval between client and server.
    int INTERVAL_HEART_BEAT = 8;

    //heart beat timeout.
    int TIMEOUT_HEART_BEAT = 30;

    //interval for reconnection.
    int INTERVAL_RECONNECTION = 2;

    //plain websocket protocol
    String PREFIX_PROTOCOL = "ws://";
    //secure websocket protocol
    String PREFIX_PROTOCOL_SECURE = "wss://";

    /**
     * CODE_ERROR_SOCKET_NOT_EXISTS is passed to send callbacks when not connected.
     */
    int CODE_ERROR_NO_SERVER = -1;
    int CODE_ERROR_SOCKET_CONNECT = -2;
    int CODE_ERROR_SOCKET_SEND = -3;
    int CODE_ERROR_SOCKET_NOT_EXISTS = -4;
    int CODE_ERROR_SOCKET_EXCEPTION = -5;
}
