/*
 * Sends text messages to a group with message type 0 and request type 1; the group sender base
 * puts the String content into the body message.
 */
package com.lorvelix.bigbang.im.message.sender.group;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.im.sdk.callback.IMPresenter;

/**
 * 群聊中发送文本消息
 */
public class GroupTextMsgSender extends BaseGroupMsgSender {

    public GroupTextMsgSender(IMPresenter presenter, IMessageParser messageParser) {
        super(presenter, messageParser);
    }

    @Override
    protected int getMsgType() {
        return 0;
    }

    @Override
    protected String getRequestType() {
        return "1";
    }
}
