/*
 * Gives group control commands the action type "group" and the request type "7" on top of the
 * single control sender, so subclasses only need to name their send action.
 */
package com.lorvelix.bigbang.im.message.sender.group;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.message.sender.BaseSingleCtlMsgSender;
import com.lorvelix.im.sdk.callback.IMPresenter;

/**
 * 群组命令行消息发送
 */
public abstract class BaseGroupCtlMsgSender<T> extends BaseSingleCtlMsgSender<T> {

    public BaseGroupCtlMsgSender(IMPresenter presenter, IMessageParser parser) {
        super(presenter, parser);
    }

    @Override
    protected String getActionType() {
        return "group";
    }

    @Override
    protected String getRequestType() {
        // None of the control senders in this package override this, so they all send with request
        // type 7.
        return "7";
    }
}
