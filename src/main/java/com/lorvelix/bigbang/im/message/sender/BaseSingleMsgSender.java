/*
 * Sends one-to-one chat messages, saving each as a SimpleMsgModel before it leaves the device.
 * prepareSendMsg derives the stored model from the packet, runs canSend, and saves it. Only after
 * the save succeeds does it register the request, update the session and report the message as
 * sending. It then either starts an upload or sends the packet. buildMsgBodyModel fills the
 * outgoing body from the user's own uid and nickname, the target uid, the content and the send
 * time.
 */
package com.lorvelix.bigbang.im.message.sender;

import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack;
import com.lorvelix.bigbang.im.IMUtils;
import com.lorvelix.bigbang.im.SimpleIMManager;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.IRequestListener;
import com.lorvelix.bigbang.im.callback.ISendCallBack;
import com.lorvelix.bigbang.im.callback.ISendHandler;
import com.lorvelix.bigbang.im.database.IMDataBaseHelper;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.MsgExtraModel;
import com.lorvelix.bigbang.im.model.body.SingleMsgBodyModel;
import com.lorvelix.im.sdk.callback.IMPresenter;
import com.lorvelix.log.CommonLogger;

import java.lang.ref.WeakReference;

public abstract class BaseSingleMsgSender extends BaseMessageSender<SingleMsgBodyModel, SimpleMsgModel> {

    private static final String TAG =  "IMLogic#"+ BaseSingleMsgSender.class.getSimpleName();

    public BaseSingleMsgSender(IMPresenter presenter, IMessageParser messageParser) {
        super(presenter , messageParser);
    }

    @Override
    protected void prepareSendMsg(final BaseMsgModel<SingleMsgBodyModel> sendModel, final ISendHandler sendHandler,
                                  final IRequestListener<SimpleMsgModel> listener, final WeakReference<ISendCallBack> callBack) {
        final SimpleMsgModel dbModel = new SimpleMsgModel(sendModel);
        // The model goes to saveToDb with status 2; onSuccess changes the in-memory object to 1.
        dbModel.setStatus(2);
        if(!canSend(dbModel , sendModel , callBack)){
            return;
        }
        IMDataBaseHelper.getInst().saveToDb(dbModel , new RealmResultCallBack() {
            @Override
            public void onSuccess() {
                CommonLogger.i(TAG, "sendMessage save local message onSuccess ");
                dbModel.setStatus(1);
                saveRequestInfo(sendModel, dbModel, sendHandler, listener, callBack);
                SimpleIMManager.getInst().getSessionProcessor().updateSessionByMessage(dbModel, false);
                notifySendingMessage(dbModel, callBack);
                // File senders return true here and send after their upload; other senders fall
                // through to a direct send.
                if (!uploadFileToServer(dbModel, sendModel, callBack)) {
                    sendMsgToServer(sendModel, dbModel, callBack);
                }
            }

            @Override
            public void onError() {
                // A failed save is only logged: nothing is registered or sent, and the callback is
                // not told.
                CommonLogger.e(TAG, "sendMessage save local message onError ");
            }
        });
    }

    @Override
    protected SingleMsgBodyModel buildMsgBodyModel(String msgId, String myUid, String toId, Object content , long ctime, MsgExtraModel extraModel) {
        SingleMsgBodyModel sendBody = new SingleMsgBodyModel();
        sendBody.setToUid(toId);
        sendBody.setMessageId(msgId);
        // Only String content becomes the message text; any other content type leaves it unset.
        if(content instanceof String) {
            sendBody.setMessage((String) content);
        }
        sendBody.setUid(myUid);
        sendBody.setFromNickname(SimpleIMManager.getInst().getMyNickName());
        sendBody.setMessageType(getMsgType());
        sendBody.setCtime(IMUtils.getLocalFormatDate(ctime));
        // Seconds: a ctime of 90500 ms gives 90.
        sendBody.setCtimeTs(ctime / 1000L);
        sendBody.setIsRead(0);
        if(extraModel!=null){
            sendBody.setExtra(extraModel);
        }
        return sendBody;
    }

    @Override
    protected String getActionType() {
        return "user";
    }

    @Override
    protected String getSendAction() {
        return "send_message";
    }
}
