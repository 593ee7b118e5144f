/*
 * Catch-all handler that forwards messages to an IDispatcher: match accepts any action name, and
 * handleMessage returns the dispatcher's result.
 */
package com.lorvelix.bigbang.im.message.handler;

import com.lorvelix.bigbang.im.callback.IDispatcher;
import com.lorvelix.bigbang.im.callback.IMessageHandler;
import com.lorvelix.bigbang.im.model.BaseMsgModel;

/**
 * 简单包装了IDispatcher的MessageHandler
 */
public class SimpleMessageHandler implements IMessageHandler {

    private IDispatcher mMessageDispatcher;

    /**
     * @brief 初始化变量
     *
     * @param messageDispatcher
     */
    public SimpleMessageHandler(IDispatcher messageDispatcher){
        this.mMessageDispatcher = messageDispatcher;
    }


    @Override
    public boolean handleMessage(BaseMsgModel msg) {
        if (msg == null) {
            // A null message counts as handled, returning true where the typed handlers return
            // false.
            return true;
        }
        return mMessageDispatcher.dispatchMessage(msg);
    }

    @Override
    public boolean match(String actionName) {
        return true;
    }
}
