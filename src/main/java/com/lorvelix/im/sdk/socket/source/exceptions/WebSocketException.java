/*
 * Checked exception with only a message; connect throws it before starting any network work.
 */
package com.lorvelix.im.sdk.socket.source.exceptions;

/**
 * Thrown by WebSocketConnection.connect when a connection can't be started.
 */
public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
