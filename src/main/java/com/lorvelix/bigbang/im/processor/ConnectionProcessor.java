/*
 * Turns IM connection callbacks into app actions. A successful connection is sent to the message
 * handler as a login-success message, and raw server data goes straight to the same handler to be
 * parsed. A disconnect is logged and posted as an app-wide event. Other errors are only logged.
 */
package com.lorvelix.bigbang.im.processor;

import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.message.NewMessageHandler;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.im.sdk.callback.IConnectionListener;
import com.lorvelix.im.sdk.callback.IMPresenter;
import com.lorvelix.log.CommonLogger;

/**
 * 连接管理处理类
 */

public class ConnectionProcessor implements IConnectionListener{

    private static final String TAG = "IMLogic#ConnectionProcessor";

    private IMPresenter mPresenter;
    private NewMessageHandler mMessageHandler;

    public ConnectionProcessor(IMPresenter presenter, NewMessageHandler messageHandler) {
        mPresenter = presenter;
        mMessageHandler = messageHandler;
    }

    /**
     * 连接成功
     */
    @Override
    public void onServerConnected() {
        CommonLogger.i(TAG, "onServerConnected login success");
        // 登录发送当前登录状态到消息管理器
        mMessageHandler.handleMessage(new BaseMsgModel("action_login_success"));
    }

    /**
     * 断开连接
     */
    @Override
    public void onServerDisconnected(int code, String info) {
        CommonLogger.e(TAG, "onServerDisconnected code=" + code + ", msg=" + info);
        // Only the info text travels with the event; the disconnect code appears in the log line
        // above but is not posted to listeners.
        EventDispatcher.getInstance().postEvent("event_im_server_disconnected", info);
    }

    /**
     * 接收到服务器消息
     */
    @Override
    public void onRecData(String data) {
        CommonLogger.i(TAG, "onRecData=" + data);
        // 消息交由消息管理器进行处理
        mMessageHandler.handleMessage(data);
    }

    /**
     * im发生了其他错误
     */
    @Override
    public void onError(int errno, String msg) {
        // Nothing else reacts to these errors: no event is posted and the message handler is not
        // called.
        CommonLogger.e(TAG, "onError code=" + errno + ", msg=" + msg);
    }
}
