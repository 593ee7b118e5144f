/*
 * Tip messages in this mode: the sender's own tips get the theme text colour and are then laid out
 * exactly like peer tips. The icon depends on the message action.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel

class PModeTipMsgContentController : TipMsgContentController() {
    /**
     * The colour is set before delegating, so a sender's own tips share the peer layout but keep
     * the theme colour.
     */
    override fun bindMineContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        contentView.findViewById<TextView>(R.id.tv_item_msg)?.let { it ->
            it.setTextColor(contentView.context.resources.getColor(R.color.c_635b74))
        }
        bindPeerContentView(contentView, msgModel, payloads)
    }

    /**
     * Only the action "live_mode" gets the warning icon; any other action, including null, gets
     * the blue arrow.
     */
    override fun setTipLogo(contentView: View, msgModel: SimpleMsgModel) {
        if (TextUtils.equals(msgModel.action, "live_mode")) {
            contentView.findViewById<ImageView>(R.id.iv_msg_logo).setImageResource(R.mipmap.ic_warning_small)
        } else {
            contentView.findViewById<ImageView>(R.id.iv_msg_logo).setImageResource(R.mipmap.ic_arrow_right_blue)
        }
    }

    override fun match(type: Int): Boolean {
        // The arithmetic reduces to type - 300 == 202, so only type 502 matches.
        if (type + "300".toInt() - "300".toInt() * 2 == 202) return true
        return false
    }
}
