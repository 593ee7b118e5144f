/*
 * Binds list rows for audio messages. Each row shows the message content and its duration, takes
 * the content string as its tag and has a click listener attached. The user's own rows also get
 * their send status, and peer rows load the sender's avatar. A SimplePlayController is created
 * lazily, and onDestroy releases it if it exists.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.controller.SimplePlayController
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.growingio.android.sdk.autoburry.VdsAgent

class AudioMsgItemController : BaseMsgItemController() {

    private var mPlayer: SimplePlayController? = null

    private fun getPlayer() : SimplePlayController {
        if(mPlayer == null) {
            mPlayer = SimplePlayController()
        }

        return mPlayer!!
    }


    override fun getMsgType(): Int {
        return 3
    }

    private val mItemClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            VdsAgent.onClick(this, v)
        }
    }

    override fun bindMineItemViewWithPayload(itemView: View, msgModel: SimpleMsgModel, payloads: List<Any>) {
    }

    override fun bindMineItemView(itemView: View, msgModel: SimpleMsgModel) {
        val tvContent = itemView.findViewById<TextView>(R.id.tv_item_content)
        tvContent.text = msgModel.content
        // Unlike the content controller, this tag holds the content string, not the whole model.
        itemView.tag = msgModel.content
        itemView.setOnClickListener(mItemClickListener)

        // Send status is shown only on the user's own rows.
        setSendStatus(itemView, msgModel)

        // The duration text changes only when extra is present, so without it the row keeps
        // whatever text it had before.
        msgModel.extra?.let {
            itemView.findViewById<TextView>(R.id.tv_audio_duration).text = itemView.resources.getString(R.string.format_txt_second, it.duration)
        }
    }

    override fun bindPeerItemViewWithPayload(itemView: View, msgModel: SimpleMsgModel, payloads: List<Any>) {
    }

    override fun bindPeerItemView(itemView: View, msgModel: SimpleMsgModel) {
        val tvContent = itemView.findViewById<TextView>(R.id.tv_item_content)
        tvContent.text = msgModel.content
        itemView.tag = msgModel.content
        itemView.setOnClickListener(mItemClickListener)

        msgModel.extra?.let {
            itemView.findViewById<TextView>(R.id.tv_audio_duration).text = itemView.resources.getString(R.string.format_txt_second, it.duration)
        }

        val senderId = msgModel.senderId
        val iv = itemView.findViewById<RoundImageView>(R.id.iv_item_avatar)
        // The avatar is looked up by senderId, and only peer rows have one.
        loadAvatar(senderId, iv)
    }

    override fun resendMsg(msgModel: SimpleMsgModel) {
    }

    override fun onDestroy() {
        // Null-safe because the player exists only after getPlayer has been called.
        mPlayer?.destroy()
    }

}
