/*
 * Binds content views for message type 201: peer rows set tv_item_msg to the message content,
 * while own-message binding does nothing, and the class is open for subclasses to extend.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel

open class LocalTextMsgContentController: BaseMsgContentController() {

    override fun bindPeerContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        contentView.findViewById<TextView>(R.id.tv_item_msg).text = msgModel.content
    }

    override fun bindMineContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
    }

    override fun getMsgType(): Int {
        return 201
    }

}
