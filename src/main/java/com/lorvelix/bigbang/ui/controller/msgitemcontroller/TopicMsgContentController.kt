/*
 * Binds topic messages of type 203. A peer message's content is written into its TextView, while
 * the own-message bind leaves the view as it was inflated.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel

open class TopicMsgContentController : BaseMsgContentController() {


    override fun bindMineContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
    }

    override fun bindPeerContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        contentView.findViewById<TextView>(R.id.tv_item_msg).text = msgModel.content
    }

    override fun getMsgType(): Int {
        return 203
    }
}
