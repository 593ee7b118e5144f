/*
 * Shows one of two lazily created fragments and keeps a single UGCBean across trips to the
 * preview. An observed flag on PublishUGCViewModel, 1 when there is content, enables Next. Next
 * asks the current fragment for its result, fills the bean and opens the preview for a result. The
 * bean is reset whenever the kind of post changes, and it reaches the caller only after the
 * preview returns it as ready.
 */
package com.lorvelix.bigbang.ui.ugc.publish

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.TitleHandler
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.view.xrichedito.EditItem
import com.lorvelix.bigbang.ui.ugc.publish.bean.UGCBean

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivityForResult

import java.io.Serializable

/**
 * Writes a post: pictures and text (PublishArticleFragment) or a video (PublishVideoFragment).
 * "Next" opens PublishPreviewActivity; when it comes back with the bean to publish, that bean is
 * handed to the caller under "mData" (the caller's PublishUGCContoller uploads and publishes it).
 * "mData" in: where the post comes from (1 my works, 2 a room, whose id is "groupId").
 */
class PublishUGCActivity : BaseTitleActivity() {

    companion object {
        /**
         * The caller gets this screen's result under REQUEST_CODE_PUBLISH, the code show() starts
         * it with; REQUEST_CODE_PREVIEW is the request this screen makes to the preview.
         */
        const val REQUEST_CODE_PUBLISH = 2
        const val REQUEST_CODE_PREVIEW = 3

        @JvmStatic
        fun show(activity: Activity, groupId: String?) {
            // show() always passes 2, the room case, together with the room id.
            activity.startActivityForResult<PublishUGCActivity>(REQUEST_CODE_PUBLISH, "mData" to 2, "groupId" to groupId)
        }
    }

    private var mFrom = 0
    private var mGroupId: String? = null
    private var mUGCBean: UGCBean? = null
    private var mArticleFragment: PublishArticleFragment? = null
    private var mVideoFragment: PublishVideoFragment? = null
    private var mCurFragment: Fragment? = null
    private var mTvNext: TextView? = null

    override fun getPresenter(): Nothing? = null

    override fun bind(type: String?, fromData: IBaseModel?, toData: MutableList<Any>?) {}

    override fun getContentLayoutId(): Int = R.layout.activity_publish_ugc

    override fun getTitleText(): String = getString(R.string.txt_publish_ugc)

    override fun initViews() {
        // A missing extra gives 0, which goes into the bean unchanged.
        mFrom = intent.getIntExtra("mData", 0)
        mGroupId = intent.getStringExtra("groupId")
        ViewModelProviders.of(this).get(PublishUGCViewModel::class.java).mContentChangListener.observe(this, Observer {
            setNextEnable(it == 1)
        })
        findViewById<View>(R.id.tv_publish_article).setOnClick { showArticle() }
        findViewById<View>(R.id.tv_publish_video).setOnClick { showVideo() }
        showArticle()
    }

    override fun customTitle(titleHandler: TitleHandler?) {
        super.customTitle(titleHandler)
        // Next is inflated into the title's right side at 30dp high, and it starts disabled until
        // content is reported.
        mTvNext = CommonViewUtils.newInstance(this, R.layout.layout_create_img_next_step_right) as TextView
        titleHandler?.setTitleRight(mTvNext, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dip(30)))
        mTvNext?.setOnClick { next() }
        setNextEnable(false)
    }

    private fun setNextEnable(enable: Boolean) {
        mTvNext?.isEnabled = enable
        // A disabled Next is also drawn at 40% opacity.
        mTvNext?.alpha = if (enable) 1f else 0.4f
    }

    private fun showArticle() {
        // Each fragment is created once, and the same instance comes back on every later switch.
        if (mArticleFragment == null) mArticleFragment = PublishArticleFragment.newInstance()
        switchTo(mArticleFragment!!)
    }

    private fun showVideo() {
        if (mVideoFragment == null) mVideoFragment = PublishVideoFragment.newInstance()
        switchTo(mVideoFragment!!)
    }

    private fun switchTo(fragment: Fragment) {
        // Tapping the current kind again does nothing, so its content and the bean are kept.
        if (fragment === mCurFragment) return
        // A new kind of post starts over: the other kind's text and media are dropped.
        mCurFragment = fragment
        mUGCBean = null
        setNextEnable(false)
        findViewById<View>(R.id.tv_publish_article).isSelected = fragment === mArticleFragment
        findViewById<View>(R.id.tv_publish_video).isSelected = fragment === mVideoFragment
        // commit() is asynchronous, so the new fragment's view does not exist yet right after this
        // line.
        supportFragmentManager.beginTransaction().replace(R.id.fl_publish_content, fragment).commit()
    }

    private fun next() {
        val onResult = { isEmpty: Int, _: Boolean, data: MutableList<EditItem>? ->
            // -1: nothing written or picked yet
            if (isEmpty != -1) preview(data)
        }
        // Anything that is not the video fragment goes to the article fragment; the Boolean in the
        // callback is ignored.
        if (mCurFragment === mVideoFragment) mVideoFragment?.getResult(onResult) else mArticleFragment?.getResult(onResult)
    }

    private fun preview(data: MutableList<EditItem>?) {
        // Reuses the bean from an earlier preview so the choices made there carry over; it is null
        // after a kind switch.
        val bean = mUGCBean ?: UGCBean()
        bean.from = mFrom
        bean.groupId = mGroupId
        if (mCurFragment === mVideoFragment) {
            bean.setVideo()
            // The video fragment's images go in as a new mutable list, while the article's list is
            // passed as it is.
            bean.setmSelectImages(mVideoFragment?.selectImages?.toMutableList())
            bean.toMakeVideo(data)
        } else {
            bean.seArticle()
            bean.setmSelectImages(mArticleFragment?.mSelectImages)
            bean.toMakeArticle(data)
        }
        mUGCBean = bean
        // The bean travels as a Serializable extra, so the preview works on its own copy and its
        // changes come back only through the result.
        startActivityForResult<PublishPreviewActivity>(REQUEST_CODE_PREVIEW, "mData" to bean as Serializable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled preview, or any other request code, leaves the screen as it was.
        if (requestCode != REQUEST_CODE_PREVIEW || resultCode != Activity.RESULT_OK) return
        val bean = data?.getSerializableExtra("mData") as UGCBean?
        when {
            // "give up": the post is dropped
            bean == null -> finish()
            // "back to edit": keep writing, the preview's choices stay in the bean
            bean.isBackEdit -> mUGCBean = bean
            else -> {
                // The caller receives the bean to publish under mData.
                setResult(Activity.RESULT_OK, Intent().putExtra("mData", bean as Serializable))
                finish()
            }
        }
    }
}
