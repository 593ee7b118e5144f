/*
 * Sends audio messages to a group through the file upload flow, with message type 3 and request
 * type 3, keeping the base's default compression quality and upload path.
 */
package com.lorvelix.bigbang.im.message.sender.group;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.im.sdk.callback.IMPresenter;

/**
 * 群聊中语音消息发送
 */
public class GroupAudioMsgSender extends BaseGroupFileMsgSender {

    public GroupAudioMsgSender(IMPresenter presenter, IMessageParser messageParser) {
        super(presenter, messageParser);
    }

    @Override
    protected int getMsgType() {
        return 3;
    }

    @Override
    protected String getRequestType() {
        return "3";
    }
}
