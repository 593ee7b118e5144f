/*
 * Tip content for single chats: it keeps the inherited logo and also puts a blue chat icon at the
 * end of the tip text.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel

class SingleTipMsgContCtrler : TipMsgContentController() {
    override fun setTipLogo(contentView: View, msgModel: SimpleMsgModel) {
        super.setTipLogo(contentView, msgModel)
        // setCompoundDrawablesRelativeWithIntrinsicBounds replaces all four compound drawables, so
        // any start, top or bottom drawable on this TextView is cleared.
        contentView.findViewById<TextView>(R.id.tv_item_msg)?.let { it ->
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_logo_chat_blue, 0)
        }
    }
}
