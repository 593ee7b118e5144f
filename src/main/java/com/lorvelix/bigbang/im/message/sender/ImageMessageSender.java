/*
 * Sends images as file messages. It only fixes two codes for the file-sending base: message type 1
 * and request type "2".
 */
package com.lorvelix.bigbang.im.message.sender;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.im.sdk.callback.IMPresenter;

/**
 * 图片消息
 */
public class ImageMessageSender extends BaseFileMessageSender {

    public ImageMessageSender(IMPresenter presenter, IMessageParser parser) {
        super(presenter, parser);
    }

    @Override
    protected int getMsgType() {
        return 1;
    }

    @Override
    protected String getRequestType() {
        return "2";
    }
}
