/*
 * Shows a list of strings as a single-choice popup list in which one row at a time is drawn as
 * selected. mSelectPosition holds the chosen index, and onBindViewHolder styles each row from it.
 * Each row gets a touch listener that, on a click, moves the selection, rebinds every row and then
 * reports the index to mItemClickViewListener. Callers receive only the index and must look the
 * text up in mData themselves.
 */
package com.lorvelix.bigbang.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener

class UserPopAdapter(var mData: MutableList<String>) : RecyclerView.Adapter<UserPopAdapter.UserHolder>() {

    /**
     * Index of the highlighted row. It starts at 0, so the first row appears selected before any
     * tap, and it is never checked against the size of mData.
     */
    var mSelectPosition = 0

    var mItemClickViewListener: ItemClickViewListener? = null

    fun setItemListener(listener: ItemClickViewListener?) {
        mItemClickViewListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHolder {
        val view = CommonViewUtils.newInstance(parent, R.layout.layout_item_pop_view)
        return UserHolder(view)
    }

    override fun getItemCount() = mData.size

    override fun onBindViewHolder(holder: UserHolder, position: Int) {
        val itemView = holder.itemView
        if (position == mSelectPosition) {
            itemView.findViewById<ImageView>(R.id.pop_iv_select)?.visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.pop_tv_name)?.setBackgroundResource(R.drawable.bg_gradient_00e7d6_22e6d6_round_corner_24)
            itemView.findViewById<TextView>(R.id.pop_tv_name)?.setTextColor(itemView.context.getColor(R.color.c_ffffff))
        } else {
            // Rows are recycled, so this branch must undo the tick, background and colour that the
            // selected branch may have left on this view.
            itemView.findViewById<ImageView>(R.id.pop_iv_select)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.pop_tv_name)?.background = null
            itemView.findViewById<TextView>(R.id.pop_tv_name)?.setTextColor(itemView.context.getColor(R.color.c_9D9D9D))
        }
        itemView.findViewById<TextView>(R.id.pop_tv_name)?.text = mData[position]
        itemView.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                mSelectPosition = position
                // Rebinding every row, not just the tapped one, is what clears the tick on the old
                // row. For example, moving from 0 to 3 turns row 0 grey and highlights row 3.
                notifyDataSetChanged()
                mItemClickViewListener?.onItemClick(position)
            }
        })
    }

    inner class UserHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
