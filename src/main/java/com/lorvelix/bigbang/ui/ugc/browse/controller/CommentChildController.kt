/*
 * Drives the nested reply list under one comment. setViews must run first to create the adapter
 * and attach it to rv_child_comment. Until then every adapter call is skipped. bindData then loads
 * the comment's replies and subscribes to add and delete events, so the list changes in place.
 */
package com.lorvelix.bigbang.ui.ugc.browse.controller

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.ugc.browse.adapter.CommentChildAdapter
import com.lorvelix.bigbang.ui.ugc.browse.extension.registerEvent
import com.lorvelix.bigbang.ui.ugc.browse.model.Comment
import com.lorvelix.bigbang.utils.RecyclerViewUtil

class CommentChildController(viewGroup: ViewGroup) : BaseViewController(viewGroup) {
    var mAdapter: CommentChildAdapter? = null

    override fun onCreateLayoutId(): Int? {
        return -1
    }

    override fun bind(s: String?, data: IBaseModel?, listData: MutableList<Any>?) {}

    override fun setViews() {
        mAdapter = CommentChildAdapter()
        RecyclerViewUtil.init(context, rv?.findViewById<RecyclerView>(R.id.rv_child_comment), mAdapter)
    }

    fun bindData(data: Comment) {
        mAdapter?.bindData(data.subCommentList)
        registerEvent(this, "event_add_comment") {
            val item = (it as View).tag as Comment
            // Only replies whose parent is this comment are added, so each nested list keeps just
            // its own replies.
            if (data.commentId == item.parentCommentId) {
                mAdapter?.add(item)
                rv?.requestLayout()
            }
        }
        // Unlike the add event, this payload is the Comment itself and goes straight to the
        // adapter.
        registerEvent(this, "event_comment_deleted") {
            mAdapter?.delete(it as Comment)
            rv?.requestLayout()
        }
    }
}
