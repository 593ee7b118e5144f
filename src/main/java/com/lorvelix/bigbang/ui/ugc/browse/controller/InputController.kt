/*
 * Drives the bottom input bar of a story browse screen: the like toggle and count, the comment
 * count, and a comment box that switches between commenting on the story and replying to a
 * comment. bindData stores the story, fills the counts and wires the click handlers and event
 * listeners, so it must run before any interaction. Other controllers talk to it only through
 * string-keyed send/registerEvent events, such as keyboard height changes, comment taps and
 * deletions. The presenter's reply to a posted comment comes back through bind. Unsent text is
 * kept per target in a shared draft cache while the keyboard is hidden.
 */
package com.lorvelix.bigbang.ui.ugc.browse.controller

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.ugc.browse.extension.hidesoft
import com.lorvelix.bigbang.ui.ugc.browse.extension.getScreenY
import com.lorvelix.bigbang.ui.ugc.browse.extension.isVisible
import com.lorvelix.bigbang.ui.ugc.browse.extension.qdClick
import com.lorvelix.bigbang.ui.ugc.browse.extension.registerEvent
import com.lorvelix.bigbang.ui.ugc.browse.extension.send
import com.lorvelix.bigbang.ui.ugc.browse.extension.setRBac
import com.lorvelix.bigbang.ui.ugc.browse.extension.showSoft
import com.lorvelix.bigbang.ui.ugc.browse.extension.trimSpace
import com.lorvelix.bigbang.ui.ugc.browse.extension.visible
import com.lorvelix.bigbang.ui.ugc.browse.model.Comment
import com.lorvelix.bigbang.ui.ugc.browse.model.Story
import com.lorvelix.bigbang.ui.ugc.browse.presenter.UGCBrowsePresenter
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.utils.SystemTool

/**
 * 底部输入框
 */
class InputController(viewGroup: ViewGroup) : BaseViewController(viewGroup) {

    companion object {
        private const val STORY = "story"
        /**
         * Drafts shared by every instance, keyed by STORY for the story itself or by a comment's
         * id for a reply; they are saved when the keyboard closes and restored when it opens.
         */
        var contentCache: HashMap<String, String> = HashMap()

        /**
         * Sent to likeStory as the requested state: LIKE when the heart is not yet selected,
         * CANCEL_LIKE otherwise.
         */
        private const val LIKE = 1;
        private const val CANCEL_LIKE = 0;
    }

    override fun onCreateLayoutId() = -1

    private var ugcPresenter: UGCBrowsePresenter? = null

    /**
     * The comment view the user chose to reply to; its tag holds that Comment, and null means the
     * story itself is the target.
     */
    private var clickView: View? = null

    private var story: Story? = null

    private var commentNum = 0

    /**
     * Handles the presenter's result for a posted comment: the view is forwarded with the new
     * Comment as its tag. Only top-level comments, whose parentCommentId is 0, raise the visible
     * count.
     */
    override fun bind(tag: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        when (tag) {
            "api/comment/add" -> {
                rv?.tag = data
                send("event_add_comment", rv)
                if ((data as Comment).parentCommentId == 0) {
                    commentNum++
                    commentCount()
                }
            }
        }
    }

    override fun setViews() {

    }

    /**
     * Creates the presenter once, on first request, from the context cast to an Activity; the like
     * and send handlers call whatever this field holds.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if (ugcPresenter == null) {
            ugcPresenter = UGCBrowsePresenter(context as Activity)
        }
        return ugcPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    fun bindData(data: Story?) {
        story = data
        goodStory(story?.storyInfo?.goodNum)
        commentNum = story?.storyInfo?.commentNum ?: 0
        commentCount()
        // For storyType "2" the bar starts on a black background with the input selected;
        // inputComment later switches between this and the white style.
        if (story?.storyInfo?.storyType == "2") {
            rv?.findViewById<RelativeLayout>(R.id.rl_input)?.setRBac(R.color.c_000000)
            rv?.findViewById<EditText>(R.id.et_input)?.isSelected = true
        }

        initEvent()

        // The heart starts selected only if the global like record lists this story's id; any
        // missing part of that chain leaves it unselected.
        rv?.findViewById<ImageView>(R.id.iv_like)?.isSelected =
            UGCBrowsePresenter.likeInfo?.userRecord?.goodStoryIds?.contains(data?.storyInfo?.storyId) ?: false

    }


    /**
     * Zero or a missing count shows the placeholder label instead of the number.
     */
    private fun goodStory(goodNum: Int?) {
        val num = goodNum ?: 0
        if (num > 0) {
            rv?.findViewById<TextView>(R.id.tv_like_num)?.text = "$goodNum"
        } else {
            rv?.findViewById<TextView>(R.id.tv_like_num)?.text = "赞"
        }
    }

    private fun commentCount() {
        if (commentNum > 0) {
            rv?.findViewById<TextView>(R.id.tv_comment_num)?.text = "$commentNum"
        } else {
            rv?.findViewById<TextView>(R.id.tv_comment_num)?.text = "评论"
        }
    }


    private fun initEvent() {
        val storyInfo = story?.storyInfo
        //点赞功能
        rv?.findViewById<LinearLayout>(R.id.ll_like)?.qdClick {
            /**
             * 点击喜欢接口请求
             */
            ugcPresenter?.likeStory(storyInfo, if (rv?.findViewById<ImageView>(R.id.iv_like)?.isSelected == false) LIKE else CANCEL_LIKE);

            /**
             * 页面刷新
             */
            var isLike: Boolean = rv?.findViewById<ImageView>(R.id.iv_like)?.isSelected ?: false
            // The count is changed locally without waiting for the request: with goodNum 5 and the
            // heart unselected, LIKE is sent, goodNum becomes 6 and the heart turns selected.
            var like = storyInfo?.goodNum ?: 0
            if (isLike) {
                storyInfo?.goodNum = --like;
            } else {
                storyInfo?.goodNum = ++like;
            }
            rv?.findViewById<ImageView>(R.id.iv_like)?.isSelected = !isLike
            goodStory(storyInfo?.goodNum)
        }


        val rvInput = rv?.findViewById<EditText>(R.id.et_input)

        rv?.findViewById<LinearLayout>(R.id.ll_comment)?.qdClick {
            // Stories of type "2" hand commenting to another controller through event_comment;
            // others focus the local box and open the keyboard.
            if (storyInfo?.storyType == "2") {
                rv?.tag = story
                send("event_comment", rv)
            } else {
                rvInput?.requestFocus()
                rvInput?.showSoft()

            }
        }

        registerEvent(this, "event_comment_click") {
            clickView = it as View
            // A tag of 1 puts the box in reply mode, so the send handler will take the parent
            // comment from clickView.
            rvInput?.tag = 1
            val name = (it.tag as Comment).account?.nickname
            rvInput?.hint = "回复 @$name"
            rvInput?.setText("", TextView.BufferType.EDITABLE)
            rvInput?.requestFocus()
            rvInput?.showSoft()
        }

        // 软键盘高度监听回调
        registerEvent(this, "event_soft") {
            // A height of 0 means the keyboard has closed; anything else is its height.
            inputComment(it as? Int ?: 0)
        }

        registerEvent(this, "event_comment_deleted") {
            if ((it as Comment).parentCommentId == 0) {
                commentNum--
                commentCount()
            }
        }

        // Empty text after trimming only shows a toast. Otherwise the keyboard is hidden and the
        // comment is posted, as a reply when the box is in reply mode and clickView carries a
        // Comment.
        rv?.findViewById<TextView>(R.id.tv_send)?.qdClick {
            rvInput?.let {
                val inputText = rvInput.trimSpace()
                if (inputText.isEmpty()) {
                    ToastUtils.show("请输入评论内容")
                } else {
                    hidesoft()
                    var parent: Comment? = null
                    if (rvInput.tag == 1) {
                        if (clickView != null && clickView?.tag != null) {
                            parent = clickView?.tag as Comment
                        }
                    }
                    ugcPresenter?.comment(parent, story, rvInput.trimSpace())
                    rvInput.setText("", TextView.BufferType.EDITABLE)
                }
            }
        }


        // Posted so it runs after layout, when rl_input has a measured height; that height minus 1
        // is broadcast.
        rv?.findViewById<RelativeLayout>(R.id.rl_input)?.postDelayed({
            send("event_input_load", rv?.findViewById<RelativeLayout>(R.id.rl_input)!!.height - 1)
        }, 0)

    }

    /**
     * Shows send instead of the right-hand icons while the keyboard is up, restyles the bar, and
     * moves the draft between the box and the cache.
     */
    private fun inputComment(softHeight: Int) {
        rv?.findViewById<LinearLayout>(R.id.ll_right)?.visible(softHeight == 0)
        rv?.findViewById<TextView>(R.id.tv_send)?.visible(softHeight != 0)
        if (softHeight == 0) {
            if (story?.storyInfo?.storyType == "2") {
                if (VideoCommentController.commentView?.isVisible() == true) {
                    rv?.setRBac(R.color.c_ffffff)
                    rv?.findViewById<EditText>(R.id.et_input)?.isSelected = false
                } else {
                    rv?.setRBac(R.color.c_000000)
                    rv?.findViewById<EditText>(R.id.et_input)?.isSelected = true
                }
            } else {
                rv?.setRBac(R.color.c_ffffff)
                rv?.findViewById<EditText>(R.id.et_input)?.isSelected = false
            }
        } else {
            rv?.setRBac(R.color.c_ffffff)
            rv?.findViewById<EditText>(R.id.et_input)?.isSelected = false
        }
        // Space the keyboard and the bar take together, e.g. a 700 px keyboard and a 120 px bar
        // give 820.
        val originHeight = softHeight + rv!!.height
        // On close, the draft goes to the cache under the current target, then the box goes back
        // to story mode: tag 0, empty text, default hint, no clickView.
        if (softHeight == 0) {
            send("event_view_adapter", 0);
            if (clickView == null) {
                contentCache[STORY] = rv?.findViewById<EditText>(R.id.et_input)?.trimSpace()!!
            } else {
                clickView?.tag?.let {
                    contentCache[(it as Comment).commentId.toString()] = rv?.findViewById<EditText>(R.id.et_input)?.trimSpace()!!
                }
            }
            rv?.findViewById<EditText>(R.id.et_input)!!.tag = 0
            rv?.findViewById<EditText>(R.id.et_input)!!.setText("", TextView.BufferType.EDITABLE)
            rv?.findViewById<EditText>(R.id.et_input)!!.hint = "说点什么..."
            clickView = null
        } else {
            // On open, the draft saved for the current target is put back before the layout is
            // told how much space to reserve.
            if (clickView == null) {
                rv?.findViewById<EditText>(R.id.et_input)!!.setText(contentCache[STORY], TextView.BufferType.EDITABLE)
            } else {
                clickView?.tag?.let {
                    rv?.findViewById<EditText>(R.id.et_input)!!.setText(contentCache[(it as Comment).commentId.toString()], TextView.BufferType.EDITABLE)
                }
            }
            send("event_view_adapter", originHeight);
            adapterNotify(originHeight)

        }
    }

    private var scroll = 0
    private fun adapterNotify(placeHeight: Int) {
        if (clickView != null) {
            // Screen Y of the tapped comment's bottom edge.
            val location = clickView?.getScreenY()!! + clickView?.measuredHeight!!
            val last = SystemTool.getScreenHeight() - location
            // The comment is scrolled only if the keyboard and bar would cover it: a 2000 px
            // screen with the comment ending at 1500 leaves 500, so a space of 820 sends a scroll
            // of 320.
            if (last < placeHeight) {
                scroll =  placeHeight - last
                send("event_view_scroll", scroll)
            }
        }
    }
}
