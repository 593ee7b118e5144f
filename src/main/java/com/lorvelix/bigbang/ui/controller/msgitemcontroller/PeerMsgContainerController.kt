/*
 * Peer-side container for rows that show a role badge. When the base class decides a row should
 * show an avatar, it draws the avatar and looks up the sender's role through the user info
 * provider. Otherwise it hides the avatar.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View
import android.widget.ImageView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.listener.IMsgProvider
import com.lorvelix.bigbang.ui.listener.IUserInfoProvider

open class PeerMsgContainerController(msgProvider: IMsgProvider) : BasePeerMsgCtainerCtrler(msgProvider) {
    override fun setContainerView(itemView: View, userInfoProvider: IUserInfoProvider?, position: Int
    , msgModel: SimpleMsgModel, payloads: List<Any>?) {
        if (isShowAvatar(position, msgModel)) {
            showAvatar(itemView, userInfoProvider, msgModel)
            // The role is null when no provider is given, and it is still passed to setRole
            // together with the iv_item_role view.
            val role = userInfoProvider?.getUserRole(msgModel.senderId)
            setRole(role, itemView.findViewById<ImageView>(R.id.iv_item_role))
        } else {
            hideAvatar(itemView)
        }
    }
}
