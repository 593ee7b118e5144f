/*
 * Contract for triggering a reconnect, deciding whether one is needed, and teardown.
 */
package com.lorvelix.im.sdk.callback.internal;

/**
 * interface for reconnect handler.
 *
 */

public interface IReconnectHandler extends IBaseHandler{

    void doReconnect();

    boolean isNeedReconnect();

    void onDestroy();
}
