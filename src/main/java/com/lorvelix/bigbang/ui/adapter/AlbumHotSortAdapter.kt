/*
 * Binds a list of AlbumTitleTypeModel entries into rows inflated from layout_album_hot_view,
 * alternating mirrored rounded backgrounds by index so neighbouring items pair up in the two
 * columns. The caller supplies the list, an optional click listener and a type string, and
 * initData swaps the list and redraws every row. Each bind fills in the name, icon and count. It
 * shows an animated dot only when the type is "home_hot_list" and the item's group_num is
 * positive. It also installs a touch listener that reports the position and model to the listener.
 */
package com.lorvelix.bigbang.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.AlbumTitleTypeModel
import com.lorvelix.bigbang.ui.view.FitWidthTextView
import com.lorvelix.bigbang.ui.view.FrameAnimView
import com.lorvelix.bigbang.utils.AnimationUtil

// 热门相册活动分类列表，两列
class AlbumHotSortAdapter(
    var mData: List<AlbumTitleTypeModel>,
    var mItemClickListener: ItemClickViewListener?,
    var mType: String?
) : RecyclerView.Adapter<AlbumHotSortAdapter.HotHolder>() {

    inner class HotHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotHolder {
        val view = CommonViewUtils.newInstance(parent, R.layout.layout_album_hot_view)
        return HotHolder(view)
    }

    fun initData(data: List<AlbumTitleTypeModel>) {
        mData = data
        // The new list reference replaces the old one without copying, and every visible row is
        // rebound because no finer change information is given.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: HotHolder, position: Int) {
        val itemView = holder.itemView
        val data = mData[position]
        // Even indexes get the left-corner background and odd ones the right-corner one, so 0 is
        // left, 1 is right and 2 is left again.
        if (position % 2 == 0) {
            itemView.findViewById<RelativeLayout>(R.id.album_hot_item_bg)?.setBackgroundResource(R.drawable.bg_faf9f9_left_round_corner_9)
        } else {
            itemView.findViewById<RelativeLayout>(R.id.album_hot_item_bg)?.setBackgroundResource(R.drawable.bg_faf9f9_right_round_corner_9)
        }
        itemView.findViewById<FitWidthTextView>(R.id.album_hot_tv_name)?.text = data.name
        itemView.findViewById<ImageView>(R.id.album_hot_iv_icon)?.loadImage(data.icon, R.drawable.bg_0000_solid)
        itemView.findViewById<TextView>(R.id.album_hot_tv_count)?.text = data.item_count

        // 仅首页显示小圆点
        if (mType == "home_hot_list" && data.group_num > 0) {
            // Both conditions must hold: a positive group_num on any other screen type still
            // leaves the dot hidden.
            itemView.findViewById<FrameAnimView>(R.id.album_hot_av_dot)
                ?.setResIds(AnimationUtil.HOME_GROUP_ALBUM, 80)
            itemView.findViewById<FrameAnimView>(R.id.album_hot_av_dot)?.visibility = View.VISIBLE
        } else {
            // Rows are recycled, so the dot must be reset here. INVISIBLE keeps its space, so rows
            // with and without a dot lay out the same.
            itemView.findViewById<FrameAnimView>(R.id.album_hot_av_dot)?.visibility =
                View.INVISIBLE
        }

        // A new listener replaces the earlier one on each bind, so a reused row never reports the
        // item it showed before. The position and data are captured at bind time.
        itemView.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(v: View) {
                mItemClickListener?.onItemClick(position, data)
            }
        })
    }
}
