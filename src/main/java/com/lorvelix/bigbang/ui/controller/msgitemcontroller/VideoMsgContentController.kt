/*
 * Binds a video chat message into its list item view, for both the own and the peer side, and can
 * play the video inline through a shared player helper. A full bind sizes the item from the
 * message's stored width and height, shows the cover and play icons, loads a cover image and fills
 * the duration label; the own side also reflects upload status. When the bind carries payloads,
 * only the payload entries are applied. The player is fetched on first playback and released in
 * onDestroy.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.solroro.com.exo.IStateListener
import com.lorvelix.base.GlideApp
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.media.OssMediaHelper
import com.lorvelix.bigbang.im.model.DisplayInfo
import com.lorvelix.bigbang.third.exo.ExoPlayHelper
import com.lorvelix.bigbang.ui.model.PayloadInfo
import com.lorvelix.bigbang.utils.CommonUtil

class VideoMsgContentController : BaseMsgContentController() {

    /**
     * Null until getVideoPlayer first runs; released in onDestroy.
     */
    private var mVideoPlayer: ExoPlayHelper? = null

    companion object {
        const val WITH_LINE = 0
    }

    override fun getMsgType(): Int {
        return 2
    }

    override fun bindMineContentView(contentView: View, message: SimpleMsgModel, payloads: List<Any>?) {
        // Set on every bind, including payload-only ones, so the tag always holds the current
        // message's content.
        contentView.setTag(R.id.tag_msg_video, message.content)
        // A null or empty payload list means a full bind; otherwise layout, cover and duration
        // keep their earlier state and only payload updates apply.
        if (payloads == null || payloads.isEmpty()) {
            var size : DisplayInfo? = null
            if(message.extra != null) {
                // Size stays null without extra, and setLayoutParams then leaves the existing
                // layout untouched.
                size = SimpleIMManager.getInst().displayInfoHandler.getImageSizeInfo(message.extra.width, message.extra.height)
            }
            setLayoutParams(contentView,size)
            contentView.findViewById<ImageView>(R.id.iv_cover)?.visibility=View.VISIBLE
            contentView.findViewById<ImageView>(R.id.iv_play)?.visibility=View.VISIBLE
            // Remote content gets its cover from OssMediaHelper at the display size; local content
            // is mapped to a local path and loaded by Glide with no size.
            if(CommonUtil.isNetUrl(message.content)){
                OssMediaHelper.loadVideoCover(contentView.context,message.content,1000,size?.mWidth,size?.mHeight,contentView.findViewById(R.id.iv_cover))
            }else {
                GlideApp.with(contentView.context).load(OssMediaHelper.getVideoPathLocal(message.content)).into(contentView.findViewById(R.id.iv_cover))
            }

            setDuration(contentView,message)
            setUploadStatus(contentView, message)
        } else {
            bindContentViewWithPayload(contentView, message, payloads)
        }
    }

    private fun setDuration(contentView: View, message: SimpleMsgModel) {
        if(message.extra != null) {
            val duration = message.extra.duration
            // Without extra the label is hidden, not left holding older text.
            contentView.findViewById<TextView>(R.id.tv_duration)!!.visibility=View.VISIBLE
            contentView.findViewById<TextView>(R.id.tv_duration)!!.text=CommonUtil.getFormatMMSS(duration)
        }else{
            contentView.findViewById<TextView>(R.id.tv_duration)!!.visibility=View.GONE
        }
    }

    private fun prepareToPlay(contentView: View, videoPath: String) {
        // The previous playback is stopped only when the helper reports it active; the new path
        // then plays through the same cached helper.
        val lastPlayer = this.mVideoPlayer
        if (lastPlayer?.isActive == true) {
            lastPlayer.stop()
        }
        val videoPlayer = getVideoPlayer()
        videoPlayer?.play(videoPath, object : IStateListener {
            override fun onPause() {
            }

            // Once playback starts, cover, play icon and progress text are all hidden.
            override fun onStart() {
                contentView.findViewById<ImageView>(R.id.iv_cover)?.visibility=View.GONE
                contentView.findViewById<ImageView>(R.id.iv_play)?.visibility=View.GONE
                contentView.findViewById<TextView>(R.id.tv_item_progress)?.visibility=View.GONE
            }

            override fun onBuffering() {
                // While buffering, the cover and progress text show but the play icon stays
                // hidden.
                contentView.findViewById<ImageView>(R.id.iv_cover)?.visibility=View.VISIBLE
                contentView.findViewById<ImageView>(R.id.iv_play)?.visibility=View.GONE
                contentView.findViewById<TextView>(R.id.tv_item_progress)?.visibility=View.VISIBLE

            }

            override fun onEnd() {
                // End and idle both restore the cover and play icon; the progress text keeps
                // whatever visibility it had.
                contentView.findViewById<ImageView>(R.id.iv_cover)?.visibility=View.VISIBLE
                contentView.findViewById<ImageView>(R.id.iv_play)?.visibility=View.VISIBLE
            }

            override fun onIdle() {
                contentView.findViewById<ImageView>(R.id.iv_cover)?.visibility=View.VISIBLE
                contentView.findViewById<ImageView>(R.id.iv_play)?.visibility=View.VISIBLE
            }
        })
    }


    private fun getVideoPlayer(): ExoPlayHelper? {
        // Fetched once from getInstance; later calls return the cached value.
        if (this.mVideoPlayer == null) {
            this.mVideoPlayer = ExoPlayHelper.getInstance()
        }
        return mVideoPlayer
    }

    override fun bindPeerContentView(contentView: View, message: SimpleMsgModel, payloads: List<Any>?) {
        contentView.setTag(R.id.tag_msg_video, message.content)
        // Peer binds ignore payloads, always do a full bind, always use the remote cover loader
        // and never touch upload status.
        val size = if (message.extra != null) SimpleIMManager.getInst().displayInfoHandler.getImageSizeInfo(message.extra.width, message.extra.height) else null
        setLayoutParams(contentView,size)
        contentView.findViewById<ImageView>(R.id.iv_cover)?.visibility=View.VISIBLE
        contentView.findViewById<ImageView>(R.id.iv_play)?.visibility=View.VISIBLE
        OssMediaHelper.loadVideoCover(contentView.context,message.content,1000,size?.mWidth,size?.mHeight,contentView.findViewById(R.id.iv_cover))
        setDuration(contentView,message)
    }

    fun setUploadStatus(itemView: View, message: SimpleMsgModel) {
        // Status 1 shows the progress text, 0 and 2 hide it, and any other status leaves its
        // visibility unchanged.
        when (message.status) {
            0 -> itemView.findViewById<TextView>(R.id.tv_item_progress)?.visibility=View.GONE
            1 -> itemView.findViewById<TextView>(R.id.tv_item_progress)?.visibility=View.VISIBLE
            2 -> itemView.findViewById<TextView>(R.id.tv_item_progress)?.visibility=View.GONE
        }
    }

    fun bindContentViewWithPayload(itemView: View, message: SimpleMsgModel, payloads: List<Any>) {
        // Only PayloadInfo entries of type 1 are used, their mValue cast to Int as a progress
        // value; every other entry is skipped.
        for (small in payloads) {
            if (small is PayloadInfo && small.mType == 1) {
                updateItemProgress(itemView, small.mValue as Int)
            }
        }
    }

    private fun setLayoutParams(view: View, displayInfo: DisplayInfo?){
        if (displayInfo != null) {
            // When displayInfo is present both dimensions must be non-null, or these assertions
            // throw.
            val width = displayInfo.mWidth!!
            val height = displayInfo.mHeight!!
            // The same width and height go to the root view, the cover and the progress text, so
            // all three match the computed size.
            view.layoutParams?.width = width
            view.layoutParams?.height = height
            view.findViewById<ImageView>(R.id.iv_cover)?.layoutParams?.width = width
            view.findViewById<ImageView>(R.id.iv_cover)?.layoutParams?.height = height
            view.findViewById<TextView>(R.id.tv_item_progress)?.layoutParams?.width = width
            view.findViewById<TextView>(R.id.tv_item_progress)?.layoutParams?.height = height
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases only a player that was fetched; the field itself stays set afterwards.
        if (mVideoPlayer != null) {
            mVideoPlayer?.release()
        }

    }

    private fun updateItemProgress(itemView: View, progress: Int) {
    }

}
