/*
 * Sender-side container for single chats: it only updates the send status view and draws no
 * avatar. Resend and delete requests are posted as events through EventDispatcher, so whichever
 * component subscribes to those keys carries them out.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.listener.IMsgProvider
import com.lorvelix.bigbang.ui.listener.IUserInfoProvider

/**
 *Description 个人聊天发送方容器
 */
class SingleMineMsgCtainerCtrler(msgProvider: IMsgProvider) : BaseMineMsgCtainerCtrler(msgProvider) {
    /**
     * The event key is specific to single chat; the message model goes along as the payload.
     */
    override fun resendMsg(msgModel: SimpleMsgModel) {
        EventDispatcher.getInstance().postEvent("event_resend_msg_single", msgModel)
    }

    override fun removeMsg(msgModel: SimpleMsgModel) {
        EventDispatcher.getInstance().postEvent("event_delete_msg_single", msgModel)
    }

    override fun setContainerView(itemView: View, userInfoProvider: IUserInfoProvider?, position: Int, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        setSendStatus(itemView, msgModel)
    }
}
