/*
 * Sends one-to-one command packets that expect a response and are not stored as chat messages.
 * prepareSendMsg runs canSend with no stored message and registers the packet itself as the
 * request info. It then sends the packet with no stored model.
 */
package com.lorvelix.bigbang.im.message.sender;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.IRequestListener;
import com.lorvelix.bigbang.im.callback.ISendCallBack;
import com.lorvelix.bigbang.im.callback.ISendHandler;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.MsgExtraModel;
import com.lorvelix.im.sdk.callback.IMPresenter;

import java.lang.ref.WeakReference;

/**
 * description：
 * 单聊命令通常由该类处理，主要处理需要回调的命令
 */
public abstract class BaseSingleCtlMsgSender<T> extends
        BaseMessageSender<T, BaseMsgModel<T>> {

    public BaseSingleCtlMsgSender(IMPresenter presenter, IMessageParser messageParser) {
        super(presenter, messageParser);
    }

    @Override
    protected void prepareSendMsg(final BaseMsgModel<T> sendModel, ISendHandler sendHandler,
                                  IRequestListener<BaseMsgModel<T>> listener, final WeakReference<ISendCallBack> callBack) {
        if(!canSend(null , sendModel , callBack)){
            return;
        }
        // The outgoing packet doubles as the stored message, since S here is BaseMsgModel<T>.
        saveRequestInfo(sendModel, sendModel, sendHandler, listener, callBack);
        sendMsgToServer(sendModel, null, callBack);
    }

    @Override
    protected T buildMsgBodyModel(String msgId, String myUid, String toId, Object content, long ctime, MsgExtraModel extraModel) {
        return null;
    }

    @Override
    protected String getActionType() {
        return "user";
    }

    @Override
    protected int getMsgType() {
        return 0;
    }

    @Override
    protected String getRequestType() {
        // With the "user" action type, a subclass whose send action is "x" gets the wrapped
        // request type "x_16".
        return "6";
    }
}
