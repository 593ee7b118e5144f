/*
 * Immutable holder that the connection's client builds in onOpen and passes to the handler's
 * onConnect.
 */
package com.lorvelix.im.sdk.socket.source.types;

/**
 * The server's answer to the opening handshake: the sub-protocol it chose, null when none.
 */
public class ConnectionResponse {

    public final String protocol;

    public ConnectionResponse(String protocol) {
        this.protocol = protocol;
    }
}
