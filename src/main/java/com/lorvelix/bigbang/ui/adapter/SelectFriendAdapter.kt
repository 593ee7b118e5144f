/*
 * Shows friends in a RecyclerView, each row with an avatar image and a nickname, on top of
 * SortBaseAdapter. The constructor passes the list to the base class and also keeps the reference
 * in mData, which updateData refills and onBindViewHolder reads by position once the base class
 * has bound the row.
 */
package com.lorvelix.bigbang.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.FriendModel
import com.lorvelix.bigbang.ui.view.RoundImageView

class SelectFriendAdapter : SortBaseAdapter {
    var mData: MutableList<FriendModel>

    constructor(mData: MutableList<FriendModel>, mItemListener: ItemClickViewListener?, mHeadDataSize: Int? = 0) : super(mData, mItemListener, mHeadDataSize) {
        this.mData = mData
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FriendHolder(getItemView(parent, R.layout.layout_friend_item))
    }

    fun updateData(data: List<FriendModel>) {
        mData.clear()
        // Refills the held list in place rather than reassigning mData; if data is that same list,
        // clear empties it first and nothing is added back.
        mData.addAll(data)
        // Redraws every row because no per-item change is reported.
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = holder.itemView
        val model = mData[position]

        // Safe calls skip any view the inflated layout lacks instead of throwing.
        item.findViewById<RoundImageView>(R.id.friend_item_iv_avatar)?.loadImage(model.avatar)
        item.findViewById<TextView>(R.id.friend_item_tv_name)?.text = model.nickname
    }


    /**
     * Holds no view references, so both views are looked up again on every bind.
     */
    inner class FriendHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
