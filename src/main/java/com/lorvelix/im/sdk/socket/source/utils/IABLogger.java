/*
 * Debug, info and error levels, each taking a finished message string.
 */
package com.lorvelix.im.sdk.socket.source.utils;

/**
 * Logger of the socket source layer.
 */
public interface IABLogger {

    void d(String msg);

    void i(String msg);

    void e(String msg);
}
