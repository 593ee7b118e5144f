/*
 * Handles 'group_info_group' packets: the body is parsed as GroupInfoBodyModel and posted
 * unchanged as the 'event_group_info' event through EventDispatcher. A null parsed body makes
 * processMsg return false and posts nothing.
 */
package com.lorvelix.bigbang.im.message.handler;

import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.body.GroupInfoBodyModel;
import com.lorvelix.log.CommonLogger;

/**
 * 获取群信息的handler
 */
public class GroupInfoHandler extends BaseMessageHandler<GroupInfoBodyModel> {
    private static final String TAG = "IMLogic#" + GroupInfoHandler.class.getSimpleName();

    /**
     * @brief 初始化mMessageParser变量
     *
     * @param parser
     */
    public GroupInfoHandler(IMessageParser parser) {
        super(parser);
    }

    @Override
    protected boolean processMsg(BaseMsgModel msg, GroupInfoBodyModel body) {
        // msg is already non-null when reached through handleMessage; the body is null when the
        // packet had none or the parser returned null.
        if (msg == null || body == null) {
            CommonLogger.i(TAG,"processMsg msg is empty");
            return false;
        }
        notifyGroupInfoReceived(body);
        return true;
    }

    /**
     * @brief 将接收到的群信息分发出去
     *
     * @param msg
     */
    private void notifyGroupInfoReceived(GroupInfoBodyModel msg) {
        EventDispatcher.getInstance().postEvent("event_group_info", msg);
    }

    @Override
    protected GroupInfoBodyModel parseBody(String body) {
        return (GroupInfoBodyModel) mMessageParser.parseMessageBody(body, GroupInfoBodyModel.class);
    }

    @Override
    protected String getAction() {
        return "group_info_group";
    }
}
