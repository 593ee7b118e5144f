/*
 * Shows story items in a RecyclerView, inflating a video or image card from each StoryInfo's
 * storyType and filling in media, author, like count and like icon. The caller's list is held as
 * mData and changed in place by refreshData, appendData and deleteOneData, each followed by the
 * matching notify call. A like update passes its value as a payload, so only the like views are
 * redrawn. Both the payload path and a tap on the like area go through changeGoodStatus, which
 * edits goodNum on the StoryInfo itself.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.drawLeft
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.ui.controller.ugc.UGCImageItemController
import com.lorvelix.bigbang.ui.controller.ugc.UGCVideoItemController
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.ugc.browse.model.StoryInfo
import com.lorvelix.bigbang.ui.ugc.browse.presenter.UGCBrowsePresenter
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.SystemTool

import org.jetbrains.anko.dip

class UGCListAdapter(
    var mContext:Context,
    var mStoryType: Int,
    var mData:MutableList<StoryInfo>,
    var mListener: ItemClickViewListener?) : RecyclerView.Adapter<UGCListAdapter.ContentHolder>(){


    companion object {
        const val GROUP_CONTENT_TYPE_VIDEO = 1000
        const val GROUP_CONTENT_TYPE_IMAGE = 1001
    }

    /**
     * Screen width minus three 10dp gaps, halved; at 1080px and 3x density: (1080 - 90) / 2 = 495.
     */
    var mWidth = (SystemTool.getScreenWidth(mContext) - 3 * mContext.dip(10)) / 2
    private val mImageItemController = UGCImageItemController()
    private val mVideoItemController = UGCVideoItemController()

    /**
     * 刷新数据
     */
    fun refreshData(data: List<StoryInfo>){
        // Clears and refills the same list object passed to the constructor, so the caller's list
        // changes too.
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 追加数据
     */
    fun appendData(data: List<StoryInfo>) {
        val oldCount = mData.size
        mData.addAll(data)
        // From empty a full refresh is used; otherwise, with 10 items and 5 appended, rows 10 to
        // 14 are reported inserted.
        if(oldCount == 0) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(oldCount, data.size)
        }
    }

    fun refreshGoodData(storyID:String?, isGood:Int){
        CommonLogger.d("My_Log  id = $storyID")
        // Only the first item with a matching storyId is used; a null storyID matches an item
        // whose storyId is null.
        val index = mData.indexOfFirst {
            it.storyId == storyID
        }
        if (index > -1) {
            // goodNum is not changed here; isGood travels as a payload and the payload bind
            // applies it through changeGoodStatus.
            notifyItemChanged(index, isGood)
        }
    }

    fun deleteOneData(storyID: String?) {
        val index = mData.indexOfFirst {
            it.storyId == storyID
        }
        if(index > -1) {
            // Removes only the first match; no item matching leaves the list and the view
            // untouched.
            mData.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    inner  class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentHolder {

        return when(viewType) {
            GROUP_CONTENT_TYPE_VIDEO -> ContentHolder(CommonViewUtils.newInstance(parent, R.layout.layout_group_item_video))
            GROUP_CONTENT_TYPE_IMAGE -> ContentHolder(CommonViewUtils.newInstance(parent, R.layout.layout_group_item_image))
            else -> ContentHolder(CommonViewUtils.newInstance(parent, R.layout.layout_group_item_video))
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        val info: StoryInfo = mData[position]

        // A storyType of "2" selects the video card; any other value, null included, selects the
        // image card.
        if (info.storyType == "2") {
            return GROUP_CONTENT_TYPE_VIDEO
        } else {
            return GROUP_CONTENT_TYPE_IMAGE
        }
    }

    override fun onBindViewHolder(holder: ContentHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only payloads[0] is read: an Int 1 likes, any other Int unlikes, and a non-Int
            // payload does nothing.
            if (mData.size == 0) {
                return
            }

            if (payloads[0] is Int) {
                if (payloads[0] == 1) { //点击赞逻辑
                    changeGoodStatus(holder.itemView, 1, mData[position])
                } else {
                    changeGoodStatus(holder.itemView, 0, mData[position])
                }
            }

        }
    }

    override fun onBindViewHolder(holder: ContentHolder, position: Int) {
        val itemView = holder.itemView
        val info: StoryInfo = mData[position]
        val arrRe = info.digest?.digestRes

        // Media is filled only when digestRes has entries; the controller gets the computed column
        // width for sizing.
        if(arrRe !=null && arrRe.isNotEmpty()) {
            // 根据类型填充UI
            when (getItemViewType(position)) {
                GROUP_CONTENT_TYPE_IMAGE -> mImageItemController.initImage(mContext,itemView, arrRe, mWidth)
                GROUP_CONTENT_TYPE_VIDEO -> mVideoItemController.initVideo(mContext, itemView, arrRe, mWidth)
            }
        }

        // Each lookup uses ?.let, so a view missing from either layout is skipped rather than
        // crashing.
        itemView.findViewById<TextView>(R.id.content_item_tv_name)?.let {
            it.text = info.account?.nickname
        }

        itemView.findViewById<RoundImageView>(R.id.content_item_iv_avatar)?.let {
            it.loadImage(info.account?.avatar)
        }

        itemView.findViewById<TextView>(R.id.content_item_tv_like)?.let {
            it.text = info.goodNum.toString()
        }

        // The icon comes from UGCBrowsePresenter state, not from goodNum, so count and icon can be
        // set independently.
        if (UGCBrowsePresenter.isGood(info.storyId)) {
            itemView.findViewById<TextView>(R.id.content_item_tv_like)?.let {
                it.drawLeft(R.mipmap.ic_like_red)
            }
        } else {
            itemView.findViewById<TextView>(R.id.content_item_tv_like)?.let {
                it.drawLeft(R.mipmap.ic_like_normal)
            }
        }

        // The listener captures the position and info of this bind; the card's click passes no
        // view, while the like area's click passes the tapped view.
        itemView.setOnTouchListener(object : OnClickEffectTouchListener(20) {
            override fun onTouchClick(view: View?) {
                mListener?.let {
                    it.onItemClick(position, info)
                }
            }

        })

        itemView.findViewById<LinearLayout>(R.id.content_item_ll_like)?.let {
            it.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(view: View?) {
                    mListener?.let {
                        it.onItemClick(position, info, view)
                    }
                    // isGood is read after the listener call, so anything the listener records
                    // first decides whether this tap likes or unlikes.
                    if (UGCBrowsePresenter.isGood(info.storyId)) { //已赞则取消，否则点赞
                        changeGoodStatus(holder.itemView, 0, info)
                    } else {
                        changeGoodStatus(holder.itemView, 1, info)
                    }
                }

            })
        }

    }

    /**
     * good == 1 adds one to goodNum and shows the red icon; any other value subtracts one and
     * shows the normal icon. Neither branch records the like in UGCBrowsePresenter.
     */
    fun  changeGoodStatus(itemView: View, good: Int, info: StoryInfo) {
        if (good == 1) {
            info.goodNum += 1
            itemView.findViewById<TextView>(R.id.content_item_tv_like)?.let {
                it.drawLeft(R.mipmap.ic_like_red)
            }
            itemView.findViewById<TextView>(R.id.content_item_tv_like)?.let {
                it.text = info.goodNum.toString()
            }
        } else {
            info.goodNum -= 1
            // Keeps the count non-negative: unliking at 0 gives -1, then resets to 0.
            if (info.goodNum < 0) {
                info.goodNum = 0
            }
            itemView.findViewById<TextView>(R.id.content_item_tv_like)?.let {
                it.drawLeft(R.mipmap.ic_like_normal)
            }
            itemView.findViewById<TextView>(R.id.content_item_tv_like)?.let {
                it.text = info.goodNum.toString()
            }
        }
    }



}
