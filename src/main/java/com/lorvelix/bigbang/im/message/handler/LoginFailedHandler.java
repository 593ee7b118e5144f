/*
 * On 'action_login_failed' packets, asks SimpleIMManager to log in again after a delay, ignoring
 * the packet content.
 */
package com.lorvelix.bigbang.im.message.handler;

import com.lorvelix.bigbang.im.SimpleIMManager;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.model.BaseMsgModel;

/**
 * 服务器返回认证失败推送时，延迟重新登录
 */
public class LoginFailedHandler extends BaseMessageHandler<Object> {

    /**
     * @brief 初始化mMessageParser
     *
     * @param parser
     */
    public LoginFailedHandler(IMessageParser parser){
        super(parser);
    }

    @Override
    protected boolean processMsg(BaseMsgModel msg, Object body) {
        // Passes 5000 to loginDelay. The body is always null here because parseBody never parses,
        // and processMsg does not read it.
        SimpleIMManager.getInst().loginDelay(5000);
        return true;
    }

    @Override
    protected String getAction() {
        return "action_login_failed";
    }

    @Override
    protected Object parseBody(String body) {
        return null;
    }

}
