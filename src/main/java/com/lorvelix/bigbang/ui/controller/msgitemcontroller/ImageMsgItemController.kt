/*
 * Binds image messages into full chat item views, sizing the image view from the message's stored
 * dimensions and loading the full url for both own and peer messages. Own messages also show their
 * send status through a progress text and a failed icon, and payload updates rewrite only that
 * progress text. Peer messages also load the sender's avatar by sender id.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.model.PayloadInfo
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.bigbang.utils.ToastUtils

class ImageMsgItemController: BaseMsgItemController() {

    override fun bindMineItemView(itemView: View, msgModel: SimpleMsgModel) {
        setImageDisplayInfo(itemView.findViewById<RoundImageView>(R.id.iv_item_image), msgModel)
        // Unlike the content controller, the full url is loaded with no thumbnail or GIF check.
        itemView.findViewById<RoundImageView>(R.id.iv_item_image).loadImage(msgModel.content)

        setSendStatus(itemView, msgModel)
    }

    /**
     * Status 1 shows progress and hides the failed icon, 0 hides both, 2 hides progress and shows
     * the failed icon; other values change nothing.
     */
    override fun setSendStatus(itemView: View, msgModel: SimpleMsgModel) {
        when (msgModel.status) {
            1 -> {
                val tv = itemView.findViewById<TextView>(R.id.tv_item_progress)
                tv?.visibility = View.VISIBLE

                val imgView = itemView.findViewById<ImageView>(R.id.iv_failed)
                imgView?.visibility = View.GONE
            }
            0 -> {
                itemView.findViewById<ImageView>(R.id.iv_failed)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_item_progress)?.visibility = View.GONE
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.tv_item_progress)?.visibility = View.GONE

                val imgView = itemView.findViewById<ImageView>(R.id.iv_failed)
                imgView.visibility = View.VISIBLE
                // The message is stored as the failed icon's tag.
                imgView.tag = msgModel
                imgView.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        ToastUtils.show("Resend message")
                    }
                })
            }
        }
    }

    /**
     * Handles PayloadInfo type 1 only, whose value must be an Int; other payloads are ignored.
     */
    override fun bindMineItemViewWithPayload(itemView: View, msgModel: SimpleMsgModel, payloads: List<Any>) {
        payloads.forEach {
            if(it is PayloadInfo) {
                when (it.mType) {
                    1 -> {
                        updateItemProgress(itemView, it.mValue as Int)
                    }
                }
            }
        }
    }

    private fun updateItemProgress(itemView: View, progress: Int){
        val tv = itemView.findViewById<TextView>(R.id.tv_item_progress)
        // The text comes from the format_txt_progress string resource with the progress Int as its
        // argument.
        tv.text = itemView.resources.getString(R.string.format_txt_progress, progress)
    }

    override fun bindPeerItemView(itemView: View, msgModel: SimpleMsgModel) {
        val contactId = msgModel.senderId

        loadAvatar(contactId, itemView.findViewById<RoundImageView>(R.id.iv_item_avatar))
        setImageDisplayInfo(itemView.findViewById<RoundImageView>(R.id.iv_item_image), msgModel)
        itemView.findViewById<RoundImageView>(R.id.iv_item_image).loadImage(msgModel.content)

    }

    /**
     * Returns early without extra size data, leaving the view's current size; otherwise it writes
     * the handler's display size and reassigns the params so the view requests a new layout.
     */
    private fun setImageDisplayInfo(itemView: View, model: SimpleMsgModel){
        if(model?.extra == null){
            return
        }
        val sizeInfo = SimpleIMManager.getInst().displayInfoHandler.getImageSizeInfo(model.extra!!.width, model.extra!!.height)
        val lp = itemView.layoutParams
        lp.width = sizeInfo.mWidth!!
        lp.height = sizeInfo.mHeight!!
        itemView.layoutParams = lp
    }

    /**
     * Shares type 1 with ImageMsgContentController.
     */
    override fun getMsgType(): Int {
        return 1
    }
}
