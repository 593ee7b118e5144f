/*
 * Shows album titles with their item counts, choosing one of two row layouts by the type string
 * given at construction. "home_hot_list" uses the home layout and its view ids, and any other
 * value, including null, uses the plain title layout. onCreateViewHolder and onBindViewHolder both
 * branch on mType, so they must stay in step. If mType changed after rows were created, the bind
 * would look up ids the inflated row lacks, and the null-safe findViewById calls would skip them
 * without error. Each row reports touches to the optional listener with its position and model.
 */
package com.lorvelix.bigbang.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.AlbumTitleTypeModel
import com.lorvelix.bigbang.ui.view.FrameAnimView
import com.lorvelix.bigbang.utils.AnimationUtil

/**
 * 名称：热门相册标题列表Adapter
 */
class AlbumHotTitleAdapter(var mData: List<AlbumTitleTypeModel>,
                           var mItemClickListener: ItemClickViewListener?,
                           var mType: String?) : RecyclerView.Adapter<AlbumHotTitleAdapter.HotHolder>() {

    inner class HotHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotHolder {
        /**
         * The == comparison is null-safe, so a null type falls through to the default layout.
         */
        if (mType == "home_hot_list") {
            // 首页
            val view = CommonViewUtils.newInstance(parent, R.layout.layout_item_home_album_title)
            return HotHolder(view)
        }
        val view = CommonViewUtils.newInstance(parent, R.layout.layout_album_item_hot_title)
        return HotHolder(view)
    }

    fun initData(data: List<AlbumTitleTypeModel>) {
        mData = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: HotHolder, position: Int) {
        val itemView = holder.itemView
        // The row was inflated for the same mType branch, so the ids used below exist in it.
        val data = mData[position]
        if (mType == "home_hot_list") {
            // 首页
            itemView.findViewById<TextView>(R.id.home_album_tv_title)?.text = data.name
            itemView.findViewById<TextView>(R.id.home_album_tv_title_count)?.text = data.item_count
            // 仅首页显示小圆点
            if (data.group_num > 0) {
                // The dot appears only for a positive group_num. Zero or a negative count hides
                // it.
                itemView.findViewById<FrameAnimView>(R.id.home_album_hot_av_dot)?.setResIds(AnimationUtil.HOME_GROUP_ALBUM, 80)
                itemView.findViewById<FrameAnimView>(R.id.home_album_hot_av_dot)?.visibility= View.VISIBLE
            } else {
                // GONE removes the dot's space entirely. The reset is needed because a recycled
                // row may have shown the dot for an earlier item.
                itemView.findViewById<FrameAnimView>(R.id.home_album_hot_av_dot)?.visibility= View.GONE
            }
        } else {
            itemView.findViewById<TextView>(R.id.album_tv_title)?.text = data.name
            itemView.findViewById<TextView>(R.id.album_tv_title_count)?.text = data.item_count
        }

        // A new listener is set on each bind, capturing the current position and model.
        itemView.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(v: View) {
                mItemClickListener?.onItemClick(position, data)
            }
        })
    }
}
