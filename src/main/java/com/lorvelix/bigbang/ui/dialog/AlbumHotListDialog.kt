/*
 * Builds a bottom dialog, 550 dp tall, that shows the second-level hot album list for one parent
 * type and one title type, and lets callers show or hide it. The constructor stores its arguments
 * and runs initDialog. initDialog inflates the shared controller layout, builds the
 * CommonFragmentDialog and attaches an AlbumHotListController. The constructor then subscribes to
 * "event_album_info". Anko's dip turns 550 dp into pixels, so at density 2.0 the height is 1100
 * px. With a null activity nothing is initialised, mDialog stays null, and show and hide do
 * nothing.
 */
package com.lorvelix.bigbang.ui.dialog

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.controller.album.AlbumHotListController
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.AlbumTitleTypeModel
import com.lorvelix.common.dialog.CommonFragmentDialog
import kotlinx.android.synthetic.main.layout_dialog_controller.view.*
import org.jetbrains.anko.dip

/**
 * 相册热门二级列表dialog
 */

class AlbumHotListDialog(activity: FragmentActivity?, hotTypeModel: AlbumTitleTypeModel, hotTitleModel: AlbumTitleTypeModel) {
    /**
     * Set only when a non-null activity is passed, and initDialog runs only after that.
     */
    private lateinit var mActivity: FragmentActivity
    private lateinit var mHotTypeModel: AlbumTitleTypeModel //父类型（一级）
    private lateinit var mHotTitleModel: AlbumTitleTypeModel //title类型（二级）
    /**
     * Null until initDialog builds it, and it stays null for a null activity, so every later use
     * goes through a safe call.
     */
    private var mDialog: CommonFragmentDialog? = null
    private var mView: View? = null

    init {
        activity?.let {
            mActivity = it
            mHotTypeModel = hotTypeModel
            mHotTitleModel = hotTitleModel
            initDialog()

            //监听观察者
            EventDispatcher.getInstance(). observer(
                "event_album_info",
                mActivity,
                object : EventDispatcher.ObserverListener {
                    override fun callback(event: String?, obj: Any?) {
                        if (event == "event_album_info") {
                            // The album-info event tears down the dialog's view through
                            // onDestroyView instead of dismissing it.
                            mDialog?.onDestroyView()
                        }
                    }
                })
        }
    }


    private fun initDialog() {
        //创建一个view
        mView = CommonViewUtils.newInstance(mActivity, R.layout.layout_dialog_controller)

        //设置title信息
        mView?.dialog_custom_title?.let {
            // Joins both names with a spaced dash, so parent "Travel" and title "Beach" give
            // "Travel - Beach"; the controller receives the same string as its album type.
            it.setTitle(mHotTypeModel.name + " - " + mHotTitleModel.name)
        }

        //创建dialog
        mDialog = CommonFragmentDialog.Builder()
                .setContentView(mView)
                .setContentLayoutParams(FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        mActivity.dip(550)))
                .setDialogBgResId(R.drawable.shape_transparent_bg)
                .build()

        // Runs after the dialog is built, so the controller fills a container that already sits
        // inside the dialog's content view.
        mView?.let {
            //创建controller并添加到dialog
            val albumHotListController = AlbumHotListController(
                    mActivity, it.dialog_ll_container, mHotTitleModel)
                    .setType("album_dialog_list")
                    .setAlbumType(mHotTypeModel.name + " - " + mHotTitleModel.name)
            // The controller observes the activity's lifecycle, not the dialog's.
            mActivity.lifecycle.addObserver(albumHotListController)

            //点击取消可以关闭提示框
            it.dialog_custom_title?.leftText()?.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(view: View) {
                    hide()
                }
            })
        }
    }

    fun show() {
        mDialog?.setGravity(Gravity.BOTTOM)
                ?.setAnim(R.style.right_slide_animation)
                ?.setTransparent()
                ?.showMatchWidth(mActivity)
    }

    fun hide() {
        // Comparing with true covers both a null mDialog and a dialog that was never shown, so
        // hide before show never reaches dismiss.
        if (mDialog?.isAdded == true) {
            mDialog?.dismiss()
        }
    }
}
