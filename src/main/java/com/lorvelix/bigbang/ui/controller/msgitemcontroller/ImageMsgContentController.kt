/*
 * Binds image message content into a chat row, with separate paths for the user's own messages and
 * for peer messages. A full bind asks the display info handler for a display size from the
 * message's stored width and height, sizes the views, then loads either the whole url when it
 * contains ".gif" or a thumbnail at that size, and tags the image view with the url. Own messages
 * also show or hide an upload progress view by status. A non-empty payload list skips the full
 * bind and only updates that progress value.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View
import android.widget.ImageView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.media.OssMediaHelper
import com.lorvelix.bigbang.im.model.DisplayInfo
import com.lorvelix.bigbang.third.image.helper.ImageUtil
import com.lorvelix.bigbang.ui.model.PayloadInfo
import com.lorvelix.bigbang.ui.view.ProgressLoadingView
import com.lorvelix.bigbang.ui.view.RoundImageView

class ImageMsgContentController: BaseMsgContentController() {
    val TAG = "IMLogic#${javaClass.simpleName}"

    override fun bindMineContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        // A null or empty payload list means a full rebind; otherwise the row is a partial
        // refresh, so sizing and image loading are skipped.
        if(payloads == null || payloads.isEmpty()){
            // Size info is null when the message has no extra data; its mWidth and mHeight are
            // asserted non-null below and throw if missing.
            val sizeInfo = if(msgModel.extra == null) null else SimpleIMManager.getInst().displayInfoHandler.getImageSizeInfo(msgModel.extra!!.width, msgModel.extra!!.height)

            if(sizeInfo != null){
                setMineLayoutParams(contentView, sizeInfo)

                // Any ".gif" after the first character, e.g. "a.gif" at index 1, loads the full
                // url; a string starting with ".gif" gives 0 and takes the thumbnail path.
                if(msgModel.content.lastIndexOf(".gif") > 0){
                    contentView.findViewById<RoundImageView>(R.id.iv_item_image)?.loadImage(msgModel.content)
                }else{
                    // Other images request a thumbnail at the computed display width and height.
                    OssMediaHelper.loadThumbnail(msgModel.content, sizeInfo.mWidth!!, sizeInfo.mHeight!!, contentView.findViewById<RoundImageView>(R.id.iv_item_image))
                }
            }else{
                // Without size info the views keep their current layout params, since
                // setMineLayoutParams ignores null, and the full url is loaded.
                loadMineDefault(msgModel.content, contentView.findViewById<RoundImageView>(R.id.iv_item_image))
            }

            // Every full bind stores the url under tag_msg_image, whichever load path ran.
            contentView.findViewById<RoundImageView>(R.id.iv_item_image)?.setTag(R.id.tag_msg_image, msgModel.content)

            setUploadStatus(contentView, msgModel)

        }else{
            bindContentViewWithPayload(contentView, msgModel, payloads)
        }
    }

    private fun loadMineDefault(url: String, imageView: ImageView){
        setMineLayoutParams(imageView, null)
        imageView.loadImage(url)
    }

    /**
     * Peer content ignores payloads and has no progress view, so each call is a full bind, and
     * sizing applies to the image view alone rather than the whole content view.
     */
    override fun bindPeerContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        val sizeInfo = if(msgModel.extra == null) null else SimpleIMManager.getInst().displayInfoHandler.getImageSizeInfo(msgModel.extra!!.width, msgModel.extra!!.height)


        if(sizeInfo != null) {
            setPeerLayoutParams(contentView.findViewById<RoundImageView>(R.id.iv_item_image), sizeInfo)

            if(msgModel.content.lastIndexOf(".gif") > 0){
                contentView.findViewById<RoundImageView>(R.id.iv_item_image)?.loadImage(msgModel.content)
            }else{
                OssMediaHelper.loadThumbnail(msgModel.content, sizeInfo.mWidth!!, sizeInfo.mHeight!!, contentView.findViewById<RoundImageView>(R.id.iv_item_image))
            }

        }else{
            loadPeerDefault(msgModel.content, contentView.findViewById<RoundImageView>(R.id.iv_item_image))
        }
        contentView.findViewById<RoundImageView>(R.id.iv_item_image)?.setTag(R.id.tag_msg_image, msgModel.content)
    }

    private fun loadPeerDefault(url: String, imageView: ImageView){
        setPeerLayoutParams(imageView, null)
        imageView.loadImage(url)
    }

    /**
     * Status 1 shows the progress view, 0 and 2 hide it, and any other status leaves its
     * visibility as it was.
     */
    fun setUploadStatus(itemView: View, msgModel: SimpleMsgModel) {
        when (msgModel.status) {
            1 -> {
                val pb = itemView.findViewById<ProgressLoadingView>(R.id.widget_item_progress)
                pb?.visibility = View.VISIBLE
            }
            0 -> {
                val pb = itemView.findViewById<ProgressLoadingView>(R.id.widget_item_progress)
                pb?.visibility = View.GONE
            }
            2 -> {
                val pb = itemView.findViewById<ProgressLoadingView>(R.id.widget_item_progress)
                pb?.visibility = View.GONE
            }
            else -> {
            }
        }
    }


    /**
     * Only PayloadInfo entries of type 1 are handled, and their value must be an Int or the cast
     * throws; all other payloads are ignored.
     */
    private fun bindContentViewWithPayload(itemView: View, msgModel: SimpleMsgModel, payloads: List<Any>?){
        payloads?.forEach {
            if(it is PayloadInfo) {
                when (it.mType) {
                    1 -> {
                        updateItemProgress(itemView, it.mValue as Int)
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the row has no progress view.
     */
    private fun updateItemProgress(itemView: View, progress: Int){
        val pb: ProgressLoadingView? = itemView.findViewById<ProgressLoadingView>(R.id.widget_item_progress)
        if(pb != null){
            pb.updateProgress(progress)
        }
    }

    /**
     * Applies one size to the container, the image and the progress view so the progress overlay
     * matches the image; a null displayInfo changes nothing.
     */
    private fun setMineLayoutParams(itemView: View, displayInfo: DisplayInfo?){
        if(displayInfo != null) {
            val width = displayInfo.mWidth!!
            var height = displayInfo.mHeight!!
            // For a long image the height is replaced by width times RadioCanUseReadModeByHeight,
            // truncated toward zero by toInt, so the shown height then depends only on the width.
            if (ImageUtil.canUseReadModeByHeight(width, height)) { //长图
                height = (width * ImageUtil.RadioCanUseReadModeByHeight).toInt()
            }

            itemView.layoutParams?.width = width
            itemView.layoutParams?.height = height

            itemView.findViewById<RoundImageView>(R.id.iv_item_image)?.layoutParams?.width = width
            itemView.findViewById<RoundImageView>(R.id.iv_item_image)?.layoutParams?.height = height
            itemView.findViewById<ProgressLoadingView>(R.id.widget_item_progress)?.layoutParams?.width = width
            itemView.findViewById<ProgressLoadingView>(R.id.widget_item_progress)?.layoutParams?.height = height
        }

    }

    /**
     * Only the passed view's own params change, with no long-image adjustment as on the
     * own-message side; a null displayInfo leaves them unchanged.
     */
    private fun setPeerLayoutParams(itemView: View, displayInfo: DisplayInfo?){
        val itemLp = itemView.layoutParams

        if (displayInfo != null) {
            itemLp?.width = displayInfo.mWidth!!
            itemLp?.height = displayInfo.mHeight!!
        }
    }

    /**
     * Returns 1, the same type as ImageMsgItemController.
     */
    override fun getMsgType(): Int {
        return 1
    }
}
