/*
 * Handles 'join_group_group' packets: the body is parsed as JoinGroupBodyModel, and that parsed
 * object is posted as 'event_new_join_group' without the surrounding msg. When the body is missing
 * or parses to null, nothing is posted and processMsg returns false, so the caller sees the packet
 * as unhandled.
 */
package com.lorvelix.bigbang.im.message.handler;

import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.body.JoinGroupBodyModel;
import com.lorvelix.log.CommonLogger;

/**
 * 加入群请求的handler
 */
public class JoinGroupHandler extends BaseMessageHandler<JoinGroupBodyModel> {

    private static final String TAG = "IMLogic#" + JoinGroupHandler.class.getSimpleName();

    /**
     * @brief 初始化mMessageParser
     *
     * @param parser
     */
    public JoinGroupHandler(IMessageParser parser){
        super(parser);
    }

    @Override
    protected boolean processMsg(BaseMsgModel msg, JoinGroupBodyModel body) {
        // In practice only the body is checked here, since handleMessage already rejects a null
        // msg.
        if (msg == null || body == null ){
            CommonLogger.i(TAG,"processMsg msg is empty");
            return false;
        }
        notifyNewJoinGroup(body);
        return true;
    }

    /**
     * 发送新加入群的事件
     *
     * @param msg
     */
    private void notifyNewJoinGroup(JoinGroupBodyModel msg) {
        EventDispatcher.getInstance().postEvent("event_new_join_group", msg);
    }

    @Override
    protected JoinGroupBodyModel parseBody(String body) {
        return (JoinGroupBodyModel) mMessageParser.parseMessageBody(body, JoinGroupBodyModel.class);
    }

    @Override
    protected String getAction() {
        return "join_group_group";
    }
}
