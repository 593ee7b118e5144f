/*
 * Feeds a two-column staggered RecyclerView with a group page: one full-width expandable header at
 * position 0, then rows whose layout depends only on their position. getItemViewType picks the
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder calls
 * getItemViewType again to decide how to fill that view, so both paths must agree on the same
 * mapping. The column width mWidth is computed once at construction and sizes every video tile.
 * Only video and image rows read data, and they use the row position directly as the index into
 * it.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.drawLeft
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.bigbang.ui.view.expandable.ExpandableTextView
import com.lorvelix.utils.SystemTool

import org.jetbrains.anko.dip

/**
 * 群自定义页面内容
 */
class GroupSpaceAdapter(mContext: Context, data: MutableList<String>) :
    RecyclerView.Adapter<GroupSpaceAdapter.ContentHolder>() {

    var mContext: Context = mContext
    /**
     * The header row counts toward data.size but never reads data[0]. Video and image rows index
     * this list by adapter position.
     */
    var data: MutableList<String> = data
    val TAG = "IMLogic#" + javaClass.simpleName
    var mWidth: Int = 0

    companion object {
        //video
        const val GROUP_CONTENT_TYPE_VIDEO = 1000
        //image
        const val GROUP_CONTENT_TYPE_IMAGE = 1001
        //txt
        const val GROUP_CONTENT_TYPE_TXT = 1002
        //头部
        const val GROUP_CONTENT_TYPE_HEADER = 999
    }

    init {
        // Subtracts three 7dp gaps from the screen width and halves the rest for two columns.
        // Example: a 1080px screen at density 3 gives dip(7) = 21, so (1080 - 63) / 2 = 508 after
        // integer division.
        mWidth = (SystemTool.getScreenWidth(this.mContext) - 3 * this.mContext.dip(7)) / 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupSpaceAdapter.ContentHolder {
        // The holder class is the same for every type; only the inflated layout differs. Any
        // unknown type falls back to the video layout.
        when (viewType) {
            GROUP_CONTENT_TYPE_HEADER -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_expand_text_item)
                return ContentHolder(view)
            }
            GROUP_CONTENT_TYPE_VIDEO -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_group_item_video)
                return ContentHolder(view)
            }
            GROUP_CONTENT_TYPE_IMAGE -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_group_item_image)
                return ContentHolder(view)
            }
            GROUP_CONTENT_TYPE_TXT -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_group_item_txt)
                return ContentHolder(view)
            }
            else -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_group_item_video)
                return ContentHolder(view)
            }
        }
    }

    inner class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * 用取余模拟不同的布局样式
     */
    override fun getItemViewType(position: Int): Int {
        // Trace: 0 is the header, 4 is video, 5 is image and 6 is text. Position 7 leaves
        // remainder 3, which no branch matches, so it drops to the final video return.
        if (position == 0) {
            return GROUP_CONTENT_TYPE_HEADER
        } else {
            val i = position % 4
            when (i) {
                0 -> {
                    return GROUP_CONTENT_TYPE_VIDEO
                }
                1 -> {
                    return GROUP_CONTENT_TYPE_IMAGE
                }
                2 -> {
                    return GROUP_CONTENT_TYPE_TXT
                }
            }
        }
        return GROUP_CONTENT_TYPE_VIDEO
    }

    override fun onBindViewHolder(holder: ContentHolder, position: Int) {
        holder?.let {
            it.itemView?.let { cv ->
                when (getItemViewType(position)) {
                    GROUP_CONTENT_TYPE_VIDEO -> {
                        var height: Int
                        // Varies tile height by position % 3 to give the staggered look. Position
                        // 4 gives mWidth + 70, position 8 gives + 100 and position 12 gives + 40.
                        when (position % 3) {
                            0 -> {
                                height = mWidth + 40
                            }
                            1 -> {
                                height = mWidth + 70
                            }
                            else -> {
                                height = mWidth + 100
                            }
                        }
                        // Width and height are written into the view's existing layout params, and
                        // the same pair is passed to loadImage, so the request matches the tile
                        // size. If the view has no params, no size is set.
                        cv.findViewById<ImageView?>(R.id.content_item_iv_video)?.apply {
                            layoutParams?.apply {
                                layoutParams.width = mWidth
                            }
                        }
                        cv.findViewById<ImageView?>(R.id.content_item_iv_video)?.apply {
                            layoutParams?.apply {
                                layoutParams.height = height
                            }
                        }
                        cv.findViewById<ImageView?>(R.id.content_item_iv_video)?.apply {
                            loadImage(data[position], mWidth, height)
                        }
                    }
                    GROUP_CONTENT_TYPE_IMAGE -> {
                        cv.findViewById<RoundImageView?>(R.id.content_item_iv_image_top)?.apply {
                            loadImage(data[position])
                        }
                    }
                    GROUP_CONTENT_TYPE_TXT -> {
                        // Among text rows (2, 6, 10, 14, ...), those divisible by 3 get the short
                        // sample and the rest the long one. So 6 is short, while 2 and 10 are
                        // long.
                        if (position % 3 == 0) {
                            cv.findViewById<TextView?>(R.id.content_item_tv_txt)?.apply {
                                text = "随着文学概念的演变和文学体裁的发展"
                            }
                        } else {
                            cv.findViewById<TextView?>(R.id.content_item_tv_txt)?.apply {
                                text = "随着文学概念的演变和文学体裁的发展，美国队长和钢铁侠一起去西天取经，路过撒哈拉沙漠，大漠孤烟直，长河落日圆，随着文学概念的演变和文学体裁的发展，美国队长和钢铁侠一起去西天取经，路过撒哈拉沙漠，大漠孤烟直，长河落日圆 ，随着文学概念的演变和文学体裁的发展，美国队长和钢铁侠一起去西天取经，路过撒哈拉沙漠，大漠孤烟直，长河落日圆"
                            }
                        }

                    }
                    GROUP_CONTENT_TYPE_HEADER -> {
                        // Making the header full-span stretches it across both columns. The type
                        // check leaves the header untouched under any other layout manager.
                        if (cv.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                            val lp = cv.layoutParams as StaggeredGridLayoutManager.LayoutParams?
                            lp?.isFullSpan = true
                        }
                        val tv = cv.findViewById<ExpandableTextView?>(R.id.widget_expand_content)
                        tv?.apply {
                            setContent("世奇每年都能带给我惊喜。不得不说导演很有才华，奇思妙想地在影片中施下魔法，让主人公拥有想要的," +
                                    "世奇每年都能带给我惊喜。不得不说导演很有才华，奇思妙想地在影片中施下魔法，让主人公拥有想要的...")
                        }
                    }
                    else -> {
                    }
                }
                // Runs for every row type, so any layout containing this id gets the like icon
                // drawn on its left.
                cv.findViewById<TextView?>(R.id.content_item_tv_like)?.apply {
                    drawLeft(R.mipmap.ic_like_red)
                }
            }

        }
    }
}
