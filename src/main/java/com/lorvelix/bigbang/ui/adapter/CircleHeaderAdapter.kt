/*
 * Shows circle entries from data, each with an avatar and a name. When data is not empty, one
 * extra "more" entry follows the last item. bindData replaces the list and refreshes every row.
 * Every row uses the same layout, and the view type only decides how that row is filled. Tapping
 * an avatar reports the position and the matching UnionInfo, or null for the extra entry, to
 * listener.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.im.model.UnionInfo
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.view.PorterShapeImageView
import com.lorvelix.utils.SystemTool

class CircleHeaderAdapter(var mContext: Context?) : RecyclerView.Adapter<CircleHeaderAdapter.ContentHolder>() {
    var listener: ItemClickViewListener? = null
    var data: MutableList<UnionInfo> = mutableListOf()

    companion object {
        const val TYPE_CIRCLE_MORE = 1
        const val TYPE_CIRCLE_MINE = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentHolder {
        val view = CommonViewUtils.newInstance(parent, R.layout.layout_circle_item_header)
        return ContentHolder(view)
    }

    fun bindData(list: List<UnionInfo>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()

    }

    override fun getItemCount(): Int {
        val size = data.size
        // For example, 4 items give 5 rows, and row 4 is the "more" entry. An empty list gives 0
        // rows, so no extra entry appears.
        return if (size > 0) size + 1 else size

    }


    fun setOnItemClickListener(listener: ItemClickViewListener) {
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position one past the last item becomes the "more" entry; every index inside
        // data is a circle entry.
        return if (position == data.size) TYPE_CIRCLE_MORE else TYPE_CIRCLE_MINE
    }

    inner class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onBindViewHolder(holder: ContentHolder, position: Int) {
        val itemView = holder.itemView
        if (itemView != null) {
            when (getItemViewType(position)) {
                TYPE_CIRCLE_MORE -> {
                    val text: TextView = itemView.findViewById(R.id.name)
                    text.text = "更多"
                    val image: PorterShapeImageView = itemView.findViewById(R.id.avatar_circle)
                    image.setImageResource(R.mipmap.ic_avatar_circle)
                }
                TYPE_CIRCLE_MINE -> {
                    val id: PorterShapeImageView = itemView.findViewById(R.id.avatar_circle)
                    // The avatar is requested at 55dp in both width and height.
                    id.loadImage(data[position].avatar, SystemTool.dip2px(itemView.context, 55f), SystemTool.dip2px(itemView.context, 55f))
                    val nameText: TextView = itemView.findViewById(R.id.name)
                    nameText.text = data[position]?.name
                }
            }
            // The listener is replaced on each bind and captures the position bound at that
            // moment. getOrNull returns null for the "more" index, since that index equals
            // data.size.
            itemView.findViewById<PorterShapeImageView>(R.id.avatar_circle).setOnClickListener {
                listener?.onItemClick(position, data.getOrNull(position))
            }
        }
    }
}
