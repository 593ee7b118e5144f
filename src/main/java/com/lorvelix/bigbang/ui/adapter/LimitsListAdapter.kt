/*
 * Backs a ListView of room options and ticks the one matching mCurOption. Rows are recycled
 * through the view tag, and each bind resets the icon first, so a reused row never keeps an old
 * tick.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.config.model.RoomConfigModel

class LimitsListAdapter(private val mContext: Context, private val mLimits: List<RoomConfigModel.RoomOptionModel>) : BaseAdapter() {
    //当前选中的限制条件
    var mCurOption: RoomConfigModel.RoomOptionModel? = null

    override fun getCount(): Int {
        return mLimits.size
    }

    override fun getItem(position: Int): Any {
        return mLimits[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        val holder: LimitsItemHolder
        // On first use a row is inflated and its holder is stored in the tag. Recycled rows read
        // the holder back instead of searching the view tree again.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_simple_strings_item_view, null)
            holder = LimitsItemHolder(convertView)
            convertView!!.tag = holder
        } else {
            holder = convertView.tag as LimitsItemHolder
        }
        val item = getItem(position)
        if (item is RoomConfigModel.RoomOptionModel) {
            holder.tvItem.text = item.name
            holder.ivRight.setImageResource(R.mipmap.ic_select_normal)
            // With no current option, every row shows the normal icon. Two options sharing a value
            // would both be ticked.
            if (mCurOption != null && mCurOption!!.value == item.value) {
                holder.ivRight.setImageResource(R.mipmap.ic_select_done)
            }
        }
        return convertView
    }

    class LimitsItemHolder(itemView: View) {
        val tvItem: TextView
        val ivRight: ImageView

        init {
            tvItem = itemView.findViewById(R.id.tv_item_name)
            ivRight = itemView.findViewById(R.id.iv_right)
        }
    }
}
