/*
 * Runs the top-level comment list of a story. setViews creates the adapter, and bindData fills it
 * from the story and subscribes to comment events. The add, delete and view events change the
 * adapter and then request a layout so the list resizes. The more event asks the presenter for a
 * comment's replies, and bind appends a CommentList's entries under that list's commentId.
 */
package com.lorvelix.bigbang.ui.ugc.browse.controller

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.ugc.browse.adapter.CommentAdapter
import com.lorvelix.bigbang.ui.ugc.browse.extension.mixUser
import com.lorvelix.bigbang.ui.ugc.browse.extension.registerEvent
import com.lorvelix.bigbang.ui.ugc.browse.model.Comment
import com.lorvelix.bigbang.ui.ugc.browse.model.CommentList
import com.lorvelix.bigbang.ui.ugc.browse.model.Story
import com.lorvelix.bigbang.ui.ugc.browse.presenter.UGCBrowsePresenter
import com.lorvelix.bigbang.utils.RecyclerViewUtil

class CommentController(viewGroup: ViewGroup) : BaseViewController(viewGroup) {
    var mAdapter: CommentAdapter? = null
    private var ugcPresenter: UGCBrowsePresenter? = null

    override fun onCreateLayoutId(): Int? {
        return -1
    }

    /**
     * data must be a CommentList, or the cast throws; the list goes through mixUser before its
     * entries are added under data.commentId.
     */
    override fun bind(s: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        (data as CommentList).also {
            (it.mixUser() as CommentList).also {
                mAdapter?.add(it.list, data.commentId)
            }
        }
    }

    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>> {
        // Created once and cached, so later calls and the more-event handler share one presenter;
        // context must be an Activity.
        if (ugcPresenter == null) ugcPresenter = UGCBrowsePresenter(context as Activity)
        return ugcPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun setViews() {
        mAdapter = CommentAdapter()
        RecyclerViewUtil.init(context, rv as RecyclerView, mAdapter)
    }

    fun bindData(story: Story?) {
        mAdapter?.bindData(story)
        initEvent()
    }

    private fun initEvent() {
        //add new
        registerEvent(this, "event_add_comment") {
            val comment = (it as View).tag as Comment
            mAdapter?.add(comment)
            rv?.requestLayout()
        }
        registerEvent(this, "event_comment_more") {
            val comment = (it as View).tag as Comment
            // ugcPresenter stays null until getControPresenter has run, and before that this
            // request is skipped.
            ugcPresenter?.getCommentList(comment)
        }
        registerEvent(this, "event_view_adapter") {
            mAdapter?.soft(it as Int)
            rv?.requestLayout()
        }
        registerEvent(this, "event_comment_deleted") {
            mAdapter?.delete(it as Comment)
            rv?.requestLayout()
        }
    }
}
