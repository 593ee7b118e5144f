/*
 * Matches server replies to requests this client sent, keyed by requestId. saveRequestInfo records
 * the sent item and a weak reference to its callback. When a reply arrives, handleMessage
 * re-parses its body into the type getTClass picks. It then routes the reply to handleSendByMeThis
 * if either record exists, or to handleSendByMeOther if neither does. The notify methods deliver
 * results on the main thread, and removing finished entries from the two maps is left to
 * subclasses.
 */
package com.lorvelix.bigbang.im.message.handler;

import android.os.Handler;
import android.os.Looper;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.IRequestListener;
import com.lorvelix.bigbang.im.callback.ISendCallBack;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.log.CommonLogger;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

/**
 * @brief IM消息发送处理基类
 */
public abstract class BaseSendHandler<T, S> implements IRequestListener<S> {

    private static final String TAG = "IMLogic#" + BaseSendHandler.class.getSimpleName();

    /**
     * 用于主线程中执行发送回调
     */
    private Handler mMainHandler;

    /**
     * json 转换类
     */
    protected IMessageParser mMessageParser;

    /**
     * RequestId与发送消息的Map
     */
    protected Map<String, S> mSendMsgMap;

    /**
     * RequestId与消息发送回调的Map
     */
    protected Map<String, WeakReference<ISendCallBack>> mSendCallBackMap;


    /**
     * @brief 初始化变量 保存解析消息的Parser类
     *
     * @param messageParser
     */
    public BaseSendHandler(IMessageParser messageParser) {
        mMessageParser = messageParser;
        mSendMsgMap = new HashMap<>();
        mSendCallBackMap = new HashMap<>();
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean handleMessage(final BaseMsgModel resp) {
        if (resp == null) {
            CommonLogger.e(TAG, "handleMessage msg is empty");
            return false;
        }
        CommonLogger.i(TAG, "handleMessage requestId=" + resp.getRequestId());
        // When present, the body is re-parsed into the type chosen by getTClass for this action;
        // an absent body is passed on as null.
        if (resp.getBody() != null) {
            resp.setBody(parseMsgBody(resp.getBody().toString(),resp.getAction()));
        }
        // Both lookups use the same requestId. A request saved with a null callback still counts
        // as ours because sendMsg is present, and the reverse also holds.
        S sendMsg = mSendMsgMap.get(resp.getRequestId());
        WeakReference<ISendCallBack> sendCallBack = mSendCallBackMap.get(resp.getRequestId());

        if (sendMsg == null && sendCallBack == null){
            //没有对应的发送记录
            return handleSendByMeOther(resp);
        } else {
            //接收对应发送者(自身)的消息
            return handleSendByMeThis(sendMsg, resp, sendCallBack);
        }
    }

    @Override
    public void saveRequestInfo(String requestId, S sendItem, WeakReference<ISendCallBack> callBack){
        // Saving the same requestId again overwrites both earlier entries.
        mSendCallBackMap.put(requestId,callBack);
        mSendMsgMap.put(requestId,sendItem);
    }

    /**
     * @brief 发送成功则返回发送成功的回调函数
     *
     * @param sendItem
     * @param sendCallBack
     */
    protected void notifySendSuccess(final S sendItem, final WeakReference<ISendCallBack> sendCallBack) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The weak reference is checked when the runnable runs, not when it is posted, so
                // a callback released in between is skipped without error.
                if (sendCallBack != null && sendCallBack.get() != null) {
                    sendCallBack.get().onSendSuccess(sendItem);
                }
            }
        });
    }

    /**
     * @brief 发送失败则返回发送失败的回调函数
     *
     * @param sendItem
     * @param sendCallBack
     */
    protected void notifySendFailed(final Object sendItem, final WeakReference<ISendCallBack> sendCallBack) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sendCallBack != null && sendCallBack.get() != null) {
                    sendCallBack.get().onSendFailed(sendItem);
                }
            }
        });
    }

    /**
     * @brief 按action对应的类型解析消息body
     *
     * @param body
     * @param action
     * @return
     */
    protected Object parseMsgBody(String body, String action) {
        Class cls = getTClass(action);
        return mMessageParser.parseMessageBody(body, cls);
    }

    /**
     * @brief 获取消息body对应的类
     *
     * @param action
     * @return
     */
    protected Class getTClass(String action){
        // Resolves T from the concrete class's direct generic superclass. For SendGroupMsgHandler,
        // which extends BaseSendMsgHandler<GroupMsgBodyModel>, the first type argument is
        // GroupMsgBodyModel. The subclass must name a concrete class there: a type variable, or a
        // further subclass declared without type arguments, makes the Class or ParameterizedType
        // cast fail.
        ParameterizedType getClassType = (ParameterizedType) getClass().getGenericSuperclass();
        return (Class) getClassType.getActualTypeArguments()[0];
    }

    /**
     * @brief 接收自己的发送的消息
     *
     * @param sendMsg
     * @param responseMsg
     * @param sendCallBack
     * @return
     */
    protected abstract boolean handleSendByMeThis(S sendMsg, BaseMsgModel<Object> responseMsg, WeakReference<ISendCallBack> sendCallBack);

    /**
     * @brief 接收没有对应发送记录的消息
     *
     * @param msg
     * @return
     */
    protected abstract boolean handleSendByMeOther(BaseMsgModel<T> msg);

    /**
     * @brief 获取类型
     *
     * @return
     */
    protected String getType(){
        return "";
    }

}
