/*
 * Takes "invite_voice_group" packets and parses their body into an InviteVoiceBodyModel with the
 * shared parser. It reposts that body as the "event_voice_invite" event for subscribers.
 */
package com.lorvelix.bigbang.im.message.handler;

import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.body.InviteVoiceBodyModel;
import com.lorvelix.log.CommonLogger;

public class VoiceInviteHandler extends BaseMessageHandler<InviteVoiceBodyModel> {

    private static final String TAG =  "IMLogic#"+ VoiceInviteHandler.class.getSimpleName();

    public VoiceInviteHandler(IMessageParser messageParser){
        super(messageParser);
    }

    @Override
    protected boolean processMsg(BaseMsgModel msg, InviteVoiceBodyModel body) {
        // Returns false and posts nothing when either the packet or its parsed body is null. Only
        // a present body reaches the event.
        if(msg == null || body == null){
            CommonLogger.i(TAG , "processMsg msg is empty");
            return false;
        }
        notifyVoiceInvited(body);
        return true;
    }

    @Override
    protected InviteVoiceBodyModel parseBody(String body) {
        return mMessageParser.parseMessageBody(body , InviteVoiceBodyModel.class);
    }

    @Override
    protected String getAction() {
        return "invite_voice_group";
    }

    /**
     * Posts the body alone; the surrounding packet is not passed on.
     */
    private void notifyVoiceInvited(InviteVoiceBodyModel model){
        EventDispatcher.getInstance().postEvent("event_voice_invite" , model);
    }
}
