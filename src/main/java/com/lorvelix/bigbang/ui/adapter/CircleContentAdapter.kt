/*
 * Feeds a RecyclerView in which position 0 is the "mine" row and every later position is a
 * recommend row. Recommend rows get a CircleContentHolder, which builds its CircleItemController
 * when the holder is created; binding then passes data[position] to that controller. The header
 * row creates one CircleHeaderController the first time it is bound and keeps it in
 * headerController for outside callers. The item count equals data.size, so data[0] sits under the
 * header row and is never handed to an item controller.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.controller.discover.CircleHeaderController
import com.lorvelix.bigbang.ui.controller.discover.CircleItemController

class CircleContentAdapter(var mContext: Context?, var data: List<String>) : RecyclerView.Adapter<CircleContentAdapter.ContentHolder>() {
    var headerController: CircleHeaderController? = null

    companion object {
        const val TYPE_CIRCLE_MINE = 1
        const val TYPE_CIRCLE_RECOMMEND = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentHolder {
        return when (viewType) {
            TYPE_CIRCLE_MINE -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_circle_item_mine)
                ContentHolder(view)
            }
            TYPE_CIRCLE_RECOMMEND -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_circle_item_content)
                return CircleContentHolder(view)
            }
            else -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_circle_item_content)
                ContentHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ContentHolder, position: Int) {

        val itemView = holder.itemView
        if (itemView != null) {
            when (getItemViewType(position)) {
                TYPE_CIRCLE_MINE -> {
                    // The controller is built only once, so it stays tied to the first view bound
                    // at position 0 even if that position is later bound to another view.
                    if (headerController == null) {
                        headerController = CircleHeaderController(itemView as ViewGroup)
                    }
                }
                TYPE_CIRCLE_RECOMMEND -> {
                    // This cast holds because getItemViewType returns TYPE_CIRCLE_RECOMMEND here,
                    // and onCreateViewHolder builds a CircleContentHolder for that type.
                    val holder: CircleContentHolder? = holder as CircleContentHolder
                    holder?.itemController?.bindData(data[position])
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // For example, position 0 gives 1 (mine), while positions 1 and 3 both give 2 (recommend).
        return if (position == 0) TYPE_CIRCLE_MINE else TYPE_CIRCLE_RECOMMEND
    }

    open inner class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    inner class CircleContentHolder(itemView: View) : ContentHolder(itemView) {
        var itemController: CircleItemController? = CircleItemController(itemView as ViewGroup)

    }
}
