/*
 * Sends the exit_voice control command through the group control base, which supplies action type
 * "group" and request type 7, with an Object body.
 */
package com.lorvelix.bigbang.im.message.sender.group;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.im.sdk.callback.IMPresenter;

/**
 * 离开几方会话接口
 */
public class ExitVChannelSender extends BaseGroupCtlMsgSender<Object> {

    public ExitVChannelSender(IMPresenter presenter, IMessageParser messageParser) {
        super(presenter, messageParser);
    }

    @Override
    protected String getSendAction() {
        return "exit_voice";
    }
}
