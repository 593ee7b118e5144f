/*
 * Shows a story's comments in a RecyclerView: position 0 is a header with the top-level comment
 * count, positions 1 to data.size are comments (data index is position minus 1), and the last
 * position is a spacer row whose height comes from soft. bindData fills the list from a Story,
 * while the add overloads and delete change data and the header count and then notify the matching
 * positions. Taps on a row go out through send as named events, and most of them put the row's
 * Comment in the clicked view's tag.
 */
package com.lorvelix.bigbang.ui.ugc.browse.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.ugc.browse.controller.CommentChildController
import com.lorvelix.bigbang.ui.ugc.browse.extension.gone
import com.lorvelix.bigbang.ui.ugc.browse.extension.inVisible
import com.lorvelix.bigbang.ui.ugc.browse.extension.qdClick
import com.lorvelix.bigbang.ui.ugc.browse.extension.qdClickQuick
import com.lorvelix.bigbang.ui.ugc.browse.extension.send
import com.lorvelix.bigbang.ui.ugc.browse.extension.setCircleUrl
import com.lorvelix.bigbang.ui.ugc.browse.extension.showTime
import com.lorvelix.bigbang.ui.ugc.browse.extension.typeFace
import com.lorvelix.bigbang.ui.ugc.browse.extension.visible
import com.lorvelix.bigbang.ui.ugc.browse.model.Comment
import com.lorvelix.bigbang.ui.ugc.browse.model.Story
import com.lorvelix.bigbang.ui.ugc.browse.presenter.UGCBrowsePresenter

class CommentAdapter : RecyclerView.Adapter<CommentAdapter.ViewHolder>() {
    private var commentNum = 0
    private var story: Story? = null
    private var softHeight = 0
    private val data = mutableListOf<Comment>()

    companion object {
        // Shared by every adapter instance; add(newData, commentId) skips replies whose ids are in
        // this list.
        var list = mutableListOf<Int>()
        private const val ITEM_NUM = 0
        private const val ITEM_COMMENT = 1
        private const val ITEM_SOFT = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            ITEM_NUM -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.item_num)
                ViewHolder(view)
            }
            ITEM_SOFT -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.ugc_full)
                ViewHolder(view
                )
            }
            else -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.ugc_item_comment)
                ViewHolder(view)
            }
        }

    }

    /**
     * One header and one spacer row are added to the comments, so an empty list still shows two
     * rows.
     */
    override fun getItemCount() = data.size + 2

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> ITEM_NUM
            // With 3 comments itemCount is 5, so position 4 is the spacer and positions 1 to 3 are
            // comments.
            itemCount - 1 -> ITEM_SOFT
            else -> ITEM_COMMENT
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        val item = holder.itemView
        when (getItemViewType(pos)) {
            ITEM_NUM -> {
                var num = String.format(item.resources.getString(R.string.comment_num), commentNum)
                // The elvis binds before the comparison, so a missing story or setting counts as 0
                // and shows the closed-comments note.
                if (story?.commentSetting?.commentOpen ?: 0 <= 0) {
                    num += ",作者已经关闭了评论"
                } else if (story?.commentSetting?.commentCan ?: 0 <= 0) {
                    num += ",仅作者关注的人可评论"
                }
                item.findViewById<TextView>(R.id.tv_num).text = num
            }
            ITEM_SOFT -> {
                // The spacer takes softHeight; at 0 it is also hidden with gone.
                holder.itemView.layoutParams = holder.itemView.layoutParams.apply {
                    height = softHeight
                }
                if (softHeight == 0) holder.itemView.gone()
                else holder.itemView.visible()
            }
            else -> {
                val comment = data[pos - 1]
                item.findViewById<TextView>(R.id.tv_name).text = comment?.account?.nickname
                item.findViewById<TextView>(R.id.tv_name)?.apply {
                    context?.let {
                        val time = comment?.ctime?.showTime(it, 1)
                        // The text is content, a space, then the time; the styled range starts
                        // after that space, so content "hi" and time "3m" give "hi 3m" with a span
                        // starting at 3 with length 2.
                        item.findViewById<TextView>(R.id.tv_content).typeFace(
                            "${comment?.content} $time",
                            comment?.content?.length!! + 1,
                            time?.length!!,
                            11,
                            0,
                            R.color.c_989898
                        )
                    }
                }
                // The author tag is shown when the commenter's uid string equals the comment's
                // storyUid as a string.
                if (comment?.account?.uid == comment?.storyUid.toString()) item.findViewById<TextView>(
                    R.id.tv_author
                ).visible() else item.findViewById<TextView>(R.id.tv_author).gone()
                comment?.account?.avatar?.let { it.setCircleUrl(item.findViewById<ImageView>(R.id.iv_avatar)) }
                item.findViewById<TextView>(R.id.tv_like_num).text = comment?.goodNum.toString()
                item.findViewById<TextView>(R.id.tv_like_num).inVisible(comment?.goodNum!! > 0)
                item.findViewById<RelativeLayout>(R.id.rl_child)?.visible()
                // Liked state comes from the presenter's shared likeInfo, matched on the commentId
                // as a string; missing info means not liked.
                val isLike =
                    UGCBrowsePresenter.likeInfo?.userRecord?.goodCommentIds?.contains(comment?.commentId.toString()) ?: false
                item.findViewById<ImageView>(R.id.iv_like).isSelected = isLike
                CommentChildController(item.findViewById<RelativeLayout>(R.id.rl_child)).bindData(comment)
                // Replies not yet loaded are commentNum minus the loaded subCommentList size, so 5
                // and 2 give a "3 replies" label.
                if (comment!!.commentNum - comment?.subCommentList?.size!! > 0) {
                    item.findViewById<TextView>(R.id.tv_number).visible()
                    item.findViewById<TextView>(R.id.tv_number).text = "${comment!!.commentNum - comment?.subCommentList?.size!!}条回复"
                } else item.findViewById<TextView>(R.id.tv_number).gone()
                // Listeners are set again on every bind, so a recycled row carries the current
                // comment.
                initEvent(item, comment)
            }
        }
    }

    private fun initEvent(itemView: View?, item: Comment?) {
        itemView?.findViewById<TextView>(R.id.tv_name)?.qdClick {
            send("event_profile", item?.account?.uid)
        }
        itemView?.findViewById<ImageView>(R.id.iv_avatar)?.qdClick {
            send("event_profile", item?.account?.uid)
        }
        // Long click puts the comment in the view's tag and returns true, so the same gesture does
        // not also fire the plain click.
        itemView?.findViewById<RelativeLayout>(R.id.rl_parent)!!.setOnLongClickListener {
            it?.tag = item
            send("event_long", it)
            return@setOnLongClickListener true
        }
        itemView?.findViewById<RelativeLayout>(R.id.rl_parent)!!.setOnClickListener {
            it.tag = item
            send("event_comment_click", it)
        }
        itemView?.findViewById<TextView>(R.id.tv_number)?.qdClick {
            this.tag = item
            send("event_comment_more", this)
        }
        // The like event is sent first, then the count and icon change on the spot: goodNum moves
        // by one against the icon's selected state, and that state is then flipped.
        itemView?.findViewById<LinearLayout>(R.id.ll_like_parent)?.qdClickQuick {
            this.tag = item
            send("event_like_click", this)
            val isLike = itemView?.findViewById<ImageView>(R.id.iv_like)?.isSelected ?: false
            if (isLike == true) item?.goodNum = item?.goodNum!! - 1
            else item?.goodNum = item?.goodNum!! + 1
            itemView?.findViewById<ImageView>(R.id.iv_like)?.isSelected = !isLike
            itemView?.findViewById<TextView>(R.id.tv_like_num)!!.text = item?.goodNum.toString()
            itemView?.findViewById<TextView>(R.id.tv_like_num)!!.inVisible(item?.goodNum!! > 0)
        }
    }

    /**
     * Comments are appended to data without clearing it, so a second call adds to what is already
     * shown.
     */
    fun bindData(story: Story?) {
        this.story = story
        // 顶层评论个数
        commentNum = story?.storyInfo?.commentNum ?: 0
        story?.commentList?.apply {
            data.addAll(this)
            notifyDataSetChanged()
        }
    }

    /**
     * Only top-level comments (parentCommentId 0) are inserted; for any other comment nothing
     * changes.
     */
    fun add(comment: Comment) {
        if (comment.parentCommentId == 0) {
            commentNum += 1
            data.add(0, comment)
            // position 0 is the header, the first comment sits at 1
            notifyItemInserted(1)
            // The header is rebound so it shows the new commentNum.
            notifyItemChanged(0)
        }
    }

    /**
     * Appends replies to each comment whose id equals commentId and sets its subLastCommentId to
     * the id of the last reply in newData; a null or empty list changes nothing.
     */
    fun add(newData: List<Comment>?, commentId: Int?) {
        if (newData != null && newData.size > 0) {
            data.forEach { item ->
                if (commentId == item.commentId) {
                    newData.forEach {
                        // Replies this phone added itself (ids in the shared companion list) are
                        // already shown and are skipped.
                        if (!(list.contains(it.commentId))) item?.subCommentList?.add(it)
                    }
                    item.subLastCommentId = newData.last().commentId
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Only the spacer row is rebound; onBindViewHolder applies the new height.
     */
    fun soft(soft: Int) {
        softHeight = soft
        notifyItemChanged(itemCount - 1)
    }

    /**
     * Linear search by commentId; the adapter position is index plus 1 because of the header, only
     * the first match is removed, and when nothing matches the count stays the same.
     */
    fun delete(comment: Comment) {
        var index = 0
        for (item in data) {
            if (item.commentId == comment.commentId) {
                data.removeAt(index)
                notifyItemRemoved(index + 1)
                commentNum -= 1
                notifyItemChanged(0)
                break
            }
            ++index
        }
    }

    /**
     * Views are looked up with findViewById on each bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
