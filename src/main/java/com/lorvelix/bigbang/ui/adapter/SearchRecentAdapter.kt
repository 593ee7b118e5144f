/*
 * Shows recent search results as small cells with a cover and a name, either users with round
 * avatars or groups with rounded-corner covers. The constructor's type picks one shape for the
 * whole adapter. onBindViewHolder casts each item of data to the matching model, resizes the
 * shared layout and loads the avatar through the loadImage extension. Taps on the cover go to the
 * listener set through setOnItemClickListener, together with the item itself.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.im.model.SearchGroupInfo
import com.lorvelix.bigbang.im.model.SearchUserInfo
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.utils.SystemTool
import com.growingio.android.sdk.autoburry.VdsAgent

import io.realm.RealmObject

/**
 * data must hold SearchUserInfo items when type is TYPE_SHAPE_CIRCLE and SearchGroupInfo items
 * when it is TYPE_SHAPE_ROUND, because the casts in onBindViewHolder throw ClassCastException
 * otherwise.
 */
class SearchRecentAdapter(var mContext: Context?, var data: MutableList<RealmObject>,var type : Int)  : RecyclerView.Adapter<SearchRecentAdapter.ContentHolder>() {

    var listener : ItemClickViewListener?=null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentHolder {
        return ContentHolder(CommonViewUtils.newInstance(parent,R.layout.layout_search_recent_item))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setOnItemClickListener(listener: ItemClickViewListener) {
        this.listener = listener
    }


    /**
     * Every position reports the same value, the current list size, and onCreateViewHolder ignores
     * it and always inflates the one recent-item layout.
     */
    override fun getItemViewType(position: Int): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ContentHolder, position: Int) {
        val itemView = holder.itemView
        if(itemView != null) {
            // Both shapes use the same layout, so each branch sets the cell size, cover size and
            // circle flag itself on every bind. A type matching neither constant binds no name or
            // image and only gets the click listener.
            when (type) {
                TYPE_SHAPE_CIRCLE -> {
                    // User cells use a 58 by 69 frame with a 38 square cover, each passed through
                    // dip2px; group cells below use 70 by 79 with a 50 cover.
                    itemView.layoutParams.width = SystemTool.dip2px(itemView.context,58f)
                    itemView.layoutParams.height = SystemTool.dip2px(itemView.context,69f)
                    var searchUserInfo = data[position] as SearchUserInfo
                    itemView.findViewById<RoundImageView>(R.id.search_cover).isCircle(true)
                    itemView.findViewById<RoundImageView>(R.id.search_cover).layoutParams.width = SystemTool.dip2px(itemView.context,38f)
                    itemView.findViewById<RoundImageView>(R.id.search_cover).layoutParams.height = SystemTool.dip2px(itemView.context,38f)
                    itemView.findViewById<TextView>(R.id.search_name).text = searchUserInfo.accountInfo?.nickname
                    (itemView.findViewById<RoundImageView>(R.id.search_cover) as ImageView).loadImage(searchUserInfo.accountInfo?.avatar)
                }
                TYPE_SHAPE_ROUND -> {
                    var searchGroupInfo = data[position] as SearchGroupInfo
                    itemView.findViewById<RoundImageView>(R.id.search_cover).isCircle(false)
                    itemView.findViewById<RoundImageView>(R.id.search_cover).setCornerRadius(6)
                    itemView.layoutParams.width = SystemTool.dip2px(itemView.context,70f)
                    itemView.layoutParams.height = SystemTool.dip2px(itemView.context,79f)
                    itemView.findViewById<RoundImageView>(R.id.search_cover).layoutParams.width = SystemTool.dip2px(itemView.context,50f)
                    itemView.findViewById<RoundImageView>(R.id.search_cover).layoutParams.height = SystemTool.dip2px(itemView.context,50f)
                    itemView.findViewById<TextView>(R.id.search_name).text = searchGroupInfo.groupInfoModel?.name
                    (itemView.findViewById<RoundImageView>(R.id.search_cover) as ImageView).loadImage(searchGroupInfo.groupInfoModel?.avatar)
                }
            }
            // Only the cover is clickable, and the callback passes the bound position along with
            // the item at that position in data.
            itemView.findViewById<RoundImageView>(R.id.search_cover).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    VdsAgent.onClick(this,v)
                    listener?.onItemClick(position, data[position])
                }
            })
        }
    }

    inner class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        const val TYPE_SHAPE_CIRCLE = 1
        const val TYPE_SHAPE_ROUND = 2
    }
}
