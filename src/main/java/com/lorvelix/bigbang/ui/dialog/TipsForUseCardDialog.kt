/*
 * Builds a bottom-anchored, full-width dialog 330dp tall that lists tips from a string array,
 * numbering each from 1. The constructor inflates the content view and builds the dialog right
 * away. The list adapter and the OK button handler are only wired when that view attaches to a
 * window, and detaching drops the view reference. The OK button and the title bar's left text both
 * call hide, and the companion show builds a fresh instance on every call.
 */
package com.lorvelix.bigbang.ui.dialog

import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.AlbumTitleTypeModel
import com.lorvelix.bigbang.ui.view.CustomTitleView
import com.lorvelix.bigbang.ui.addinteraction.adapter.CommonAdapter
import com.lorvelix.bigbang.ui.addinteraction.adapter.ViewHolder
import com.lorvelix.bigbang.ui.ugc.publish.setOnClick
import com.lorvelix.common.dialog.CommonFragmentDialog

import org.jetbrains.anko.dip

class TipsForUseCardDialog {

    /**
     * Stays null when the constructor receives a null activity, so show and hide then do nothing.
     */
    private var mDialog: CommonFragmentDialog? = null
    internal var mView: View? = null
    /**
     * Assigned only for a non-null activity; show passes it to showMatchWidth only after mDialog
     * proves non-null, so a null activity never reaches an uninitialized read.
     */
    private lateinit var mActivity: FragmentActivity
    constructor(activity: FragmentActivity?) {
        if (activity != null) {
            mActivity = activity
            initDialog()
        }
    }

    private fun initDialog() {
        mView = CommonViewUtils.newInstance(mActivity, R.layout.dialog_tips_for_use_card)
        mView?.run {
            val customView = findViewById<CustomTitleView>(R.id.dialog_custom_title)
            // The title is set only when both models are non-null, joined as "type - title".
            if (mHotTypeModel != null && mHotTitleModel != null) customView?.setTitle(mHotTypeModel?.name + " - " + mHotTitleModel?.name)
        }
        mDialog = CommonFragmentDialog.Builder()
                .setContentView(mView)
                .setContentLayoutParams(FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mActivity.dip(330)))
                .setDialogBgResId(R.drawable.shape_transparent_bg)
                .build()

        // List setup is deferred to attach, so the string array and adapter are built when the
        // dialog's view is actually placed in a window.
        mView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(v: View?) {
                // Clearing the reference makes the mView?.run blocks in a later attach callback
                // skip their work.
                mView = null
            }

            override fun onViewAttachedToWindow(v: View?) {
                val uStrs = mActivity.resources.getStringArray(R.array.tips_for_use_card)
                val adapter: CommonAdapter<String> = object : CommonAdapter<String>(mActivity, uStrs.toList(), R.layout.item_tips_for_use_card) {
                    override fun convert(helper: ViewHolder, item: String, position: Int) {
                        helper.setText(R.id.tv_content, item)
                        // position is zero-based, so the first tip is labelled 1.
                        helper.setText(R.id.tv_count, (position + 1).toString())
                    }
                }
                mView?.run {
                    findViewById<ListView>(R.id.lv)?.adapter = adapter
                }

                mView?.run {
                    findViewById<TextView>(R.id.tv_ok)?.setOnClick {
                        hide()
                    }
                }

            }
        })

        mView?.let {
            val customView = it.findViewById<CustomTitleView>(R.id.dialog_custom_title)
            customView?.run {
                leftText()?.apply {
                    // The touch listener turns a tap on the title's left text into onTouchClick,
                    // which closes the dialog the same way the OK button does.
                    setOnTouchListener(object : OnClickEffectTouchListener() {
                        override fun onTouchClick(v: View?) {
                            hide()
                        }
                    })
                }
            }
        }
    }


    companion object {
        fun show(activity: FragmentActivity?) {
            TipsForUseCardDialog(activity).show()
        }
    }

    private var mHotTypeModel: AlbumTitleTypeModel? = null
    private var mHotTitleModel: AlbumTitleTypeModel? = null
    @JvmOverloads
    fun show(albumCount: Int = 0) {
        mDialog?.setShowAtBottom()?.showMatchWidth(mActivity)
    }

    fun hide() {
        mDialog?.run {
            // Dismisses only while the dialog fragment is added, so calling hide before show does
            // nothing.
            if (isAdded)
                dismiss()
        }
    }
}
