/*
 * Binds the whole row of a text message, type 0. Own rows show the content and the send status
 * through setSendStatus; peer rows show the content and load the sender's avatar by senderId. The
 * payload binds and resendMsg are empty, so a partial update leaves the row as it was.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.view.RoundImageView

class TextMsgItemController : BaseMsgItemController() {
    override fun getMsgType(): Int {
        return 0
    }

    override fun bindMineItemViewWithPayload(itemView: View, msgModel: SimpleMsgModel, payloads: List<Any>) {
    }

    override fun bindMineItemView(itemView: View, msgModel: SimpleMsgModel) {
        itemView.findViewById<TextView>(R.id.tv_item_msg).text = msgModel.content
        setSendStatus(itemView, msgModel)
    }

    override fun bindPeerItemViewWithPayload(itemView: View, msgModel: SimpleMsgModel, payloads: List<Any>) {
    }

    override fun bindPeerItemView(itemView: View, msgModel: SimpleMsgModel) {
        itemView.findViewById<TextView>(R.id.tv_item_msg).text = msgModel.content
        loadAvatar(msgModel.senderId, itemView.findViewById<RoundImageView>(R.id.iv_item_avatar))
    }

    override fun resendMsg(msgModel: SimpleMsgModel) {

    }
}
