/*
 * Shows a list of child comments in a RecyclerView, followed by one trailing spacer row whose
 * height is set from outside. Binding fills each comment row with name, reply prefix, author
 * badge, avatar and like count, and wires taps that are forwarded through send under event names.
 * Data grows through bindData and add and shrinks through delete, and add and delete each schedule
 * a full refresh 300 ms later.
 */
package com.lorvelix.bigbang.ui.ugc.browse.adapter

import android.os.Handler
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.ugc.browse.extension.gone
import com.lorvelix.bigbang.ui.ugc.browse.extension.inVisible
import com.lorvelix.bigbang.ui.ugc.browse.extension.qdClick
import com.lorvelix.bigbang.ui.ugc.browse.extension.qdClickQuick
import com.lorvelix.bigbang.ui.ugc.browse.extension.send
import com.lorvelix.bigbang.ui.ugc.browse.extension.setCircleUrl
import com.lorvelix.bigbang.ui.ugc.browse.extension.visible
import com.lorvelix.bigbang.ui.ugc.browse.model.Comment
import com.lorvelix.bigbang.ui.ugc.browse.presenter.UGCBrowsePresenter
import kotlinx.android.synthetic.main.ugc_item_comment_child.view.*

class CommentChildAdapter : RecyclerView.Adapter<CommentChildAdapter.ViewHolder>() {

    // Height given to the spacer row; it stays 0 until soft() is called.
    private var softHeight = 0

    private var data: ArrayList<Comment> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == NORMAL) {
            val itemView = CommonViewUtils.newInstance(parent, R.layout.ugc_item_comment_child)
            return ViewHolder(itemView)
        } else {
            val itemView = CommonViewUtils.newInstance(parent, R.layout.ugc_full)
            return ViewHolder(itemView)
        }
    }

    // One extra trailing item is a spacer whose height is set through soft()
    override fun getItemCount(): Int = data.size + 1

    // The last position is always the spacer: with 3 comments itemCount is 4, so position 3 is
    // SOFT and positions 0 to 2 are NORMAL.
    override fun getItemViewType(position: Int): Int {
        return if (position != itemCount - 1) NORMAL else SOFT
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        when (getItemViewType(pos)) {
            NORMAL -> {
                // NORMAL rows only reach positions below data.size, so this index stays in range.
                val item: Comment? = data[pos]
                val itemView = holder.itemView
                itemView.tv_name.text = item?.account?.nickname
                var content: String? = when {
                    item?.replyName.isNullOrEmpty() -> item?.content
                    else -> {
                        var replyName = item?.replyName
                        // Reply names longer than six characters are cut to their first six
                        // characters followed by "...", so a nine-character name shows as six
                        // characters and "...".
                        if (item?.replyName!!.length > 6) replyName = "${item.replyName?.substring(0, 6)}..."
                        "回复 $replyName:${item.content}"
                    }
                }
                itemView.tv_content?.text = content
                // The author badge appears only when the commenter's uid equals the story's uid
                // converted to a string.
                if (item?.account?.uid == item!!.storyUid.toString()) itemView.tv_author.visible() else itemView.tv_author.gone()
                val avatar: String? = item?.account?.avatar
                if (avatar != null) {
                    avatar.setCircleUrl(itemView.iv_avatar)
                }
                itemView.tv_like_num.text = item.goodNum.toString()
                itemView.tv_like_num.inVisible(item.goodNum > 0)
                initEvent(itemView, item)
            }
            SOFT -> {
                val itemView = holder.itemView
                val layoutParams = itemView.layoutParams
                // Reusing the existing layout params keeps their other values and changes only the
                // spacer's height.
                layoutParams.height = softHeight
                itemView.layoutParams = layoutParams
            }
        }
    }

    private fun initEvent(itemView: View?, item: Comment?) {
        itemView?.tv_name?.qdClick {
            send("event_profile", item?.account?.uid)
        }
        itemView?.iv_avatar?.qdClick {
            send("event_profile", item?.account?.uid)
        }
        itemView?.setOnClickListener {
            it.tag = item
            send("event_comment_click", it)
        }
        // The like icon starts selected when the presenter's liked-comment ids contain this
        // comment id as a string, and unselected if any link in that chain is null.
        itemView?.iv_like?.isSelected = UGCBrowsePresenter.likeInfo?.userRecord?.goodCommentIds?.contains(item?.commentId.toString())
                ?: false
        itemView?.setOnLongClickListener {
            it?.tag = item
            send("event_long", it)
            return@setOnLongClickListener true
        }
        // The event is sent first, then the count flips locally: a selected row with 5 likes drops
        // to 4 and is unselected, while an unselected row with 5 rises to 6. Only this row's views
        // change, with no adapter notify.
        itemView?.ll_like_child?.qdClickQuick {
            this.tag = item
            send("event_like_click", this)

            var like: Boolean? = itemView?.iv_like?.isSelected

            if (like == true) {
                item?.goodNum = item?.goodNum!! - 1
            } else {
                item?.goodNum = item?.goodNum!! + 1
            }

            itemView?.iv_like?.isSelected = !(like ?: false)
            itemView?.tv_like_num?.text = item?.goodNum.toString()
            itemView?.tv_like_num?.inVisible((item?.goodNum
                    ?: 0) > 0)
        }
    }

    // Appends to the current list without clearing it and without notifying the adapter.
    fun bindData(newData: List<Comment>?) {
        newData?.let { data.addAll(it) }
    }

    fun soft(soft: Int) {
        softHeight = soft
        // Only the spacer row is rebound, because it always sits at the last position.
        notifyItemChanged(itemCount - 1)
    }

    fun delete(comment: Comment) {
        // Removes only the first comment with a matching commentId, and the loop stops right after
        // removing it from the list it is iterating.
        for ((index, it) in data.withIndex()) {
            if (it.commentId == comment.commentId) {
                data.remove(it)
                notifyItemRemoved(index)
                Handler().postDelayed({ notifyDataSetChanged() }, 300)
                break
            }
        }
    }

    fun add(comment: Comment) {
        data.add(comment)
        // The new comment goes at the end of data, just before the spacer.
        notifyItemInserted(itemCount - 1)
        Handler().postDelayed({ notifyDataSetChanged() }, 300)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val NORMAL = 0
        private const val SOFT = 1
    }
}
