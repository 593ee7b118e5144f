/*
 * Drives a comment panel that slides up from below, keeps the shown comment count and reacts to
 * app-wide events. setViews registers the event handlers, and bindData sizes the panel, fills the
 * list through a CommentController and seeds the count from the story. Adding or deleting a
 * top-level comment changes the count, while touching the area above the panel slides it down and
 * hides it. The bound panel view is also kept in the companion field, which every instance shares.
 */
package com.lorvelix.bigbang.ui.ugc.browse.controller

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.ugc.browse.extension.gone
import com.lorvelix.bigbang.ui.ugc.browse.extension.hidesoft
import com.lorvelix.bigbang.ui.ugc.browse.extension.inVisible
import com.lorvelix.bigbang.ui.ugc.browse.extension.registerEvent
import com.lorvelix.bigbang.ui.ugc.browse.extension.setRBac
import com.lorvelix.bigbang.ui.ugc.browse.extension.showSoft
import com.lorvelix.bigbang.ui.ugc.browse.extension.visible
import com.lorvelix.bigbang.ui.ugc.browse.model.Comment
import com.lorvelix.bigbang.ui.ugc.browse.model.Story
import com.lorvelix.utils.SystemTool

class VideoCommentController(viewGroup: ViewGroup) : BaseViewController(viewGroup) {
    var commentNum = 0
    var input: View? = null

    companion object {
        /**
         * Holds the rv of whichever instance ran bindData most recently.
         */
        var commentView: View? = null
    }

    override fun setViews() {
        initEvent()
    }

    override fun onCreateLayoutId(): Int? {
        return -1
    }

    private fun initEvent() {
        // The payload must be an Int pixel offset, and the comment list scrolls vertically by that
        // amount.
        registerEvent("event_view_scroll") { y ->
            rv?.findViewById<RecyclerView>(R.id.rv_comment_video)?.scrollBy(0, y as Int)
        }
        //关闭评论
        rv?.findViewById<View>(R.id.v_click_miss)!!.setOnTouchListener { _, _ -> goneView() }
        // Returning true consumes touches on the panel itself, so they never reach v_click_miss,
        // which would close it.
        rv?.findViewById<RelativeLayout>(R.id.rl_comment)?.setOnTouchListener { _, _ ->
            true
        }
        //增加评论后重新布局
        registerEvent("event_add_comment") {
            // When the panel is gone it is only shown again and the count stays the same; the
            // count changes only while the panel is already visible.
            if (rv?.visibility == View.GONE) {
                rv?.findViewById<View>(R.id.v_click_miss)!!.visible()
                rv?.visible()
                rv?.animate()?.alpha(1.0f)?.translationY(0f)?.setDuration(400)?.start()
            } else {
                //一级评论
                if (((it as View).tag as Comment).parentCommentId == 0) {
                    // Here the payload must be a View whose tag is a Comment, whereas
                    // event_comment_deleted receives the Comment itself.
                    commentNum++
                    rv?.findViewById<TextView>(R.id.tv_comment_count)?.text = "共" + commentNum + "条评论"
                }
            }
        }
        registerEvent("event_comment") {
            clickComment(it)
        }
        //删除评论后重新布局
        registerEvent("event_comment_deleted") {
            //一级评论
            if (it is Comment && (it).parentCommentId == 0) {
                commentNum--
                rv?.findViewById<TextView>(R.id.tv_comment_count)?.text = "共" + commentNum + "条评论"
            }
        }
    }

    /**
     * A visible panel gets input focus and the keyboard; a hidden one is only revealed with the
     * same 400 ms slide-in used elsewhere, without focus.
     */
    private fun clickComment(it: Any?) {
        input = it as View
        input?.setRBac(R.color.c_ffffff)
        if (rv?.visibility!! == View.VISIBLE) {
            input?.findViewById<EditText>(R.id.et_input)?.requestFocus()
            input?.findViewById<EditText>(R.id.et_input)?.showSoft()
        } else {
            rv?.findViewById<View>(R.id.v_click_miss)!!.visible()
            rv?.visible()
            rv?.animate()?.alpha(1.0f)?.translationY(0f)?.setDuration(400)?.start()
        }
    }

    private fun goneView(): Boolean {
        // Fades out while sliding down by two thirds of the screen height, the same offset
        // commentHeight starts from.
        rv?.animate()!!.alpha(0.0f)?.translationY((SystemTool.getScreenHeight() * 2 / 3).toFloat())?.setDuration(400)?.start()
        hidesoft()
        input?.setRBac(R.color.c_000000)
        // Hiding and resetting the scroll wait the same 400 ms as the animation, so the view
        // disappears only after it ends; the posting result is returned to the touch listener.
        return rv?.postDelayed({
            rv?.gone()
            rv?.findViewById<View>(R.id.v_click_miss)!!.inVisible()
            rv?.findViewById<ScrollView>(R.id.sc_root)!!.scrollTo(0, 0)
        }, 400)!!
    }

    fun bindData(story: Story?, clickView: Any?, inputHeight: Int) {
        if (clickView is View) {
            input = clickView as View
            input?.setRBac(R.color.c_ffffff)
        }
        initHeight(inputHeight)
        commentHeight()
        rv?.findViewById<View>(R.id.v_click_miss)!!.visible()
        CommentController(rv?.findViewById<RecyclerView>(R.id.rv_comment_video) as ViewGroup).bindData(story)
        // The count starts from the story and is then changed locally by the add and delete
        // events.
        commentNum = story?.storyInfo?.commentNum ?: 0
        rv?.findViewById<TextView>(R.id.tv_comment_count)?.text = "共" + commentNum + "条评论"
        commentView = rv
    }

    private fun commentHeight() {
        val layoutParams = rv?.findViewById<RelativeLayout>(R.id.rl_comment)?.layoutParams
        layoutParams?.height = SystemTool.getScreenHeight() * 2 / 3
        rv?.findViewById<RelativeLayout>(R.id.rl_comment)?.layoutParams = layoutParams
        // Starts the panel shifted down by its own height, for example 1280 px on a 1920 px
        // screen, then animates it up to 0 over 400 ms.
        rv?.translationY = (layoutParams?.height ?: 0).toFloat()
        rv?.animate()?.alpha(1.0f)?.translationY(0f)?.setDuration(400)?.start()
    }

    private fun initHeight(inputHeight:Int) {
        val layoutParams = rv?.findViewById<RelativeLayout>(R.id.rl_comment_root)!!.layoutParams
        // The root and the dismiss area both take the height left after the status bar and the
        // input, for example 1920 - 60 - 150 = 1710 px.
        layoutParams?.height = SystemTool.getScreenHeight(context) - SystemTool.getStatusBarHeight(context) - inputHeight
        rv?.findViewById<RelativeLayout>(R.id.rl_comment_root)?.layoutParams = layoutParams
        val v = rv?.findViewById<View>(R.id.v_click_miss)!!
        val layoutParams1 = v.layoutParams

        layoutParams1?.height = SystemTool.getScreenHeight(context) - SystemTool.getStatusBarHeight(context) - inputHeight
        rv?.findViewById<View>(R.id.v_click_miss)?.layoutParams = layoutParams1
    }

    override fun bind(s: String?, data: IBaseModel?, listData: MutableList<Any>?) {}
}
