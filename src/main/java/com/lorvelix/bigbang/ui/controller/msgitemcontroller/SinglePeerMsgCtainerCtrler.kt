package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View

import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.listener.IMsgProvider
import com.lorvelix.bigbang.ui.listener.IUserInfoProvider

/**
 * Peer-side container for single chats: it shows or hides the avatar from the base class's
 * isShowAvatar decision. Unlike PeerMsgContainerController, it never sets a role badge.
 */
class SinglePeerMsgCtainerCtrler(msgProvider: IMsgProvider) : BasePeerMsgCtainerCtrler(msgProvider) {
    override fun setContainerView(itemView: View, userInfoProvider: IUserInfoProvider?, position: Int
    , msgModel: SimpleMsgModel, payloads: List<Any>?) {
        if (isShowAvatar(position, msgModel)) {
            showAvatar(itemView, userInfoProvider, msgModel)
        } else {
            hideAvatar(itemView)
        }
    }
}
