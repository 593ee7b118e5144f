/*
 * Turns a server 'kick_off_group' packet into the 'event_kick_off' event. The body is parsed as
 * KickOffBodyModel and posted as the event payload; this handler does nothing else, leaving any
 * reaction to the listeners of the event.
 */
package com.lorvelix.bigbang.im.message.handler;

import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.body.KickOffBodyModel;
import com.lorvelix.log.CommonLogger;

/**
 * 当服务器返回'被踢了'的消息，发送被踢事件
 */
public class KickOffHandler extends BaseMessageHandler<KickOffBodyModel> {

    private static final String TAG = "IMLogic#" + KickOffHandler.class.getSimpleName();

    /**
     * @brief 初始化Parser
     *
     * @param parser
     */
    public KickOffHandler(IMessageParser parser){
        super(parser);
    }

    @Override
    protected boolean processMsg(BaseMsgModel msg, KickOffBodyModel body) {
        // A null body means nothing is posted and false is returned, so a kick-off packet without
        // a readable body produces no event.
        if (msg == null || body == null ){
            CommonLogger.i(TAG,"processMsg msg is empty");
            return false;
        }
        notifyKickOff(body);
        return true;
    }

    /**
     * @brief 发送被踢事件
     *
     * @param msg
     */
    private void notifyKickOff(KickOffBodyModel msg) {
        EventDispatcher.getInstance().postEvent("event_kick_off", msg);
    }

    @Override
    protected KickOffBodyModel parseBody(String body) {
        return (KickOffBodyModel) mMessageParser.parseMessageBody(body, KickOffBodyModel.class);
    }

    @Override
    protected String getAction() {
        return "kick_off_group";
    }
}
