/*
 * Shows one user-made story. It reads ids from the intent, asks the presenter to load the story,
 * and builds the screen in bind once the data arrives. A video story gets video, scroller and
 * comment controllers, and any other type gets a normal list. The author header is always built,
 * and an input bar is added when comments are allowed. Controllers talk to each other through
 * named events registered in initEvent. A global layout listener tracks the soft keyboard,
 * broadcasts its height as "event_soft" and shows a full-screen overlay that hides the keyboard
 * when touched.
 */
package com.lorvelix.bigbang.ui.ugc.browse.activity

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.ui.ugc.browse.controller.AuthorController
import com.lorvelix.bigbang.ui.ugc.browse.controller.InputController
import com.lorvelix.bigbang.ui.ugc.browse.controller.NormalController
import com.lorvelix.bigbang.ui.ugc.browse.controller.VideoCommentController
import com.lorvelix.bigbang.ui.ugc.browse.controller.VideoScrollController
import com.lorvelix.bigbang.ui.ugc.browse.controller.VideoUGCController
import com.lorvelix.bigbang.ui.ugc.browse.extension.addComment
import com.lorvelix.bigbang.ui.ugc.browse.extension.gone
import com.lorvelix.bigbang.ui.ugc.browse.extension.hidesoft
import com.lorvelix.bigbang.ui.ugc.browse.extension.mixUser
import com.lorvelix.bigbang.ui.ugc.browse.extension.qdClickQuick
import com.lorvelix.bigbang.ui.ugc.browse.extension.registerEvent
import com.lorvelix.bigbang.ui.ugc.browse.extension.send
import com.lorvelix.bigbang.ui.ugc.browse.extension.visible
import com.lorvelix.bigbang.ui.ugc.browse.model.Comment
import com.lorvelix.bigbang.ui.ugc.browse.model.Story
import com.lorvelix.bigbang.ui.ugc.browse.presenter.UGCBrowsePresenter
import com.lorvelix.bigbang.ui.view.EmptyView
import com.lorvelix.utils.StatusBarUtils
import com.lorvelix.utils.SystemTool

class UGCBroseActivity : BaseActivity() {

    private var storyType: String? = null
    private var presenter: UGCBrowsePresenter? = null
    private var story: Story? = null
    /**
     * Set from the "event_input_load" event and passed to VideoCommentController when the comment
     * view is built.
     */
    var inputHeight = 0
    /**
     * The first visible-frame height measured, used as the keyboard-closed baseline; 0 means no
     * layout pass has been measured yet.
     */
    var mWindowHeight = 0

    // Detects the soft keyboard by comparing the visible display frame with the initial window height
    val global = ViewTreeObserver.OnGlobalLayoutListener {
        val decorView = window?.decorView
        val r = Rect()
        decorView?.getWindowVisibleDisplayFrame(r)
        val h = r.height()
        if (mWindowHeight == 0) {
            mWindowHeight = h
        } else {
            if (mWindowHeight != h) {
                // Example: baseline 2000, visible frame 1200 and realNeedSoft of 100 give a
                // keyboard height of 700.
                val keyHeight = mWindowHeight - h - SystemTool.realNeedSoft(this)
                // Sent only on the change from closed to open, so later layout passes with the
                // keyboard still open send nothing new, even if the height changes.
                if (lastSoft == 0) {
                    lastSoft = keyHeight
                    send("event_soft", lastSoft)
                }
                findViewById<View>(R.id.v_full)?.visible()
            } else {
                if (lastSoft != 0) {
                    lastSoft = 0
                    send("event_soft", lastSoft)
                }
                findViewById<View>(R.id.v_full)?.gone()
            }
        }
    }

    override fun initTheme() {
        super.initTheme()
        // The intent's type only picks the status bar style; bind later branches on the loaded
        // story's own type.
        storyType = intent.getStringExtra("story_type")
        if (storyType == STORY_VIDEO) {
            StatusBarUtils.setStatusMode(this, false)
            StatusBarUtils.setColor(this, resources.getColor(R.color.c_000000))
        }
    }

    override fun initViews() {
        findViewById<EmptyView>(R.id.ev_empty)?.setEmptyContent(R.string.ugc_loading)
        findViewById<EmptyView>(R.id.ev_empty)?.visible()
        initEvent()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initData()
        // The like list is requested right after the story request, without waiting for bind.
        presenter?.getLikeList()
    }

    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>> {
        if (presenter == null) {
            presenter = UGCBrowsePresenter(this)
        }
        // The presenter is created lazily here, and initData and the event handlers use it only
        // through this field.
        return presenter as IPresenter<IBaseView<IBaseModel>>
    }

    private fun initData() {
        val unionId = intent.getStringExtra("union_id")
        val groupId = intent.getStringExtra("group_id")
        val uid = intent.getStringExtra("uid")
        val storyId = intent.getStringExtra("story_id")
        presenter?.getUGC(unionId, groupId, uid, storyId)
    }

    override fun bind(requestCode: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        // The mixUser result is cast to Story without a check, so bind expects data to yield a
        // Story.
        this.story = data?.mixUser() as Story
        // The input bar appears only when both commentOpen and commentCan are positive; a missing
        // setting counts as 0.
        if ((story?.commentSetting?.commentOpen ?: 0) > 0 && (story?.commentSetting?.commentCan ?: 0) > 0) {
            initBottom()
        }
        initAuthor()
        if (story?.storyInfo?.storyType == STORY_VIDEO) {
            initVideo()
        } else {
            initNormal()
        }
        findViewById<EmptyView>(R.id.ev_empty)?.gone()
    }

    private fun initAuthor() {
        AuthorController(findViewById<RelativeLayout>(R.id.rl_author)!!).bindData(this.story)
    }

    private fun initNormal() {
        // rv_normal is looked up only after its stub is made visible, and the non-null assertion
        // expects it to exist by then.
        findViewById<ViewStub>(R.id.vs_normal)!!.visible()
        NormalController(findViewById<RecyclerView>(R.id.rv_normal)!!).bindData(this, story)
    }

    private fun initVideo() {
        findViewById<ViewStub>(R.id.vs_video)!!.visible()
        val controller = VideoUGCController(findViewById<ScrollView>(R.id.sc_video)!!)
        // The controller observes this activity's lifecycle so it can react to its state changes.
        lifecycle?.addObserver(controller)
        controller.bindData(story)
        findViewById<ViewStub>(R.id.vs_video_scroller)!!.visible()
        VideoScrollController(findViewById<ScrollView>(R.id.sc_scroller)!!).bindData(story)
    }


    private fun initBottom() {
        findViewById<ViewStub>(R.id.vs_input)!!.visible()
        val controller = InputController(findViewById<RelativeLayout>(R.id.rl_input)!!)
        lifecycle?.addObserver(controller)
        controller.bindData(story)
    }

    private infix fun initComment(data2: Any?) {
        // Skipped when vs_video_comment cannot be found, so the comment controller is only built
        // while the stub is still present.
        findViewById<ViewStub>(R.id.vs_video_comment)?.let {
            it.visible()
            VideoCommentController(findViewById<ScrollView>(R.id.sc_root) as ViewGroup).bindData(story, data2, inputHeight)
        }
    }

    private fun initEvent() {
        findViewById<ImageView>(R.id.iv_back)?.qdClickQuick {
            finish()
        }

        registerEvent("event_comment_update") {
            presenter?.getLikeList(true)
        }

        registerEvent("event_like_click") { data1 ->
            presenter?.likeComment(story?.storyInfo, data1)
        }

        registerEvent("event_comment") { data1 ->
            initComment(data1)
        }

        registerEvent("event_add_comment") { data1 ->
            if (story?.storyInfo?.storyType == STORY_VIDEO) {
                // The event payload must be a View whose tag is a Comment, and only video stories
                // handle it.
                val comment = (data1 as View).tag as Comment
                story?.addComment(comment)
                initComment(data1)
            }
        }

        registerEvent("event_input_load") { data1 ->
            inputHeight = data1 as Int
        }

        // Returning true consumes every touch on the overlay, which only hides the keyboard.
        findViewById<View>(R.id.v_full)!!.setOnTouchListener { _, _ ->
            hidesoft()
            true
        }

        // Paired with the removal in onDestroy so the listener does not outlive the activity.
        window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(global)
    }

    override fun onDestroy() {
        super.onDestroy()
        window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(global)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.ugc_activity_scan
    }

    companion object {

        /**
         * Held in the companion, so its value is shared by all instances and carries over between
         * activities.
         */
        var lastSoft: Int = 0
        /**
         * Story type value compared in initTheme and bind to choose the video layout.
         */
        const val STORY_VIDEO = "2"
    }

}
