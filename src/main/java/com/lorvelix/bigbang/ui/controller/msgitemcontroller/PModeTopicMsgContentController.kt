/*
 * Topic messages in this mode are drawn with the peer layout whatever their sender is. Matching
 * accepts one type value.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View

import com.lorvelix.bigbang.im.database.model.SimpleMsgModel

class PModeTopicMsgContentController : TopicMsgContentController() {
    override fun bindMineContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        bindPeerContentView(contentView, msgModel, payloads)
    }

    override fun match(type: Int): Boolean {
        // Holds only when type is -97, because -97 + 300 = 203.
        if (type + "300".toInt() == 203) return true
        return false
    }
}
