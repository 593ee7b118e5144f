/*
 * Tracks one sent chat message through its two server replies: a 'response' packet saying whether
 * the server accepted it, and the push echoing the message with its server id and time. Each reply
 * updates the same SimpleMsgModel saved under the requestId, and whichever reply arrives second
 * drops that requestId from both maps. getTClass parses response bodies as RespBodyModel and
 * pushes as the subclass's T.
 */
package com.lorvelix.bigbang.im.message.handler;

import android.text.TextUtils;

import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.ISendCallBack;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.body.RespBodyModel;
import com.lorvelix.bigbang.im.model.body.SendFailedModel;
import com.lorvelix.log.CommonLogger;

import java.lang.ref.WeakReference;

/**
 * @brief 发送IM聊天消息的处理机
 */
public abstract class BaseSendMsgHandler<T> extends BaseSendHandler<T, SimpleMsgModel> {

    private static final String TAG = "IMLogic#" + BaseSendMsgHandler.class.getSimpleName();


    /**
     * @brief 调用父类的有参构造函数
     *
     * @param messageParser
     */
    public BaseSendMsgHandler(IMessageParser messageParser) {
        super(messageParser);
    }

    /**
     * @brief 将消息转为SimpleMsgModel，状态设为0并返回
     *
     * @param msg
     * @return
     */
    protected SimpleMsgModel generateNewMsg(BaseMsgModel<T> msg) {
        SimpleMsgModel sendBean = new SimpleMsgModel(msg);
        sendBean.setStatus(0);
        return sendBean;
    }

    @Override
    protected boolean handleSendByMeThis(SimpleMsgModel sendMsg, BaseMsgModel<Object> resp, WeakReference<ISendCallBack> sendCallBack) {
        if (TextUtils.equals(resp.getAction(), "response")) {
            return handleResponseSendByMe(sendMsg, resp, sendCallBack);
        } else {
            // Any action other than 'response' is taken as the push echo; getTClass already parsed
            // its body as T, which is what makes this cast hold.
            return handleMsgPushSendByMe(sendMsg, (BaseMsgModel<T>) resp, sendCallBack);
        }
    }

    /**
     * @brief 接收到发送消息的Response 1. Body的ret为succ,即服务器处理成功 2.其他情况为发送失败
     *
     * @param sendMsg
     * @param resp
     * @param sendCallBack
     * @return
     */
    protected boolean handleResponseSendByMe(SimpleMsgModel sendMsg, BaseMsgModel<Object> resp, WeakReference<ISendCallBack> sendCallBack) {
        CommonLogger.i(TAG,"handleResponseSendByMe requestId=" + resp.getRequestId());
        // A body that is null or of another type returns false and leaves status, callbacks and
        // maps untouched.
        if (resp.getBody() instanceof RespBodyModel){
            RespBodyModel respBody = (RespBodyModel) resp.getBody();
            if (TextUtils.equals(respBody.getRet(), "succ")) {
                sendMsg.setStatus(0);
                notifySendSuccess(sendMsg,sendCallBack);
            } else {
                sendMsg.setStatus(2);
                notifySendFailed(sendMsg,sendCallBack);
                // Besides the callback, a failure posts an event carrying the target id and the
                // server's code and message.
                EventDispatcher.getInstance().postEvent("event_send_msg_failed",new SendFailedModel(sendMsg.getToId(), respBody.getCode(), respBody.getMessage()));
            }

            // Entries stay while the id still begins with '-'. The log treats any other id as one
            // already replaced by an earlier push, so this response is the last reply and the
            // entries can go.
            if (!sendMsg.getId().startsWith("-")){
                CommonLogger.e(TAG,"handleResponseSendByMe receive push first msgId=" + sendMsg.getId());
                mSendMsgMap.remove(sendMsg.getRequestId());
                mSendCallBackMap.remove(sendMsg.getRequestId());
            }
            return true;
        }
        return false;
    }

    /**
     * @brief 收到自己发送的消息推送，用推送中的时间和id更新本地消息
     *
     * @param sendMsg
     * @param newMsg
     * @param sendCallBack
     * @return
     */
    protected boolean handleMsgPushSendByMe(SimpleMsgModel sendMsg, BaseMsgModel<T> newMsg, WeakReference<ISendCallBack> sendCallBack) {
        CommonLogger.i(TAG,"handleMsgPushSendByMe requestId=" + newMsg.getRequestId());
        SimpleMsgModel newSimpleMsg = generateNewMsg(newMsg);
        sendMsg.setTime(newSimpleMsg.getTime());
        sendMsg.setTimeStamp(newSimpleMsg.getTimeStamp());
        sendMsg.setId(newSimpleMsg.getId());

        //状态不为1时删除该requestId的映射记录
        if(sendMsg.getStatus() != 1){
            CommonLogger.e(TAG,"handleMsgPushSendByMe receive response first msg status=" + sendMsg.getStatus());
            mSendMsgMap.remove(sendMsg.getRequestId());
            mSendCallBackMap.remove(sendMsg.getRequestId());
        }
        return true;
    }


    @Override
    protected Class getTClass(String action){
        if (TextUtils.equals(action, "response")) {
            // 响应的body和具体类型无关都是 RespBodyModel
            return RespBodyModel.class;
        } else {
            // 其他响应报文的body需要制定具体类型
            return super.getTClass(action);
        }
    }

}
