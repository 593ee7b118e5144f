/*
 * Sends one-to-one text messages. Unlike the image and video senders, it extends the
 * single-message base rather than the file base, and supplies message type 0 with request type
 * "1".
 */
package com.lorvelix.bigbang.im.message.sender;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.im.sdk.callback.IMPresenter;

/**
 * 文本消息
 */
public class TextMessageSender extends BaseSingleMsgSender {

    public TextMessageSender(IMPresenter presenter, IMessageParser parser) {
        super(presenter, parser);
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
