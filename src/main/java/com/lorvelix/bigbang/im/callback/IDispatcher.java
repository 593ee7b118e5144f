/*
 * Routes message models to registered IMessageHandler instances, with registration, removal and a
 * reset operation; dispatchMessage reports a boolean.
 */
package com.lorvelix.bigbang.im.callback;

import com.lorvelix.bigbang.im.model.BaseMsgModel;

/**
 * Dispatching public interface.
 * Responsible for distributing
 */
public interface IDispatcher extends IBaseCallBack{

    boolean dispatchMessage(BaseMsgModel msgModel);

    void registerHandler(IMessageHandler messageHandler);

    void unregisterHandler(IMessageHandler messageHandler);

    void reset();
}
