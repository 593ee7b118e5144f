/*
 * Splits incoming new-message packets by sender. When the parsed body's sender id equals the
 * logged-in uid, the packet is an echo of our own send and goes to the request listener. Otherwise
 * it is treated as a push from someone else, wrapped in a SimpleMsgModel and passed to
 * handleNewMessage. Subclasses say how to read the sender and what to do with a new message.
 */
package com.lorvelix.bigbang.im.message.handler;

import android.text.TextUtils;

import com.lorvelix.bigbang.im.SimpleIMManager;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.IRequestListener;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.log.CommonLogger;

/**
 * @brief 收到IM相关新消息报文的处理
 */
public abstract class BaseNewMsgHandler<T, S> extends BaseMessageHandler<T> {
    private static final String TAG = "IMLogic#" + BaseNewMsgHandler.class.getSimpleName();

    /**
     * 处理自己发送的消息
     */
    protected IRequestListener<S> mRequestListener;

    /**
     * @brief 初始化变量，并将父类mMessageParser变量初始为parser
     *
     * @param parser
     * @param listener
     */
    public BaseNewMsgHandler(IMessageParser parser, IRequestListener<S> listener){
        super(parser);
        mRequestListener = listener;
    }

    @Override
    protected boolean processMsg(BaseMsgModel msg, T body) {
        if (body == null){
            CommonLogger.i(TAG,"processMsg msg body is empty");
            return false;
        }
        // The listener receives msg with its original body, not the parsed T, because setBody
        // below runs only on the push path.
        if (TextUtils.equals(getSenderId(body), SimpleIMManager.getInst().getMyUid())){
            //response
            return mRequestListener.handleMessage(msg);
        }
        CommonLogger.i(TAG,"processMsg msg from push");
        //msg push
        msg.setBody(body);
        SimpleMsgModel simpleMsg = new SimpleMsgModel(msg);
        simpleMsg.setStatus(0);
        handleNewMessage(simpleMsg);
        return true;
    }

    /**
     * 获取发送者Id
     *
     * @param body
     * @return
     */
    protected abstract String getSenderId(T body);

    /**
     * 处理新消息
     *
     * @param body
     */
    protected abstract void handleNewMessage(SimpleMsgModel body);
}
