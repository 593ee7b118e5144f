/*
 * Builds and sends group chat messages. buildMsgBodyModel fills a GroupMsgBodyModel from the
 * request fields. prepareSendMsg wraps that body in a SimpleMsgModel record and checks canSend. It
 * then saves the request, reports the message as sending, and either hands off to
 * uploadFileToServer or sends directly. Concrete subclasses supply the message type and the
 * request type.
 */
package com.lorvelix.bigbang.im.message.sender.group;

import com.lorvelix.bigbang.im.IMUtils;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.IRequestListener;
import com.lorvelix.bigbang.im.callback.ISendCallBack;
import com.lorvelix.bigbang.im.callback.ISendHandler;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.message.sender.BaseMessageSender;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.MsgExtraModel;
import com.lorvelix.bigbang.im.model.body.GroupMsgBodyModel;
import com.lorvelix.im.sdk.callback.IMPresenter;

import java.lang.ref.WeakReference;

/**
 * 群聊消息发送
 */
public abstract class BaseGroupMsgSender extends BaseMessageSender<GroupMsgBodyModel, SimpleMsgModel> {

    private static final String TAG = "IMLogic#" + BaseGroupMsgSender.class.getSimpleName();
    public BaseGroupMsgSender(IMPresenter presenter, IMessageParser messageParser) {
        super(presenter, messageParser);
    }

    @Override
    protected GroupMsgBodyModel buildMsgBodyModel(String requestId, String uid, String toId, Object content, long groupKey, MsgExtraModel extraModel) {
        GroupMsgBodyModel msgBodyModel = new GroupMsgBodyModel();
        msgBodyModel.setGroupId(toId);
        msgBodyModel.setMessageId(requestId);
        // If the content is not a String, the body message stays unset.
        if (content instanceof String) {
            msgBodyModel.setMessage((String) content);
        }
        msgBodyModel.setUid(uid);
        msgBodyModel.setMessageType(getMsgType());
        msgBodyModel.setCtime(IMUtils.getLocalFormatDate(groupKey));
        // 毫秒转为秒
        msgBodyModel.setCtimeTs(groupKey / 1000L);
        if (extraModel != null) {
            msgBodyModel.setExtra(extraModel);
        }
        return msgBodyModel;
    }

    @Override
    protected void prepareSendMsg(BaseMsgModel<GroupMsgBodyModel> sendModel, ISendHandler sendHandler, IRequestListener<SimpleMsgModel> requestListener, WeakReference<ISendCallBack> callBack) {
        SimpleMsgModel dbModel = new SimpleMsgModel(sendModel);
        // Each new record starts at status 1; the upload failure path changes it to 2.
        dbModel.setStatus(1);

        // If canSend rejects the message, nothing is saved, reported or sent.
        if (!canSend(dbModel, sendModel, callBack)) return;

        // The request is saved before the sending notice and the actual send, so it is already
        // recorded by the time either runs.
        saveRequestInfo(sendModel, dbModel, sendHandler, requestListener, callBack);

        notifySendingMessage(dbModel, callBack);

        // A true result means the upload flow will send the message later; false sends it now with
        // no upload.
        if (!uploadFileToServer(dbModel, sendModel, callBack)) {
            sendMsgToServer(sendModel, dbModel, callBack);
        }
    }

    @Override
    protected String getActionType() {
        return "group";
    }

    @Override
    protected String getSendAction() {
        return "send_message";
    }

}
