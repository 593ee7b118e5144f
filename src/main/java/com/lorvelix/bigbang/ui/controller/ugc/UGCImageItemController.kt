/*
 * Lays out a story card of up to two digest pieces, text or image, inside a container whose height
 * it computes. initImage first sets mMargin and mWidth, which every helper reads, so it must run
 * before any of them. It then hides every slot, shows only those the chosen case needs, and clamps
 * the container height between width and twice width. A type of 0 is treated as text and any
 * positive type as media.
 */
package com.lorvelix.bigbang.ui.controller.ugc

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.loadGif
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.im.media.OssMediaHelper
import com.lorvelix.bigbang.ui.ugc.browse.model.StoryRes
import com.lorvelix.bigbang.ui.view.RoundImageView

import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

/**
 *  显示item 图片、文本
 */
class UGCImageItemController {

    lateinit var mContent: Context
    /**
     * Twelve dp in pixels, set in initImage and used as the spacing unit for both width and
     * height.
     */
    var mMargin: Int = 0
    /**
     * Drawable content width, which is the item width minus a margin on each side.
     */
    var mWidth: Int = 0

    fun initImage(content: Context, itemView: View, digest: List<StoryRes>, width: Int) {

        mContent = content
        // Must be set before getWidth, because getWidth subtracts twice this margin.
        mMargin = mContent.dip(12)
        mWidth = getWidth(width)


        var height: Int = 0

        val mContainer = itemView.findViewById<RelativeLayout>(R.id.content_item_image_container)
        val layoutParams = mContainer?.getLayoutParams()

        val mTCenter = itemView.findViewById<TextView>(R.id.content_item_tv_center)
        // Resets the centre text's margin and rules, so a centred layout left by an earlier call
        // does not carry over into the text-and-image cases.
        val lp = mTCenter?.getLayoutParams() as RelativeLayout.LayoutParams
        lp.topMargin = mMargin
        lp.removeRule(RelativeLayout.CENTER_VERTICAL)
        lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP)

        itemView.findViewById<TextView>(R.id.content_item_tv_center)?.setPadding(0, 0, 0,0)

        // Hides all image, text and icon slots, so the branches below only need to turn on what
        // they show.
        itemView.findViewById<RoundImageView>(R.id.content_item_iv_image_top)?.visibility = View.GONE
        itemView.findViewById<TextView>(R.id.content_item_tv_center)?.visibility = View.GONE
        itemView.findViewById<RoundImageView>(R.id.content_item_iv_image_bottom)?.visibility = View.GONE

        itemView.findViewById<ImageView>(R.id.content_item_iv_icon_top)?.visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.content_item_iv_icon_bottom)?.visibility = View.GONE

        when {
            digest.size > 1 -> {

                val re1 = digest[0]
                val re2 = digest[1]

                // Text first, then media, so the text sits in the centre slot and the image goes
                // to the bottom slot.
                if (re1.type == 0 && re2.type > 0) {

                    // For example, a width of 360 gives an mWidth of 288 at a 36 px margin, so a
                    // ratio of 0.5 adds 144 to the text height plus 72.
                    height = mMargin * 2 + getTextHeight(itemView.findViewById<TextView>(R.id.content_item_tv_center),
                            re1.content) + getImageHeight(re2.ratio)
                    showText(itemView.findViewById<TextView>(R.id.content_item_tv_center), re1.content)
                    showImage(itemView.findViewById<RoundImageView>(R.id.content_item_iv_image_bottom),
                            itemView.findViewById<ImageView>(R.id.content_item_iv_icon_bottom),
                            re2.content, mWidth, getImageHeight(re2.ratio))

                } else if (re1.type > 0 && re2.type == 0) {

                    height = mMargin * 2 + getTextHeight(itemView.findViewById<TextView>(R.id.content_item_tv_center),
                            re2.content) + getImageHeight(re1.ratio)
                    showImage(itemView.findViewById<RoundImageView>(R.id.content_item_iv_image_top),
                            itemView.findViewById<ImageView>(R.id.content_item_iv_icon_top),
                            re1.content, mWidth, getImageHeight(re1.ratio))
                    showText(itemView.findViewById<TextView>(R.id.content_item_tv_center), re2.content)

                } else if (re1.type > 0 && re2.type > 0) {

                    // Two media pieces use the top and bottom slots, and each is scaled by its own
                    // ratio.
                    height = mMargin * 2 + getImageHeight(re1.ratio) + getImageHeight(re2.ratio)
                    showImage(itemView.findViewById<RoundImageView>(R.id.content_item_iv_image_top),
                            itemView.findViewById<ImageView>(R.id.content_item_iv_icon_top),
                            re1.content, mWidth, getImageHeight(re1.ratio))
                    showImage(itemView.findViewById<RoundImageView>(R.id.content_item_iv_image_bottom),
                            itemView.findViewById<ImageView>(R.id.content_item_iv_icon_bottom),
                            re2.content, mWidth, getImageHeight(re2.ratio))

                } else {
                    // Covers two text pieces and any type pair not matched above, such as a
                    // negative type. The two texts are joined by a newline, centred vertically and
                    // shown in a square card.
                    height = width

                    showText(itemView.findViewById<TextView>(R.id.content_item_tv_center),
                            re1.content + "\n" + re2.content)
                    lp.topMargin = 0
                    lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                    lp.addRule(RelativeLayout.CENTER_VERTICAL)
                    itemView.findViewById<TextView>(R.id.content_item_tv_center)?.setPadding(0, 0, 0,itemView.context.dip(30))
                }

            }
            digest.size == 1 -> {
                val re1 = digest[0]
                if (re1.type == 0) {
                    height = width
                    showText(itemView.findViewById<TextView>(R.id.content_item_tv_center),
                            re1.content)
                    lp.topMargin = 0
                    lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                    lp.addRule(RelativeLayout.CENTER_VERTICAL)
                    itemView.findViewById<TextView>(R.id.content_item_tv_center)?.setPadding(0,0, 0,itemView.context.dip(30))

                } else {
                    // A lone image gets only one margin, unlike the two-piece cases.
                    height = mMargin + getImageHeight(re1.ratio)
                    showImage(itemView.findViewById<RoundImageView>(R.id.content_item_iv_image_top),
                            itemView.findViewById<ImageView>(R.id.content_item_iv_icon_top),
                            re1.content, mWidth, getImageHeight(re1.ratio))
                }
            }
            else -> {
                // An empty digest still gets a square container, with every slot left hidden.
                height = width
            }
        }
        // A height below width becomes width, and a larger one is capped at 2 × width, so 900 at a
        // width of 360 becomes 720.
        if (height < width) {
            layoutParams?.height = width
        } else {
            layoutParams?.height = Math.min(width * 2, height)
        }

    }

    private fun showImage(image: ImageView?, icon: ImageView?, content: String, width: Int, heigth: Int) {
        image?.visibility = View.VISIBLE
        // For mp4 the cover is the frame at 1000 ms, and the icon is hidden. The icon is shown for
        // gif and for all other content.
        if(content.endsWith("mp4")) {
            icon?.visibility = View.GONE
            image?.loadImage(OssMediaHelper.getVideoCoverUrl(content, 1 * 1000L, width, heigth), width, heigth)
        }else if(content.endsWith("gif")){
            icon?.visibility = View.VISIBLE
            image?.loadGif(content, width, heigth)
        }else {
            icon?.visibility = View.VISIBLE
            image?.loadImage(content, width, heigth)
        }

    }

    private fun showText(textView: TextView?, content: String) {
        textView?.visibility = View.VISIBLE
        // Trimming drops leading and trailing blank lines, including those around the joined text
        // pieces.
        textView?.text = content.trim()
    }

    private fun getImageHeight(ratio: Float): Int {
        // Truncates toward zero, so a ratio of 0.75 at an mWidth of 288 gives 216.
        return (mWidth * ratio).toInt()
    }

    /**
     * 获取文字高度
     */
    private fun getTextHeight(textView:TextView, content: String): Int {

        // Empty text takes no height, so the first two-piece cases fall back to image height plus
        // margins.
        if (TextUtils.isEmpty(content)) {
            return 0
        }

        //测量
        val line = textView.paint.measureText(content).toInt().div((getWidth(mWidth))) + 1
        val space = (line- 1) * mContent.dip(3)

        // Each line counts as 11 sp, and each gap between lines adds 3 dp.
        return   line * mContent.sp(11) + space
    }

    fun getWidth(width: Int):Int{
        // Assumes mMargin has already been set. Before that it returns width unchanged.
        return  width - mMargin * 2
    }

}
