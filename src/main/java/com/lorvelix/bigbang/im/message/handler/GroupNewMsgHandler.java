/*
 * Receives new group messages under action 'send_message_group', with bodies parsed as
 * GroupMsgBodyModel. The body's uid decides the route in BaseNewMsgHandler: messages sent by the
 * current user go to the request listener. All others are posted as 'event_new_group_message', the
 * same event SendGroupMsgHandler posts for untracked messages.
 */
package com.lorvelix.bigbang.im.message.handler;

import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.IRequestListener;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.model.body.GroupMsgBodyModel;

/**
 * @brief 收到新的群消息的处理机
 */
public class GroupNewMsgHandler extends BaseNewMsgHandler<GroupMsgBodyModel, SimpleMsgModel> {
    private static final String TAG = "IMLogic#" + GroupNewMsgHandler.class.getSimpleName();

    /**
     * @brief 初始化变量mMessageParser和mRequestListener
     *
     * @param parser
     * @param listener
     */
    public GroupNewMsgHandler(IMessageParser parser, IRequestListener<SimpleMsgModel> listener) {
        super(parser, listener);
    }

    @Override
    protected String getSenderId(GroupMsgBodyModel msg) {
        // A null uid matches only a null current uid; in every other case a null uid sends the
        // message down the push path.
        return msg.getUid();
    }

    @Override
    protected void handleNewMessage(SimpleMsgModel msg) {
        notifyMsgReceived(msg);
    }

    @Override
    protected GroupMsgBodyModel parseBody(String body) {
        return (GroupMsgBodyModel) mMessageParser.parseMessageBody(body, GroupMsgBodyModel.class);
    }

    /**
     * 发布接收到新群消息的事件
     *
     * @param msg
     */
    private void notifyMsgReceived(SimpleMsgModel msg) {
        EventDispatcher.getInstance().postEvent("event_new_group_message", msg);
    }

    @Override
    protected String getAction() {
        return "send_message_group";
    }
}
