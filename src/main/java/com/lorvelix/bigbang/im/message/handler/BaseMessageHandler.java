/*
 * Base for inbound IM handlers that are picked by action name: match compares the subclass's
 * getAction with the incoming action, and handleMessage turns the raw body into a typed T through
 * parseBody before handing both to processMsg. Subclasses supply only those three hooks, and their
 * parseBody uses the parser kept here.
 */
package com.lorvelix.bigbang.im.message.handler;

import android.text.TextUtils;

import com.lorvelix.bigbang.im.callback.IMessageHandler;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.log.CommonLogger;

/**
 * @brief IM消息的基类
 */
public abstract class BaseMessageHandler<T> implements IMessageHandler {
    private static final String TAG = "IMLogic#" + BaseMessageHandler.class.getSimpleName();

    /**
     * 消息body的解析类
     */
    protected IMessageParser mMessageParser;

    /**
     * @brief 初始化mMessageParser变量
     *
     * @param parser
     */
    public BaseMessageHandler(IMessageParser parser){
        mMessageParser = parser;
    }

    @Override
    public boolean handleMessage(BaseMsgModel msg) {
        if (msg == null) {
            CommonLogger.i(TAG,"handleMessage msg is empty");
            return false;
        }
        CommonLogger.i(TAG,"handleMessage msg requestId = " + msg.getRequestId());
        // The body is converted with toString before parsing, so parseBody always receives text; a
        // missing body skips parsing and reaches processMsg as null, which subclasses must handle.
        T body = msg.getBody() != null ? parseBody(msg.getBody().toString()) : null;
        return processMsg(msg,body);
    }

    @Override
    public boolean match(String actionName){
        return TextUtils.equals(getAction(),actionName);
    }

    /**
     * 处理消息
     */
    protected abstract boolean processMsg(BaseMsgModel msg,T body);

    /**
     * 获取消息类型
     *
     * @return
     */
    protected abstract String getAction();

    /**
     * 解析消息body
     *
     * @param body
     * @return
     */
    protected abstract T parseBody(String body);
}
