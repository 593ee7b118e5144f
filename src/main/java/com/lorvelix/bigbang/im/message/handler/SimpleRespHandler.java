/*
 * Send handler for requests that only need a success or failure answer. Every reply body is parsed
 * as RespBodyModel whatever the action, and its ret field picks the callback.
 */
package com.lorvelix.bigbang.im.message.handler;

import android.text.TextUtils;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.ISendCallBack;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.body.RespBodyModel;

import java.lang.ref.WeakReference;

/**
 * @brief 发送信息只要Response发回则算成功
 */
public class SimpleRespHandler extends BaseSendHandler<RespBodyModel, BaseMsgModel<Object>> {
    public SimpleRespHandler(IMessageParser parser) {
        super(parser);
    }


    @Override
    protected boolean handleSendByMeThis(BaseMsgModel<Object> sendMsg, BaseMsgModel<Object> receiveMsg, WeakReference<ISendCallBack> sendCallBack) {
        // With no live callback, the reply is reported as handled without its body being examined.
        if (sendCallBack == null || sendCallBack.get() == null) {
            return true;
        }
        if (receiveMsg.getBody() instanceof RespBodyModel){
            if (TextUtils.equals(((RespBodyModel) receiveMsg.getBody()).getRet(),"succ")) {
                // Callbacks receive the reply message itself, not the stored request.
                notifySendSuccess(receiveMsg,sendCallBack);
            } else {
                notifySendFailed(receiveMsg,sendCallBack);
            }
            return true;
        } else {
            //is not response msg;
            return false;
        }
    }

    @Override
    protected boolean handleSendByMeOther(BaseMsgModel<RespBodyModel> msg) {
        // Replies with no saved request are left unhandled.
        return false;
    }
}
