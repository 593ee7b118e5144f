/*
 * Renders a hint telling the user where a peer started the chat from. The message content is JSON
 * parsed into a JoinFromInfoModel. checkFrom maps its numeric type to a source text and hands it
 * to setFrom, which wraps the text in a second format string and sets the row's arrow and an
 * optional end logo. Only peer messages are bound; bindMineContentView leaves the view untouched.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.model.body.JoinFromInfoModel
import com.lorvelix.network.HttpRequestManager

/**
 * 聊天来源提示内容控制器
 */
class ChatSourceContCtler : BaseMsgContentController() {
    override fun getMsgType(): Int {
        return 101
    }

    override fun bindMineContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
    }

    override fun bindPeerContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        var fromInfo: JoinFromInfoModel? = null
        try {
            // Parse failures are caught and printed, leaving fromInfo null, in which case
            // checkFrom changes no view.
            fromInfo = HttpRequestManager.sInst.jsonParser.fromJson(msgModel.content, JoinFromInfoModel::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        checkFrom(fromInfo, contentView)
    }

    /**
     * 来源类型  10：群聊房间 11：聊聊  12：作品详情  13：作品评论 14:粉丝列表  15：话题圈详情 16：话题详情  17：搜索
     */
    private fun checkFrom(fromInfo: JoinFromInfoModel?, contentView: View) {
        val fromType = fromInfo?.type
        when {
            // A null type and any type outside 10 to 17 fall through without touching the views.
            fromType == null -> {
            }
            fromType == 10 -> {
                // Labelled sources are formatted twice: the label goes into a type-specific string
                // such as format_room, and that result goes into format_tip_source_chat inside
                // setFrom.
                setFrom(contentView, contentView.context.resources.getString(R.string.format_room, fromInfo?.label), null)
            }
            fromType == 11 -> {
                setFrom(contentView, contentView.context.resources.getString(R.string.txt_chat_list), R.mipmap.ic_logo_chat_blue)
            }
            fromType == 12 -> {
                setFrom(contentView, contentView.context.resources.getString(R.string.format_works, fromInfo?.label), null)
            }
            fromType == 13 -> {
                setFrom(contentView, contentView.context.resources.getString(R.string.format_comment, fromInfo?.label), null)
            }
            fromType == 14 -> {
                setFrom(contentView, contentView.context.resources.getString(R.string.txt_fan_list), null)
            }
            fromType == 15 -> {
                setFrom(contentView, contentView.context.resources.getString(R.string.format_circle, fromInfo?.label), null)
            }
            fromType == 16 -> {
                setFrom(contentView, contentView.context.resources.getString(R.string.format_topic, fromInfo?.label), null)
            }
            fromType == 17 -> {
                // Search is the one case that bypasses format_tip_source_chat: setFrom with null
                // hides and clears the text, then the text is shown again holding txt_from_search
                // alone.
                setFrom(contentView, null, null)
                contentView.findViewById<TextView>(R.id.tv_item_msg)?.visibility = View.VISIBLE
                contentView.findViewById<TextView>(R.id.tv_item_msg)?.text = contentView.resources.getString(R.string.txt_from_search)
            }
        }
    }

    private fun setFrom(contentView: View, fromSource: String?, fromLogoRes: Int?) {
        // The arrow image is set for every handled type, whether or not there is a source text.
        contentView.findViewById<ImageView>(R.id.iv_msg_logo)?.setImageResource(R.mipmap.ic_arrow_right_blue)
        if (fromSource != null) {
            contentView.findViewById<TextView>(R.id.tv_item_msg)?.visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.tv_item_msg)?.text = contentView.context.resources.getString(R.string.format_tip_source_chat, fromSource)
        } else {
            contentView.findViewById<TextView>(R.id.tv_item_msg)?.visibility = View.GONE
            contentView.findViewById<TextView>(R.id.tv_item_msg)?.text = ""
        }
        // The end drawable on the text changes only when a logo is given, which among the handled
        // types happens only for type 11.
        if (fromLogoRes != null) {
            contentView.findViewById<TextView>(R.id.tv_item_msg)?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, fromLogoRes, 0)
        }
    }

}
