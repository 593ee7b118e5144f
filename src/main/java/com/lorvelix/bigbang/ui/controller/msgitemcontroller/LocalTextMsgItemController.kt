/*
 * Fills a chat row for a locally generated text message (type 201) by writing the model's content
 * into tv_item_msg; own and peer rows are bound the same way.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel

class LocalTextMsgItemController : BaseMsgItemController() {

    override fun bindPeerItemView(itemView: View, msgModel: SimpleMsgModel) {
        val tvContent = itemView.findViewById<TextView>(R.id.tv_item_msg)
        tvContent.text = msgModel.content
    }

    override fun getMsgType(): Int {
        return 201
    }

    override fun bindMineItemView(itemView: View, msgModel: SimpleMsgModel) {
        val tvContent = itemView.findViewById<TextView>(R.id.tv_item_msg)
        tvContent.text = msgModel.content
    }
}
