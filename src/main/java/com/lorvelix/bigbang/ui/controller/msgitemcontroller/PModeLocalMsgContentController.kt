/*
 * Local text content for P-mode rows; the current user's messages go through the peer-side content
 * binding, so own and peer rows look the same.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View

import com.lorvelix.bigbang.im.database.model.SimpleMsgModel

class PModeLocalMsgContentController : LocalTextMsgContentController() {

    override fun match(type: Int): Boolean {
        return type + 300 == 201
    }

    override fun bindMineContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        bindPeerContentView(contentView,msgModel,payloads)
    }

}
