package com.lorvelix.bigbang.im.callback;

import com.lorvelix.bigbang.im.model.BaseMsgModel;

/**
 * The base processing interface
 */

public interface IMessageHandler extends IBaseCallBack{

    /**
     * The processing of the message
     */
    boolean handleMessage(BaseMsgModel messageModel);

    /**
     * Matching From Server message type received
     */
    boolean match(String msgType);
}
