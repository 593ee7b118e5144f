/*
 * Takes "voice_channel_info_group" packets and parses their body into a VChannelBodyModel through
 * the shared message parser. It then reposts the parsed body, not the whole packet, as the
 * "event_message_voice_channel" event.
 */
package com.lorvelix.bigbang.im.message.handler;

import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.body.VChannelBodyModel;
import com.lorvelix.log.CommonLogger;

public class VChannelInfoHandler extends BaseMessageHandler<VChannelBodyModel> {

    private static final String TAG =  "IMLogic#"+ VChannelInfoHandler.class.getSimpleName();

    public VChannelInfoHandler(IMessageParser messageParser){
        super(messageParser);
    }

    @Override
    protected boolean processMsg(BaseMsgModel msg, VChannelBodyModel body) {
        // A null packet or null body is logged and reported as unhandled with false, and nothing
        // is posted.
        if(msg == null || body == null){
            CommonLogger.i(TAG , "processMsg msg is empty");
            return false;
        }
        notifyVChannelInfoReceived(body);
        return true;
    }

    @Override
    protected VChannelBodyModel parseBody(String body) {
        return mMessageParser.parseMessageBody(body , VChannelBodyModel.class);
    }

    @Override
    protected String getAction() {
        return "voice_channel_info_group";
    }


    /**
     * Subscribers receive only the body model, so the packet's request id and action are not
     * passed on.
     */
    private void notifyVChannelInfoReceived(VChannelBodyModel model){
        EventDispatcher.getInstance().postEvent("event_message_voice_channel" , model);
    }
}
