/*
 * Shows a list of StoryRes items in a RecyclerView as text, image or video rows, picking the
 * layout from each item's type and treating unknown types as text. Image rows are sized through
 * measureWh and then load their content string as a GIF or a plain image. Each video row is sized
 * by setVideoWH and gets an ExoPlayHelper, but its content is only loaded on the first tap of the
 * pause icon. The player and playerLoad maps share the adapter position as their key, so initVideo
 * must run before videoControl's tap handler for there to be a helper to start. Tapping an image
 * or video row sends an "event_full" event carrying the item.
 */
package com.lorvelix.bigbang.ui.ugc.browse.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.third.exo.ExoPlayHelper
import com.lorvelix.bigbang.ui.ugc.browse.extension.dp2px
import com.lorvelix.bigbang.ui.ugc.browse.extension.gone
import com.lorvelix.bigbang.ui.ugc.browse.extension.measureWh
import com.lorvelix.bigbang.ui.ugc.browse.extension.playVideo
import com.lorvelix.bigbang.ui.ugc.browse.extension.send
import com.lorvelix.bigbang.ui.ugc.browse.extension.setCover
import com.lorvelix.bigbang.ui.ugc.browse.extension.setGif
import com.lorvelix.bigbang.ui.ugc.browse.extension.setUrl
import com.lorvelix.bigbang.ui.ugc.browse.extension.visible
import com.lorvelix.bigbang.ui.ugc.browse.model.StoryRes
import com.lorvelix.utils.SystemTool
import com.google.android.exoplayer2.ui.PlayerView

class MixAdapter(private val context: Context) :
    RecyclerView.Adapter<MixAdapter.ViewHolder>() {

    companion object {
        const val TYPE_TEXT = 0
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
    }

    /**
     * Replaced as a whole by bindData; positions used by every other method index into this list.
     */
    private var data = listOf<StoryRes>()
    /**
     * Maps each bound video position to its helper; entries are added in initVideo and never
     * removed here.
     */
    private var player = hashMapOf<Int, ExoPlayHelper?>()
    /**
     * True once a position's content has been handed to playVideo, so later taps on the pause icon
     * resume instead of loading again.
     */
    private var playerLoad = hashMapOf<Int, Boolean?>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The else branch covers view types other than the three constants and reuses the text
        // layout.
        return when (viewType) {
            TYPE_IMAGE -> ViewHolder(CommonViewUtils.newInstance(parent, R.layout.ugc_mix_image))
            TYPE_VIDEO -> ViewHolder(CommonViewUtils.newInstance(parent, R.layout.ugc_mix_video))
            TYPE_TEXT -> ViewHolder(CommonViewUtils.newInstance(parent, R.layout.ugc_mix_text))
            else -> ViewHolder(CommonViewUtils.newInstance(parent, R.layout.ugc_mix_text))
        }
    }

    override fun getItemCount() = data.size

    override fun getItemViewType(position: Int): Int {
        val itemData = data[position]
        // Any type value other than image or video, including unexpected ones, falls back to a
        // text row.
        return when (itemData.type) {
            TYPE_IMAGE -> TYPE_IMAGE
            TYPE_VIDEO -> TYPE_VIDEO
            else -> TYPE_TEXT
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        val itemData = data[pos]
        val itemView = holder.itemView
        when (getItemViewType(pos)) {
            TYPE_IMAGE -> {
                val view = itemView.findViewById<ImageView>(R.id.iv_mix_image)
                // Layout params are set from the measured size before the image loads, so the view
                // already has its final size when loading starts.
                view?.measureWh(itemData) { width, height ->
                    val params = view.layoutParams
                    params.width = width
                    params.height = height
                    view.layoutParams = params

                    val content = itemData.content
                    // The GIF check is a case-sensitive suffix test. A null content counts as not
                    // a GIF and loads nothing.
                    val isGif = content?.endsWith(".gif") ?: false
                    if (isGif) {
                        if (content != null) {
                            content.setGif(view)
                        }
                    } else {
                        if (content != null) {
                            content.setUrl(view)
                        }
                    }
                }

                view.setOnClickListener {
                    send("event_full", itemData)
                }
            }

            TYPE_TEXT -> {
                val view = itemView.findViewById<TextView>(R.id.tv_mix_text)
                // A null content leaves the TextView empty.
                view.text = itemData.content
            }
            TYPE_VIDEO -> {
                initVideo(itemView, itemData, pos)
                videoControl(itemView, itemData, pos)
            }
        }
    }

    private fun initVideo(itemView: View, itemData: StoryRes, pos: Int) {
        setVideoWH(itemView, itemData)
        val pvVideo = itemView.findViewById<PlayerView>(R.id.pv_video)
        val cover = itemView.findViewById<ImageView>(R.id.iv_cover)
        // Binding a position again frees the helper stored for it before the new one takes the view.
        player[pos]?.release()
        val helper = ExoPlayHelper().apply {
            setPlayerView(pvVideo)
        }
        // Players are keyed by adapter position.
        player[pos] = helper
        // Reset to false on every bind, so the next tap after a rebind loads the content again
        // through the new helper.
        playerLoad[pos] = false
        pvVideo?.controllerShowTimeoutMs = Integer.MAX_VALUE
        // The controller is turned off and looping is disabled only when content is non-null.
        itemData.content?.apply {
            setCover(cover)
            pvVideo?.useController = false
            helper.setLoop(false)
        }
    }

    /**
     * 控制播放
     */
    private fun videoControl(itemView: View, itemData: StoryRes, pos: Int) {
        val pauseStop = itemView.findViewById<ImageView>(R.id.iv_pause)
        pauseStop.setOnClickListener {
            // Every other stored helper is paused before this position plays.
            player.forEach {
                if (it.key != pos)
                    it.value?.pause()
            }
            if (playerLoad[pos] == true) {
                player[pos]?.start()
            } else {
                // With null content nothing happens and playerLoad stays false.
                itemData.content?.apply {
                    // Marked before playVideo so that a second tap resumes through start() instead
                    // of loading again.
                    playerLoad[pos] = true
                    player[pos]?.playVideo(
                        this,
                        {
                            pauseStop.gone()
                            itemView.findViewById<ImageView>(R.id.iv_cover).gone()
                            itemView.findViewById<ProgressBar>(R.id.progress_view).gone()
                        },
                        {
                            pauseStop.visible()
                            itemView.findViewById<ImageView>(R.id.iv_cover).visible()
                            itemView.findViewById<ProgressBar>(R.id.progress_view).gone()
                        },
                        {
                            pauseStop.gone()
                            itemView.findViewById<ImageView>(R.id.iv_cover).visible()
                            itemView.findViewById<ProgressBar>(R.id.progress_view).visible()
                        },
                        {
                            pauseStop.visible()
                            itemView.findViewById<ImageView>(R.id.iv_cover).visible()
                            itemView.findViewById<ProgressBar>(R.id.progress_view).gone()
                        },
                        {
                            itemView.findViewById<ImageView>(R.id.iv_cover).visible()
                            pauseStop.visible()
                            itemView.findViewById<ProgressBar>(R.id.progress_view).gone()
                        }
                    )
                }
            }
        }

        /**
         * 点击条目发送全屏事件
         */
        itemView.setOnClickListener {
            send("event_full", itemData)
        }
    }

    /**
     * 设置宽高
     * 获取当前设备的实际宽度，当前item的宽度 =  设备宽度 - 24dp
     * 若高度大于 最大高度，则以最大高度作为基数，宽度小于设备宽度
     * 若高度小于最大高度，则以item宽度作为基数，高度小于最大高度
     */
    private fun setVideoWH(itemView: View, itemData: StoryRes) {
        val pvVideo = itemView.findViewById<PlayerView>(R.id.pv_video)
        val cover = itemView.findViewById<ImageView>(R.id.iv_cover)
        val itemMaxWidth = SystemTool.getScreenWidth() - pvVideo.dp2px(24)
        val height: Int
        val width: Int
        // The ratio is height over width. If dp2px(24) is 72 and dp2px(258) is 774 on a 1080 px
        // screen, itemMaxWidth is 1008. A ratio of 1.0 gives 1008 > 774, so the height is 774 and
        // the width is 774. A ratio of 0.5 gives 504, so the height is 504 and the width is 1008.
        // A ratio of 0 gives a height of 0 at full width.
        if (itemData.ratio * itemMaxWidth > pvVideo.dp2px(258)) {
            height = pvVideo.dp2px(258)
            width = (height / itemData.ratio.toFloat()).toInt()
        } else {
            height = (itemMaxWidth * itemData.ratio.toFloat()).toInt()
            width = itemMaxWidth.toInt()
        }
        pvVideo.layoutParams = pvVideo.layoutParams.apply {
            this.width = width
            this.height = height
        }
        cover.layoutParams = cover.layoutParams.apply {
            this.width = width
            this.height = height
        }
        // The row keeps the full itemMaxWidth even when the player and cover are narrower.
        itemView.layoutParams = itemView.layoutParams.apply {
            this.width = itemMaxWidth
            this.height = height
        }
    }

    /**
     * 绑定数据
     */
    fun bindData(fromData: List<StoryRes>?) {
        // A null list keeps the current data.
        if (fromData != null) {
            data = fromData
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
