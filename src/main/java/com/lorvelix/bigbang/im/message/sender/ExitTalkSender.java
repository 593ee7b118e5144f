/*
 * Sends the control message for leaving a talk. It only supplies the action string "exit_talk" to
 * the single-control base class, with an Object body type.
 */
package com.lorvelix.bigbang.im.message.sender;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.im.sdk.callback.IMPresenter;

/**
 * 退出漂流
 */
public class ExitTalkSender extends BaseSingleCtlMsgSender<Object> {

    public ExitTalkSender(IMPresenter presenter, IMessageParser parser) {
        super(presenter, parser);
    }

    @Override
    protected String getSendAction() {
        return "exit_talk";
    }
}
