/*
 * Shows one Story as a fixed list of three rows: the story itself, a send-to row and a comment
 * row. Each row type inflates its own layout, and on bind a new controller for that type fills the
 * row's root view from the current Story. bindData only stores the Story and notifies nothing.
 */
package com.lorvelix.bigbang.ui.ugc.browse.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.ugc.browse.controller.CommentController
import com.lorvelix.bigbang.ui.ugc.browse.controller.MixController
import com.lorvelix.bigbang.ui.ugc.browse.controller.SendToController
import com.lorvelix.bigbang.ui.ugc.browse.model.Story

class UGCBrowseAdapter(private val context: Context) : RecyclerView.Adapter<UGCBrowseAdapter.ViewHolder>() {
    /**
     * Stays null until bindData is called, and the controllers receive it as it is.
     */
    private var data: Story? = null

    /**
     * Any view type other than story and send-to, including TYPE_SEND_COMMENT, gets the comment
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =ViewHolder(
        when (viewType) {
            TYPE_STORY -> CommonViewUtils.newInstance(parent, R.layout.ugc_item_strory)
            TYPE_SEND_TO -> CommonViewUtils.newInstance(parent, R.layout.ugc_item_send_to)
            else -> CommonViewUtils.newInstance(parent, R.layout.ugc_controller_comment)
        }
    )

    /**
     * A new controller is created on each bind instead of being kept in the holder, and only the
     * send-to controller also gets the context.
     */
    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        when (getItemViewType(pos)) {
            TYPE_STORY -> MixController(holder.itemView as ViewGroup).bindData(data)
            TYPE_SEND_TO -> SendToController(holder.itemView as ViewGroup).bindData(data, context)
            else -> CommentController(holder.itemView as ViewGroup).bindData(data)
        }
    }


    companion object {
        const val TYPE_STORY = 0
        const val TYPE_SEND_TO = 1
        const val TYPE_SEND_COMMENT = 2
    }

    fun bindData(fromData: Story?) {
        data = fromData
    }

    /**
     * The count is three rows even when data is null.
     */
    override fun getItemCount() = 3

    /**
     * Positions past 2 cannot occur with three rows, but they map to the comment type anyway.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> TYPE_STORY
            1 -> TYPE_SEND_TO
            2 -> TYPE_SEND_COMMENT
            else -> TYPE_SEND_COMMENT
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
