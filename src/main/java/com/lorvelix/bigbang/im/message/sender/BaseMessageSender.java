/*
 * Common send pipeline for outgoing IM packets, typed by body T and by the stored form S handed to
 * request listeners. sendMessage builds a packet with prepareSendModel, then leaves checking,
 * saving and upload to the subclass's prepareSendMsg, which leads to sendMsgToServer. That method
 * serializes the packet and hands it to the IM presenter. When no presenter exists or the send
 * fails, it starts a connect or login and queues the packet in a SendFailedHandler. The
 * main-thread Handler and the SendFailedHandler are static and created lazily, so all senders
 * share one of each.
 */
package com.lorvelix.bigbang.im.message.sender;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvelix.bigbang.im.IMUtils;
import com.lorvelix.bigbang.im.SimpleIMManager;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.IMessageSender;
import com.lorvelix.bigbang.im.callback.IRequestListener;
import com.lorvelix.bigbang.im.callback.ISendCallBack;
import com.lorvelix.bigbang.im.callback.ISendHandler;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.MsgExtraModel;
import com.lorvelix.im.sdk.callback.IMPresenter;
import com.lorvelix.im.sdk.callback.ISendMessageCallBack;
import com.lorvelix.log.CommonLogger;

import java.lang.ref.WeakReference;

public abstract  class BaseMessageSender<T,S> implements IMessageSender<S> {

    private static final String TAG =  "IMLogic#BaseMessageSender";

    /**
     * Shared by all senders and created on first use from the main looper, so sending
     * notifications run on the UI thread.
     */
    public static Handler mMainHandler = null;

    /**
     * Shared by all senders and built once, by the first sender that needs it, with that sender's
     * presenter at that moment.
     */
    public static SendFailedHandler mSendFailedHandler = null;

    private Handler getMainHandler(){
        if(mMainHandler == null){
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler;
    }

    protected IMPresenter mPresenter;

    protected IMessageParser mMessageParser;

    public BaseMessageSender(IMPresenter presenter, IMessageParser messageParser){
        mPresenter = presenter;
        mMessageParser = messageParser;
    }

    protected abstract String getActionType();

    protected abstract T buildMsgBodyModel(String msgId , String myUid , String toId , Object content , long ctime, MsgExtraModel extra);

    protected abstract int getMsgType();

    protected abstract void prepareSendMsg(BaseMsgModel<T> sendMsg, ISendHandler sendHandler, IRequestListener<S> listener, WeakReference<ISendCallBack> callBack);

    protected abstract String getRequestType();

    protected abstract String getSendAction();

    /**
     * Hook that can stop a send before anything is saved or registered; the default lets every
     * message through.
     */
    protected boolean canSend(SimpleMsgModel dbMessage , BaseMsgModel<T> sendMsg, WeakReference<ISendCallBack> callBack){
        return true;
    }

    /**
     * Returns true when the subclass takes over sending, for example after an upload. The default
     * false makes the caller send the packet at once.
     */
    protected boolean uploadFileToServer(final SimpleMsgModel dbModel , final BaseMsgModel<T> sendMsg, final WeakReference<ISendCallBack> callBack){
       return false;
    }

    /**
     * Example: action "send_message", action type "user" and request type "3" give
     * "send_message_13". An unknown action type adds no suffix, and an empty request type is
     * skipped.
     */
    protected String getWrapperRequestType(){
        StringBuilder builder = new StringBuilder();
        builder.append(getSendAction());
        if(TextUtils.equals(getActionType() , "group")){
            builder.append("_2");
        }else if(TextUtils.equals(getActionType(), "user")){
            builder.append("_1");
        }else if(TextUtils.equals(getActionType(), "game")){
            builder.append("_3");
        }
        if(!TextUtils.isEmpty(getRequestType())){
            builder.append(getRequestType());
        }
        return builder.toString();
    }

    protected BaseMsgModel<T> prepareSendModel(Object content, String toUid , MsgExtraModel extra){
        BaseMsgModel<T> sendMsg = new BaseMsgModel<>();
        sendMsg.setAction(getSendAction());
        sendMsg.setType(getActionType());
        String myUid = SimpleIMManager.getInst().getMyUid();
        // One timestamp feeds the request id, the local message id and the body times, so all
        // three agree.
        long time = System.currentTimeMillis();
        sendMsg.setRequestId(IMUtils.getRequestId(myUid , getWrapperRequestType() , time));
        sendMsg.setBody(buildMsgBodyModel(IMUtils.getLocalMessageId(time) , myUid , toUid , content , time ,extra));
        return sendMsg;
    }

    @Override
    public void sendMessage(Object content, String uid, MsgExtraModel extra, ISendHandler sendHandler, IRequestListener<S> listener, WeakReference<ISendCallBack> callBack) {
        BaseMsgModel<T> sendMsg = prepareSendModel(content , uid , extra);
        prepareSendMsg(sendMsg , sendHandler , listener , callBack);
    }

    protected void saveRequestInfo(BaseMsgModel<T> sendMsg, S dbMessage, ISendHandler sendHandler, IRequestListener<S> listener, WeakReference<ISendCallBack> callBack){
        // Without a send handler no response can be routed back, so nothing is registered.
        if(sendHandler == null){
            return;
        }
        if(listener != null){
            // The listener stores the message and callback under the request id before the send
            // handler maps that id to it. A later response therefore finds both.
            listener.saveRequestInfo(sendMsg.getRequestId(), dbMessage, callBack);
        }
        sendHandler.setRequestHandler(sendMsg.getRequestId(), listener);
    }

    protected void sendMsgToServer(final BaseMsgModel sendModel , final SimpleMsgModel dbModel , final WeakReference<ISendCallBack> callBack){
        if(sendModel == null){
            return;
        }
        String msg = mMessageParser.getMsgStr(sendModel);
        // a sender made before the IM service bound takes its presenter once it is there
        if(mPresenter == null){
            mPresenter = SimpleIMManager.getInst().getPresenter();
        }
        CommonLogger.i(TAG, "sendMessage=" + msg);
        // Still no presenter: start a connection and park the packet in the failed-send queue
        // instead of dropping it.
        if(mPresenter == null){
            SimpleIMManager.getInst().connectToIM();
            getSendFailedHandler().addFailed(sendModel , dbModel, (WeakReference) callBack);
            return;
        }
        mPresenter.sendMessage(msg, new ISendMessageCallBack() {
            @Override
            public void onSendSuccess() {

            }

            @Override
            public void onSendFailed(int errorCode, String errorReason) {
                // A missing presenter triggers a new connection, and a presenter without a server
                // connection triggers a login. Either way the packet is queued in the
                // SendFailedHandler.
                if(mPresenter == null){
                    SimpleIMManager.getInst().connectToIM();
                }else if(!mPresenter.isServerConnected()){
                    SimpleIMManager.getInst().loginIM();
                }
                getSendFailedHandler().addFailed(sendModel , dbModel, (WeakReference) callBack);
            }
        });
    }

    private SendFailedHandler getSendFailedHandler() {
        if (mSendFailedHandler == null) {
            mSendFailedHandler = new SendFailedHandler(mPresenter , mMessageParser);
        }
        return mSendFailedHandler;
    }

    protected void notifySendingMessage(final SimpleMsgModel msg , final WeakReference<ISendCallBack> callBack){
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(callBack != null && callBack.get()!=null){
                    // The read value is set to 2 just before onSending is called with progress -1.
                    // Nothing happens once the callback is gone.
                    msg.setRead(2);
                    callBack.get().onSending(msg, -1);
                }
            }
        });

    }

}
