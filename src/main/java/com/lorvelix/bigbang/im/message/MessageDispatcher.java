/*
 * Routes each parsed message to the first registered handler whose match accepts the message's
 * key, which is built from its action and optional type. Handlers are kept in registration order
 * in a plain list, so that order sets their priority.
 */
package com.lorvelix.bigbang.im.message;

import android.text.TextUtils;

import com.lorvelix.bigbang.im.callback.IDispatcher;
import com.lorvelix.bigbang.im.callback.IMessageHandler;
import com.lorvelix.bigbang.im.model.BaseMsgModel;

import java.util.ArrayList;
import java.util.List;

public class MessageDispatcher implements IDispatcher {

    List<IMessageHandler> mMsgHandlers;

    public MessageDispatcher() {
        mMsgHandlers = new ArrayList<>();
    }

    @Override
    public boolean dispatchMessage(BaseMsgModel msg) {
        if (msg == null) {
            return false;
        }
        String wrap = getWrapperAction(msg);
        //分发到相对应的Handler处理
        for (IMessageHandler handler : mMsgHandlers) {
            // The first match ends the search, and its result is returned even when false; later
            // handlers are not tried.
            if (handler.match(wrap)) {
                return handler.handleMessage(msg);
            }
        }
        return false;
    }

    /**
     * Gives the action alone when type is empty, otherwise action and type joined by "_".
     */
    private String getWrapperAction(BaseMsgModel msg) {
        if (TextUtils.isEmpty(msg.getType())) {
            return msg.getAction();
        }
        return msg.getAction() + "_" + msg.getType();
    }

    @Override
    public void registerHandler(IMessageHandler handler) {
        mMsgHandlers.add(handler);
    }

    @Override
    public void unregisterHandler(IMessageHandler handler) {
        mMsgHandlers.remove(handler);
    }

    @Override
    public void reset() {
        mMsgHandlers.clear();
    }

}
