/*
 * Binds a grid of picker items (plain images, GIFs, videos and "normal" placeholders) and tracks
 * which ones the user has selected. The selection lives in mSelectImages, an ordered list capped
 * by mMaxCount. Above one, the overlay shows each item's position in that list; at exactly one it
 * shows a check mark; at zero or below nothing can be selected. Each accepted click updates the
 * list and calls notifyItemRangeChanged over every item with a "change" payload. That payload
 * lands in the payload onBindViewHolder, so only the overlays are redrawn and the thumbnails stay
 * loaded.
 */
package com.lorvelix.bigbang.common.imageselector.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.loadGif
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.common.extension.loadVideo
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.utils.CommonUtil
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.utils.SystemTool
import kotlinx.android.synthetic.main.layout_image_item_picker.view.*
import java.util.ArrayList

class ImageAdapter() : androidx.recyclerview.widget.RecyclerView.Adapter<ImageAdapter.ImageHolder>() {

    var mListener: ItemClickViewListener? = null
    var mImageSize = 120
    var mContext: Context? = null

    var mMaxCount: Int = 1

    var mData: MutableList<ImageInfo> = ArrayList()

    var mSelectImages: MutableList<ImageInfo> = ArrayList()

    /**
     * Badge icons indexed by selection order, so the first selected item shows the first entry;
     * the array holds nine icons.
     */
    var mNumber = arrayOf(R.mipmap.ic_select_1, R.mipmap.ic_select_2, R.mipmap.ic_select_3
            , R.mipmap.ic_select_4, R.mipmap.ic_select_5, R.mipmap.ic_select_6, R.mipmap.ic_select_7
            , R.mipmap.ic_select_8, R.mipmap.ic_select_9)

    /**
     * Thumbnails are requested at a quarter of the screen width, e.g. 270px on a 1080px screen.
     * The no-arg constructor keeps 120.
     */
    constructor(context: Context?, maxCount: Int, data: MutableList<ImageInfo>) : this() {
        mContext = context
        mMaxCount = maxCount
        mData = data
        mImageSize = SystemTool.getScreenWidth(mContext)/4
    }

    /**
     * 刷新数据
     */
    fun refreshData(data: List<ImageInfo>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 设置选中图片数据
     */
    fun setSelectData(data: MutableList<ImageInfo>) {
        // Keeps the given list itself rather than a copy. Later clicks change the caller's list,
        // and getSelectData returns that same object.
        mSelectImages = data
        notifyDataSetChanged()
    }

    /**
     * 获取选中图片数据
     */
    fun getSelectData(): List<ImageInfo> {
        return mSelectImages
    }

    /**
     * 设置点击事件
     */
    fun setItemListener(listener: ItemClickViewListener?) {
        this.mListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val view = CommonViewUtils.newInstance(parent, R.layout.layout_image_item_picker)
        return ImageHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {

        val itemview = holder.itemView
        val info: ImageInfo = mData[position]

        // Placeholder items get only a background drawable and return before the overlay and click
        // handler are set.
        if (info.type == "normal") {
            itemview.picker_iv_image?.setImageResource(R.drawable.shape_default_bg)
            return
        }

        when (info.type) {

            "video" -> {
                itemview.picker_tv_duration?.visibility = View.VISIBLE
                itemview.picker_tv_duration?.text = CommonUtil.getFormatMMSS(info.duration)
                itemview.picker_iv_image?.loadVideo(info.videoPath)
            }

            "gif" -> {
                itemview.picker_tv_duration?.visibility = View.VISIBLE
                itemview.picker_tv_duration?.text = "GIF"
                itemview.picker_iv_image?.loadGif(info.path)
            }

            else -> {
                itemview.picker_tv_duration?.visibility = View.GONE
                itemview.picker_iv_image?.loadImage(info.path, mImageSize, mImageSize)
            }
        }

        // The same overlay rules appear in the payload overload, which redraws only this part
        // after a selection change.
        if (mMaxCount > 1) { //多张, 遮罩序号
            if (mSelectImages.contains(info)) {
                itemview.picker_iv_select?.visibility = View.VISIBLE
                // The badge follows selection order. With [A, B, C] selected, C shows the third
                // icon; after A is removed, B and C shift to the first and second. This shift is
                // why every item is refreshed after a change.
                itemview.picker_iv_select?.setImageResource(mNumber[mSelectImages.indexOf(info)])
            } else {
                itemview.picker_iv_select?.visibility = View.GONE
            }
        } else if (mMaxCount == 1) { //单张, 遮罩选中图标
            if (mSelectImages.contains(info)) {
                itemview.picker_iv_select?.visibility = View.VISIBLE
                itemview.picker_iv_select?.setImageResource(R.mipmap.ic_select_right)
            } else {
                itemview.picker_iv_select?.visibility = View.GONE
            }
        } else { //不可选中
            itemview.picker_iv_select?.visibility = View.GONE
        }

        itemview.setOnClickListener {

            // Videos whose duration is over 300 are refused with a toast before any selection
            // change, and the listener is not called.
            if (info.type == "video" && info.duration > 300) {
                ToastUtils.show(R.string.tip_select_video_max)
                return@setOnClickListener
            }

            if (mMaxCount > 1) { //多张

                if (mSelectImages.contains(info)) { //已选, 设置未选
                    mSelectImages.remove(info)
                    notifyItemRangeChanged(0, itemCount, "change")
                } else { //未选
                    // When the cap is reached, the list is left unchanged and a toast shows the
                    // limit formatted into the message. The listener is still notified.
                    if (mSelectImages.size < mMaxCount) { //是否扩容
                        mSelectImages.add(info)
                        notifyItemRangeChanged(0, itemCount, "change")
                    } else {
                        ToastUtils.show(mContext?.resources?.getString(R.string.tip_select_image_max)?.let { String.format(it, mMaxCount) })
                    }
                }
            } else if (mMaxCount == 1) { //一张

                // Single mode toggles: tapping the selected item clears the selection, and tapping
                // another item replaces it.
                if (mSelectImages.contains(info)) { //已选, 设置未选
                    mSelectImages.clear()
                } else { //未选, 清空, 添加单张
                    if (mSelectImages.size < 1) {
                        mSelectImages.add(info)
                    } else {
                        mSelectImages.clear()
                        mSelectImages.add(info)
                    }
                }
                notifyItemRangeChanged(0, itemCount, "change")
            }

            // Reached after every click that was not refused for video length, whether or not the
            // selection changed, including when mMaxCount is zero or below.
            mListener?.onItemClick(position, info)
        }
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full bind. Any payload, such as the "change" sent by
        // clicks, only refreshes the select overlay. When mMaxCount is zero or below, this path
        // changes nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }

        val itemview = holder.itemView
        val info: ImageInfo = mData[position]

        if (mMaxCount > 1) { //多张, 遮罩序号
            if (mSelectImages.contains(info)) {
                itemview.picker_iv_select?.visibility = View.VISIBLE
                itemview.picker_iv_select?.setImageResource(mNumber[mSelectImages.indexOf(info)])
            } else {
                itemview.picker_iv_select?.visibility = View.GONE
            }
        } else if (mMaxCount == 1) { //单张, 遮罩选中图标
            if (mSelectImages.contains(info)) {
                itemview.picker_iv_select?.visibility = View.VISIBLE
                itemview.picker_iv_select?.setImageResource(R.mipmap.ic_select_right)
            } else {
                itemview.picker_iv_select?.visibility = View.GONE
            }
        }
    }

    inner class ImageHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {}
}
