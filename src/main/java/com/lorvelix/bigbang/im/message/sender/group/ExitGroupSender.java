/*
 * Sends the exit_group control command; the group control base supplies the action type and the
 * request type, and the body is an untyped Object.
 */
package com.lorvelix.bigbang.im.message.sender.group;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.im.sdk.callback.IMPresenter;

/**
 * 离开群
 */
public class ExitGroupSender extends BaseGroupCtlMsgSender<Object> {

    public ExitGroupSender(IMPresenter presenter, IMessageParser messageParser) {
        super(presenter, messageParser);
    }

    @Override
    protected String getSendAction() {
        return "exit_group";
    }
}
