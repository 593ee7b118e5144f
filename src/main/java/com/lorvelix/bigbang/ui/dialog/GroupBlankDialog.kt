/*
 * Shows a one-tap guide overlay whose layout is picked by the guide type string. The constructor
 * inflates the tip layout and builds the dialog straight away. initDialog reveals only the section
 * that matches the type and attaches the shared touch listener to it. show() opens the dialog full
 * width: at the bottom for the image guide, at the top for the scroll guide. Tapping the visible
 * section closes the dialog and then calls the listener passed to setListener, which returns this
 * so calls can be chained.
 */
package com.lorvelix.bigbang.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.common.dialog.CommonFragmentDialog
import kotlinx.android.synthetic.main.layout_group_blank_tip.view.*

class GroupBlankDialog(private val mContext: Context?, private val mGuideType: String?) {
    private var mDialog: CommonFragmentDialog? = null
    private var mBlankListener: BlankListener? = null
    private lateinit var mView: View

    // Declared before init so it is set when initDialog() attaches it
    var mTouchListener: OnClickEffectTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            // Dismisses before notifying, so clickAction runs while the dialog is already closing;
            // a null listener is simply skipped.
            mDialog?.dismiss()
            mBlankListener?.clickAction()
        }
    }

    init {
        initDialog()
    }

    fun initDialog() {
        mView = CommonViewUtils.newInstance(mContext, R.layout.layout_group_blank_tip)
        mDialog = CommonFragmentDialog.Builder()
                .setContentView(mView)
                .setCancelable(true)
                .setShowContentDivider(false)
                .setDialogBgResId(R.drawable.shape_transparent_bg)
                .build()
        mView.also {
            // Any type other than the two constants leaves both sections hidden with no listener
            // attached, and show() then opens nothing.
            when(mGuideType) {
                GUIDE_IMAGE -> {
                    it.dialog_ll_image?.visibility = View.VISIBLE
                    it.dialog_tv_image?.setOnTouchListener(mTouchListener)
                }
                GUIDE_SCROLL -> {
                    it.dialog_rl_scroll?.visibility = View.VISIBLE
                    it.dialog_rl_scroll?.setOnTouchListener(mTouchListener)
                }
            }
        }
    }

    fun show() {
        when (mGuideType) {
            GUIDE_IMAGE -> {
                mDialog?.setGravity(Gravity.BOTTOM)?.setAnim(R.style.alpha_animation)?.showMatchWidth(mContext)
            }
            GUIDE_SCROLL -> {
                mDialog?.setGravity(Gravity.TOP)?.setAnim(R.style.alpha_animation)?.showMatchWidth(mContext)
            }
        }
    }

    fun setListener(listener: BlankListener?): GroupBlankDialog {
        mBlankListener = listener
        return this
    }

    companion object {
        const val GUIDE_SCROLL = "guide_scroll"
        const val GUIDE_IMAGE = "guide_image"
    }

    interface BlankListener {
        fun clickAction()
    }
}
