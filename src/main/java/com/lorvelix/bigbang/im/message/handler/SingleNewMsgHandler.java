/*
 * Handles incoming one-to-one chat messages with the "send_message_user" action. The body is
 * parsed into a SingleMsgBodyModel and the sender is read from its uid. handleNewMessage saves
 * each new SimpleMsgModel to the database and then posts it to subscribers as
 * "event_new_single_message".
 */
package com.lorvelix.bigbang.im.message.handler;

import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.IRequestListener;
import com.lorvelix.bigbang.im.database.IMDataBaseHelper;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.model.body.SingleMsgBodyModel;

public class SingleNewMsgHandler extends BaseNewMsgHandler<SingleMsgBodyModel , SimpleMsgModel> {

    private static final String TAG =  "IMLogic#"+ SingleNewMsgHandler.class.getSimpleName();

    public SingleNewMsgHandler(IMessageParser messageParser , IRequestListener<SimpleMsgModel> handler){
        super(messageParser , handler);
    }

    @Override
    protected String getSenderId(SingleMsgBodyModel singleMsgBodyModel) {
        return singleMsgBodyModel.getUid();
    }

    @Override
    protected void handleNewMessage(SimpleMsgModel newMsg) {
        // The event below is posted right after this call. No callback is passed, so nothing here
        // learns whether the write succeeded.
        IMDataBaseHelper.getInst().saveToDb(newMsg , null);
        notifyMsgReceived(newMsg);
    }

    @Override
    protected SingleMsgBodyModel parseBody(String body) {
        return mMessageParser.parseMessageBody(body , SingleMsgBodyModel.class);
    }

    @Override
    protected String getAction() {
        return "send_message_user";
    }

    private void notifyMsgReceived(SimpleMsgModel newMsg){
        EventDispatcher.getInstance().postEvent("event_new_single_message" , newMsg);
    }

}
