/*
 * Binds tip messages of type 202. The logo is a warning icon for action "live_mode" and a blue
 * arrow otherwise. Own tips show the raw content. Peer tips are routed by action: "join_group"
 * asks the room's notice processor for formatted text through a callback and makes the row
 * clickable. Every other action, "exit_group" included, shows the raw content with the logo. A
 * click hands the tagged model's content to the notice processor.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.processor.NoticeGroupProcessor

open class TipMsgContentController : BaseMsgContentController() {

    override fun getMsgType(): Int {
        return 202
    }

    override fun bindMineContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        setTipLogo(contentView, msgModel)
        contentView.findViewById<TextView>(R.id.tv_item_msg).text = msgModel.content
    }

    override fun bindPeerContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        // Any action other than the two group events, including null, falls to setCommonMode.
        when (msgModel.action) {
            "join_group" -> {
                setJoinGroup(contentView, msgModel)
            }
            "exit_group" -> {
                setExitGroup(contentView, msgModel)
            }
            else -> {
                setCommonMode(contentView, msgModel)
            }
        }
    }

    open fun setTipLogo(contentView: View, msgModel: SimpleMsgModel) {
        if (TextUtils.equals(msgModel.action, "live_mode")) {
            contentView.findViewById<ImageView>(R.id.iv_msg_logo).setImageResource(R.mipmap.ic_warning_small)
        } else {
            contentView.findViewById<ImageView>(R.id.iv_msg_logo).setImageResource(R.mipmap.ic_arrow_right_blue)
        }
    }

    private fun setJoinGroup(contentView: View, msgModel: SimpleMsgModel) {
        // Text and logo are set only when the callback returns a non-null result; if there is no
        // room handler or notice processor, the view keeps whatever it held before.
        SimpleIMManager.getInst().roomHandler?.noticeProcessor?.getRealContent(msgModel.content,
                object : NoticeGroupProcessor.NoticeContentCallback {
                    override fun onContentReady(formatTip: SpannableStringBuilder?) {
                        formatTip?.let {
                            setTipLogo(contentView, msgModel)
                            contentView.findViewById<TextView>(R.id.tv_item_msg).text = formatTip

                        }
                    }
                })
        // The listener is attached even when formatting does not run, so clicks still reach
        // onTipAction whenever the view's tag holds a SimpleMsgModel.
        contentView.setOnClickListener(mContentClickListener)
    }

    private fun setExitGroup(contentView: View, msgModel: SimpleMsgModel) {
        setTipLogo(contentView, msgModel)
        setCommonMode(contentView, msgModel)
    }

    private fun setCommonMode(contentView: View, msgModel: SimpleMsgModel) {
        setTipLogo(contentView, msgModel)
        contentView.findViewById<TextView>(R.id.tv_item_msg).text = msgModel.content
    }

    /**
     * Clicks are ignored unless the clicked view's tag is a SimpleMsgModel; its content is cast to
     * String before it is passed on.
     */
    private val mContentClickListener = View.OnClickListener { v ->
        if (v.tag is SimpleMsgModel) {
            SimpleIMManager.getInst().roomHandler?.noticeProcessor?.onTipAction((v.tag as SimpleMsgModel).content as String)
        }
    }
}
