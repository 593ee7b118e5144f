/*
 * Sizes a video card's cover image and its container from the first resource's ratio. Tall covers
 * get a container capped at twice the width, and short covers are centred vertically.
 */
package com.lorvelix.bigbang.ui.controller.ugc

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.im.media.OssMediaHelper
import com.lorvelix.bigbang.ui.ugc.browse.model.StoryRes

import org.jetbrains.anko.dip

class UGCVideoItemController {

    /**
     * Reads only digest[0], so the list must not be empty. The ratio is treated as height over
     * width.
     */
    fun initVideo(content: Context, itemView: View, digest: MutableList<StoryRes>, width: Int) {
        val layoutParams = itemView.findViewById<RelativeLayout>(R.id.content_item_video_container)?.layoutParams
        val ratio = digest[0].ratio
        val showHeight = (width * ratio).toInt()
        val url = OssMediaHelper.getVideoCoverUrl(digest[0].content, 1000, width, showHeight)
        // With width 300, ratio 1.5 gives a 450 cover in a 450 container. Ratio 3 gives a 900
        // cover in a 600 container. Ratio 0.5 gives a 150 cover in a 300 container.
        val containerHeight = if(showHeight > width) Math.min(width * 2, showHeight) else width
        itemView.findViewById<ImageView>(R.id.content_item_iv_video)?.layoutParams?.width = width
        itemView.findViewById<ImageView>(R.id.content_item_iv_video)?.layoutParams?.height = showHeight
        itemView.findViewById<ImageView>(R.id.content_item_iv_video)?.loadImage(url, width, showHeight)
        val coverParams = itemView.findViewById<ImageView>(R.id.content_item_iv_video)?.layoutParams as RelativeLayout.LayoutParams
        // At density 1, the 150 cover in a 300 container passes this test and gets (300-150-33)/2
        // = 58. Otherwise the margin is reset to 0, which clears any offset set earlier on the
        // same view.
        if(showHeight < containerHeight - itemView.context.dip(30)) {
            coverParams.topMargin = (containerHeight - showHeight - itemView.context.dip(33)) / 2
        } else {
            coverParams.topMargin = 0
        }
        layoutParams?.height = containerHeight
    }
}
