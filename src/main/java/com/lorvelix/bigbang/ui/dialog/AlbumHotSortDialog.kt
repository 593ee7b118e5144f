/*
 * Builds a bottom dialog, 550 dp tall, that lists hot album sort options and has a cancel text on
 * the left of its title bar. The constructor runs initDialog and then subscribes to
 * "event_album_info", which tears down the dialog's view. initDialog inflates the shared
 * controller layout and sets up the title bar. It then builds the CommonFragmentDialog, places an
 * AlbumHotSortController's RecyclerView into the container and asks the controller to refresh. A
 * null activity skips all of this, so mDialog stays null and show and hide are inert.
 */
package com.lorvelix.bigbang.ui.dialog

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.controller.album.AlbumHotSortController
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.common.dialog.CommonFragmentDialog
import kotlinx.android.synthetic.main.layout_dialog_controller.view.*
import org.jetbrains.anko.dip

/**
 * 相册热门排序dialog
 */

class AlbumHotSortDialog(activity: FragmentActivity?) {
    private lateinit var mActivity: FragmentActivity
    private var mDialog: CommonFragmentDialog? = null
    private var mView: View? = null

    init {
        activity?.let {
            mActivity = it
            initDialog()

            //监听观察者
            EventDispatcher.getInstance().observer(
                "event_album_info",
                mActivity,
                object : EventDispatcher.ObserverListener {
                    override fun callback(event: String?, obj: Any?) {
                        if (event == "event_album_info") {
                            mDialog?.onDestroyView()
                        }
                    }
                })
        }
    }


    private fun initDialog() {
        //创建一个view
        mView = CommonViewUtils.newInstance(mActivity, R.layout.layout_dialog_controller)

        // The title bar is switched to text-only mode: the cancel text goes on the left and the
        // left icon is hidden below.
        mView?.dialog_custom_title?.setLeftText(R.string.txt_cancel)

        mView?.dialog_custom_title?.setTitle(R.string.txt_import_album_hot)

        mView?.dialog_custom_title?.setLeftIconVisible(false)

        //创建dialog
        mDialog = CommonFragmentDialog.Builder()
                .setContentView(mView)
                .setContentLayoutParams(FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        mActivity.dip(550)))
                .setDialogBgResId(R.drawable.shape_transparent_bg)
                .build()

        mView?.let {
            //创建controller并添加到dialog
            val albumHotSortController = AlbumHotSortController(mActivity, "album_dialog_list")
            mActivity.lifecycle.addObserver(albumHotSortController)
            // This controller is not handed the container, so its RecyclerView has to be added
            // here before any data is loaded.
            it.dialog_ll_container?.addView(albumHotSortController.getRv())
            // Loads data only after the list is attached to the dialog's content view.
            albumHotSortController.refreshDataBack()

            //点击取消可以关闭提示框
            it.dialog_custom_title?.leftText()?.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(view: View) {
                    hide()
                }
            })
        }
    }

    @JvmOverloads
    fun show(albumCount: Int? = 0) {

        // The safe-call chain stops at a null mDialog without evaluating mActivity, so an instance
        // made with a null activity does nothing here.
        mDialog?.setTransparent()
                ?.setShowAtBottom()
                ?.showMatchWidth(mActivity)
    }

    fun hide() {
        // Comparing with true covers both a null mDialog and a dialog that was never added, so
        // dismiss is only called on a shown dialog.
        if (mDialog?.isAdded == true) {
            mDialog?.dismiss()
        }
    }
}
