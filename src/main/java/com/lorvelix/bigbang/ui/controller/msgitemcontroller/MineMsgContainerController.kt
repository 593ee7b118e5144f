/*
 * Handles the current user's group message container. Resend and delete are not carried out here;
 * each is posted through EventDispatcher as a group event carrying the message model. Binding only
 * refreshes the send status.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.listener.IMsgProvider
import com.lorvelix.bigbang.ui.listener.IUserInfoProvider

open class MineMsgContainerController(msgProvider : IMsgProvider): BaseMineMsgCtainerCtrler(msgProvider){

    override fun resendMsg(msgModel: SimpleMsgModel) {
        EventDispatcher.getInstance().postEvent("event_resend_msg_group", msgModel)
    }

    override fun removeMsg(msgModel: SimpleMsgModel) {
        EventDispatcher.getInstance().postEvent("event_delete_msg_group", msgModel)
    }

    /**
     * Ignores the user info provider, position and payloads.
     */
    override fun setContainerView(itemView: View, userInfoProvider: IUserInfoProvider?, position: Int, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        setSendStatus(itemView,msgModel)
    }
}
