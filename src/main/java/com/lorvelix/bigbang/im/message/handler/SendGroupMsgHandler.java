/*
 * Send-side handler for group chat messages. Its type argument makes getTClass parse non-response
 * replies as GroupMsgBodyModel, and BaseSendMsgHandler supplies the response and echo handling in
 * memory only.
 */
package com.lorvelix.bigbang.im.message.handler;

import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.body.GroupMsgBodyModel;

/**
 * @brief 发送群聊天信息
 */
public class SendGroupMsgHandler extends BaseSendMsgHandler<GroupMsgBodyModel> {

    /**
     * @brief 初始化父类
     *
     * @param messageParser
     */
    public SendGroupMsgHandler(IMessageParser messageParser) {
        super(messageParser);
    }

    @Override
    protected boolean handleSendByMeOther(BaseMsgModel<GroupMsgBodyModel> msg) {
        // A reply with no saved request is posted as a new group message with status 0 and is not
        // written to the database here.
        SimpleMsgModel simpleMsg = generateNewMsg(msg);
        notifyMsgReceived(simpleMsg);
        return true;
    }

    /**
     * @brief 发布接收到新群消息的事件
     *
     * @param msg
     */
    private void notifyMsgReceived(SimpleMsgModel msg) {
        EventDispatcher.getInstance().postEvent("event_new_group_message", msg);
    }
}
