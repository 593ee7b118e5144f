/*
 * Lists avatar strings, marks the one equal to mSelectAvatar with a check view, and treats the
 * special entry "album" as an entry point that shows a text label instead of an image. The
 * selection lives only in mSelectAvatar. updateSelect or a tap on an ordinary avatar changes it
 * and then redraws every row, and getSelectItem reads it back. Tapping "album" only notifies the
 * listener and leaves the selection unchanged.
 */
package com.lorvelix.bigbang.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener

/**
 * 名称：头像Adapter
 */
class AvatarAdapter(var mSelectAvatar: String?,
                    var mData: List<String>,
                    var mListener: ItemClickViewListener) : RecyclerView.Adapter<AvatarAdapter.AvatarHolder>() {

    inner class AvatarHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarHolder {
        val view = CommonViewUtils.newInstance(parent, R.layout.layout_dialog_item_avatar)
        return AvatarHolder(view)
    }

    fun initData(data: List<String>) {
        mData = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mData.size

    /**
     * Passing null clears the mark, since no list entry equals null.
     */
    fun updateSelect(image: String?) {
        this.mSelectAvatar = image
        notifyDataSetChanged()
    }

    fun getSelectItem() : String?{
        return mSelectAvatar
    }

    override fun onBindViewHolder(holder: AvatarHolder, position: Int) {
        val itemView = holder.itemView
        val avatar = mData[position]
        // "album" 项为从相册选择入口
        if ("album" == avatar) {
            // All three views are set in both branches because a recycled row can arrive showing
            // either state.
            itemView.findViewById<ImageView>(R.id.avatar_iv_item)?.visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.avatar_iv_select)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.avatar_tv_album)?.visibility = View.VISIBLE
            itemView.setOnClickListener {
                mListener.onItemClick(position, avatar)
            }
        } else {
            itemView.findViewById<ImageView>(R.id.avatar_iv_item)?.visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.avatar_tv_album)?.visibility = View.GONE
            // Selection is by string equality, so if the list held the same avatar twice, both
            // rows would show the check mark.
            itemView.findViewById<ImageView>(R.id.avatar_iv_select)?.visibility = if (avatar == mSelectAvatar) View.VISIBLE else View.GONE
            itemView.findViewById<ImageView>(R.id.avatar_iv_item)?.loadImage(avatar, R.drawable.shape_default_circle_bg)
            itemView.setOnClickListener {
                mListener.onItemClick(position, avatar)
                // The listener runs before the selection changes, so calling getSelectItem inside
                // the callback still returns the previous avatar.
                mSelectAvatar = avatar
                // A full redraw is needed to clear the old check mark, which may be on any row.
                notifyDataSetChanged()
            }
        }
    }
}
