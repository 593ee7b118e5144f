/*
 * Shows hot tags as text rows where one position at a time is marked selected, tracked in
 * mSelectPosition. Binding sets the title, the selected flag, and a left icon plus padding chosen
 * by the tag's type. A tap goes through changeSelect, which moves the selection, redraws only the
 * old and new rows and reports to the listener. setSelect moves the selection from outside and
 * redraws every row.
 */
package com.lorvelix.bigbang.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.drawLeft
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.HotTagModel

import org.jetbrains.anko.dip

/**
 * 热门界面
 */
class GroupHotAdapter(var mData: List<HotTagModel>, var mListener: ItemClickViewListener?) : RecyclerView.Adapter<GroupHotAdapter.HotHolder>() {
    /**
     * Starts at 0, so the first tag shows as selected before any tap; a value outside mData
     * matches no row.
     */
    var mSelectPosition: Int = 0

    inner class HotHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotHolder {
        val view = CommonViewUtils.newInstance(parent, R.layout.layout_group_item_hot)
        return HotHolder(view)
    }

    //外部交互选中
    fun setSelect(position: Int) {
        mSelectPosition = position
        // This is a full refresh because the previous index is not kept here, and unlike
        // changeSelect it makes no listener callback.
        notifyDataSetChanged()
    }

    override fun getItemCount() = mData.size

    override fun onBindViewHolder(holder: HotHolder, position: Int) {
        val view = holder.itemView
        val tagModel = mData[position]
        view.findViewById<TextView>(R.id.item_group_tv_title)?.text = tagModel.tag
        // The two branches differ only in the icon, with selected rows using the *_select
        // drawables. Types sort and all share the sort icon, and icon rows get 7dp left and 14dp
        // right padding; dip converts dp to pixels for the current density.
        if (position == mSelectPosition) {
            view.findViewById<TextView>(R.id.item_group_tv_title)?.isSelected = true
            when (tagModel.type) {
                "sort" -> {
                    view.findViewById<TextView>(R.id.item_group_tv_title)?.drawLeft(R.mipmap.ic_hot_sort_select)
                    view.findViewById<TextView>(R.id.item_group_tv_title)?.setPadding(view.context.dip(7), 0, view.context.dip(14), 0)
                }
                "nearby" -> {
                    view.findViewById<TextView>(R.id.item_group_tv_title)?.drawLeft(R.mipmap.ic_hot_nearby_select)
                    view.findViewById<TextView>(R.id.item_group_tv_title)?.setPadding(view.context.dip(7), 0, view.context.dip(14), 0)
                }
                "all" -> {
                    view.findViewById<TextView>(R.id.item_group_tv_title)?.drawLeft(R.mipmap.ic_hot_sort_select)
                    view.findViewById<TextView>(R.id.item_group_tv_title)?.setPadding(view.context.dip(7), 0, view.context.dip(14), 0)
                }
                else -> {
                    // The icon must be cleared and the padding reset because recycled holders may
                    // still carry them from an earlier sort or nearby row.
                    view.findViewById<TextView>(R.id.item_group_tv_title)?.drawLeft(null)
                    view.findViewById<TextView>(R.id.item_group_tv_title)?.setPadding(view.context.dip(14), 0, view.context.dip(14), 0)
                }
            }
        } else {
            view.findViewById<TextView>(R.id.item_group_tv_title)?.isSelected = false
            when (tagModel.type) {
                "sort" -> {
                    view.findViewById<TextView>(R.id.item_group_tv_title)?.drawLeft(R.mipmap.ic_hot_sort)
                    view.findViewById<TextView>(R.id.item_group_tv_title)?.setPadding(view.context.dip(7), 0, view.context.dip(14), 0)
                }
                "nearby" -> {
                    view.findViewById<TextView>(R.id.item_group_tv_title)?.drawLeft(R.mipmap.ic_hot_nearby)
                    view.findViewById<TextView>(R.id.item_group_tv_title)?.setPadding(view.context.dip(7), 0, view.context.dip(14), 0)
                }
                "all" -> {
                    view.findViewById<TextView>(R.id.item_group_tv_title)?.drawLeft(R.mipmap.ic_hot_sort)
                    view.findViewById<TextView>(R.id.item_group_tv_title)?.setPadding(view.context.dip(7), 0, view.context.dip(14), 0)
                }
                else -> {
                    view.findViewById<TextView>(R.id.item_group_tv_title)?.drawLeft(null)
                    view.findViewById<TextView>(R.id.item_group_tv_title)?.setPadding(view.context.dip(14), 0, view.context.dip(14), 0)
                }
            }
        }

        // The tap reaches the listener twice: changeSelect calls onItemClick(position, model),
        // then this calls onItemClick(position).
        view.setOnClickListener {
            changeSelect(position)
            mListener?.onItemClick(position)
        }

    }

    /**
     * position must index mData, or the callback lookup throws. For example, with 0 selected and a
     * tap on 3, rows 0 and 3 rebind and the listener gets (3, mData[3]). Re-tapping the selected
     * row notifies the same item twice.
     */
    fun changeSelect(position: Int) {
        val oldNum = mSelectPosition
        mSelectPosition = position
        notifyItemChanged(oldNum)
        notifyItemChanged(position)

        //回调
        mListener?.onItemClick(position, mData[position])
    }
}
