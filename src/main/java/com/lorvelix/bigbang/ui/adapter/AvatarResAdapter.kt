/*
 * Shows a list of avatar choices in which the row at position 0 is an album entry and every later
 * row shows its model's avatar_half_res image. One selected index, mSelectPosition, decides which
 * row shows the selection mark; updateSelect and taps on rows above 0 change it, then every row is
 * rebound. Each tap goes to the ItemClickViewListener with the position and that model's
 * avatar_res.
 */
package com.lorvelix.bigbang.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.AvatarModel
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.growingio.android.sdk.autoburry.VdsAgent

class AvatarResAdapter(
    var mData: List<AvatarModel>,
    var mListener: ItemClickViewListener
) : RecyclerView.Adapter<AvatarResAdapter.AvatarHolder>() {

    inner class AvatarHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarHolder {
        val view: View = CommonViewUtils.newInstance(parent, R.layout.layout_dialog_item_avatar)
        return AvatarHolder(view)
    }

    /**
     * Swaps in a new list and redraws all rows; the selected index stays as it was.
     */
    fun initData(data: List<AvatarModel>) {
        mData = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * updateSelect(0) clears the mark, since position 0 is never marked.
     */
    fun updateSelect(position: Int) {
        mSelectPosition = position
        notifyDataSetChanged()
    }

    /**
     * Starts at 0, meaning nothing is marked.
     */
    private var mSelectPosition = 0

    override fun onBindViewHolder(holder: AvatarHolder, position: Int) {
        val itemView = holder.itemView
        val avatar = mData[position]
        // The first item is the album entry, the rest show avatar images
        if (position == 0) {
            itemView.findViewById<ImageView>(R.id.avatar_iv_item)?.isVisible = false
            itemView.findViewById<TextView>(R.id.avatar_tv_album)?.let {
                it.isVisible = true
                // Each visibility change is also reported to VdsAgent.
                VdsAgent.onSetViewVisibility(it, View.VISIBLE)
            }
        } else {
            itemView.findViewById<ImageView>(R.id.avatar_iv_item)?.isVisible = true
            itemView.findViewById<TextView>(R.id.avatar_tv_album)?.let {
                it.isVisible = false
                VdsAgent.onSetViewVisibility(it, View.GONE)
            }
            val avatarIv = itemView.findViewById<ImageView>(R.id.avatar_iv_item)
            avatarIv?.setImageResource(avatar.avatar_half_res)
        }
        // With mSelectPosition 2, only row 2 shows avatar_iv_select; every other row hides it, so
        // a recycled view doesn't keep an old mark.
        if (mSelectPosition > 0 && position == mSelectPosition) {
            itemView.findViewById<ImageView>(R.id.avatar_iv_select)?.isVisible = true
        } else {
            itemView.findViewById<ImageView>(R.id.avatar_iv_select)?.isVisible = false
        }
        // A tap on row 0 reaches the listener but leaves the selection unchanged.
        itemView.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                mListener.onItemClick(position, avatar.avatar_res)
                if (position > 0) {
                    mSelectPosition = position
                    notifyDataSetChanged()
                }
            }
        })
    }
}
