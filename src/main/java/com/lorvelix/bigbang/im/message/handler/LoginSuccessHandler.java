/*
 * On 'action_login_success' packets, requests session info from SimpleIMManager and then posts
 * 'event_im_login_success'; the body is never parsed.
 */
package com.lorvelix.bigbang.im.message.handler;

import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.SimpleIMManager;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.model.BaseMsgModel;

/**
 * 服务器返回认证成功时，发送请求session list
 */
public class LoginSuccessHandler extends BaseMessageHandler<Object> {

    /**
     * @brief 初始化mMessageParser
     *
     * @param parser
     */
    public LoginSuccessHandler(IMessageParser parser){
        super(parser);
    }

    @Override
    protected boolean processMsg(BaseMsgModel msg, Object body) {
        SimpleIMManager.getInst().requestSessionInfo();
        // The payload is a new empty Object with no data, and the session request has already been
        // issued when this event is posted.
        EventDispatcher.getInstance().postEvent("event_im_login_success", new Object());
        return true;
    }

    @Override
    protected String getAction() {
        return "action_login_success";
    }

    @Override
    protected Object parseBody(String body) {
        return null;
    }
}
