/*
 * Builds a bottom-anchored, full-width dialog listing the user's albums for import, wrapping a
 * CommonFragmentDialog whose content holds a title bar and an AlbumMineController list. A non-null
 * activity builds the dialog at construction and subscribes to "event_album_info", which tears the
 * dialog's view down. With a null activity nothing is built, so show() and hide() do nothing.
 */
package com.lorvelix.bigbang.ui.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.controller.album.AlbumMineController
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.view.CustomTitleView
import com.lorvelix.common.dialog.CommonFragmentDialog

import org.jetbrains.anko.dip

class AlbumMineDialog(activity: FragmentActivity?) {

    private var mDialog: CommonFragmentDialog? = null
    private var mView: View? = null
    /**
     * Assigned only when the constructor receives a non-null activity.
     */
    private lateinit var mActivity: FragmentActivity
    init {
        activity?.let {
            mActivity = it
            initDialog()
            // The observer is registered against mActivity, so the event subscription is tied to
            // that activity.
            EventDispatcher.getInstance().observer("event_album_info", mActivity, object : EventDispatcher.ObserverListener {
                override fun callback(key: String?, args: Any?) {
                    if (key == "event_album_info") {
                        mDialog?.onDestroyView()
                    }
                }

            })
        }
    }

    /**
     * Lets Java callers call show() with no argument.
     */
    @JvmOverloads
    fun show(albumCount:Int = 0){
        mDialog?.setTransparent()?.setShowAtBottom()?.showMatchWidth(mActivity)
    }

    fun hide(){
        // Dismissing only while the fragment is added makes hide() a no-op for a dialog that was
        // never shown or is already gone.
        if(mDialog?.isAdded == true){
            mDialog?.dismiss()
        }

    }

    private fun initDialog() {
        mView = CommonViewUtils.newInstance(mActivity, R.layout.layout_dialog_controller)
        mView?.findViewById<CustomTitleView>(R.id.dialog_custom_title)?.setLeftIconVisible(false)
        mView?.findViewById<CustomTitleView>(R.id.dialog_custom_title)?.setLeftText(R.string.txt_cancel)
        mView?.findViewById<CustomTitleView>(R.id.dialog_custom_title)?.setTitle(R.string.txt_import_album_mine)
        // The content height is fixed at 550dp, converted to pixels for this activity by Anko's
        // dip.
        mDialog = CommonFragmentDialog.Builder().setContentView(mView).setContentLayoutParams(FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mActivity.dip(550))).setDialogBgResId(R.drawable.shape_transparent_bg).build()
        mView?.let {
            val controller = AlbumMineController(mActivity, "album_dialog_list")
            // Registering the controller as an observer ties it to the activity's lifecycle.
            mActivity.lifecycle.addObserver(controller)
            it.findViewById<FrameLayout>(R.id.dialog_ll_container)?.addView(controller.rv)
            controller.refreshDataBack()
            // The left title text, labelled cancel, closes the dialog.
            it.findViewById<CustomTitleView>(R.id.dialog_custom_title)?.leftText()?.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(v: View?) {
                    hide()

                }

            })
        }

    }
}
