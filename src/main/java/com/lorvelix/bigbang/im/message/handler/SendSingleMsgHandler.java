/*
 * Send-side handler for one-to-one chat messages that also keeps the local database in step. A
 * reply with no saved request is stored and posted as 'event_new_single_message'. When the push
 * echoing our own send arrives, the temporary row under its requestId is deleted first. Then the
 * tracked message takes the server's id and times, is saved again and updates its session.
 * Response packets use the inherited logic.
 */
package com.lorvelix.bigbang.im.message.handler;

import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack;
import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.SimpleIMManager;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.ISendCallBack;
import com.lorvelix.bigbang.im.database.IMDataBaseHelper;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.body.SingleMsgBodyModel;
import com.lorvelix.log.CommonLogger;

import java.lang.ref.WeakReference;

public class SendSingleMsgHandler extends BaseSendMsgHandler<SingleMsgBodyModel> {
    private static final String TAG = "IMLogic#" + SendSingleMsgHandler.class.getSimpleName();

    public SendSingleMsgHandler(IMessageParser messageParser) {
        super(messageParser);
    }

    @Override
    protected boolean handleSendByMeOther(BaseMsgModel<SingleMsgBodyModel> msg) {
        SimpleMsgModel newMsg = generateNewMsg(msg);
        // Saved before the event is posted and with no completion callback, so the outcome of the
        // save is not reported here.
        IMDataBaseHelper.getInst().saveToDb(newMsg,null);
        notifyMsgReceived(newMsg);
        return true;
    }

    /**
     * @brief 收到自己发送的消息推送时，删除本地临时消息后重新保存
     *
     * @param sendItem
     * @param newMsg
     * @param sendCallBack
     * @return
     */
    @Override
    protected boolean handleMsgPushSendByMe(final SimpleMsgModel sendItem, final BaseMsgModel<SingleMsgBodyModel> newMsg, final WeakReference<ISendCallBack> sendCallBack) {
        final SimpleMsgModel newSimpleMsg = generateNewMsg(newMsg);
        // 删除按requestId保存的本地临时消息，无论成功与否都保存消息
        IMDataBaseHelper.getInst().deleteByFieldFromDB(SimpleMsgModel.class, "mRequestId", sendItem.getRequestId(),  new RealmResultCallBack() {
            @Override
            public void onSuccess() {
                CommonLogger.i(TAG, "delete temp local msg success");
                saveMsg(sendItem, newSimpleMsg, sendCallBack);
            }

            @Override
            public void onError() {
                CommonLogger.e(TAG,"delete temp local msg failed");
                saveMsg(sendItem, newSimpleMsg, sendCallBack);
            }
        });

        // true is returned whatever the delete outcome, and the map entries are cleared only
        // later, inside saveMsg.
        return true;

    }

    /**
     * @brief 保存消息并且更新session
     *
     * @param sendItem
     * @param newSimpleMsg
     * @param sendCallBack
     */
    private void saveMsg(SimpleMsgModel sendItem, SimpleMsgModel newSimpleMsg, WeakReference<ISendCallBack> sendCallBack) {
        // 替换传过去构造的时间戳
        sendItem.setTime(newSimpleMsg.getTime());
        sendItem.setTimeStamp(newSimpleMsg.getTimeStamp());
        sendItem.setId(newSimpleMsg.getId());
        // 保存到数据库
        IMDataBaseHelper.getInst().saveToDb(sendItem, null);
        // 更新session
        SimpleIMManager.getInst().getSessionProcessor().updateSessionByMessage(newSimpleMsg, false);
        //状态不为1时删除该requestId的映射记录
        if (sendItem.getStatus() != 1){
            // This follows the base push rule: status 1 keeps the entries for the response still
            // due, and any other status means the response already came and this push was the last
            // reply.
            mSendMsgMap.remove(sendItem.getRequestId());
            mSendCallBackMap.remove(sendItem.getRequestId());
        }
    }


    /**
     * @brief 当接收消息推送
     *
     * @param msg
     */
    private void notifyMsgReceived(SimpleMsgModel msg) {
        EventDispatcher.getInstance().postEvent("event_new_single_message", msg);
    }

}
