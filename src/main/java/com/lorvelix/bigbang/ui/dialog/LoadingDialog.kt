/*
 * Shows an 86dp square loading dialog in the centre of the screen, with no dimming and optional
 * tip text below the spinner. It can be shown at once or after a delay posted on a Handler. hide
 * removes every pending delayed show and then dismisses the dialog. The spinner animation starts
 * and stops as the content view attaches to and detaches from a window.
 */
package com.lorvelix.bigbang.ui.dialog

import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.view.LoadingView
import com.lorvelix.common.dialog.CommonFragmentDialog

import org.jetbrains.anko.dip

class LoadingDialog(context: Context?) {

    companion object {
        /**
         * Delay in milliseconds used by showDelay when no delay is given.
         */
        const val DEFAULT_DELAY = 600L
    }

    private lateinit var mContext: Context
    private var mView: View? = null
    var dialog : CommonFragmentDialog? = null
    /**
     * Handler() binds to the Looper of the thread that constructs this object. Delayed shows run
     * on that thread.
     */
    private var mHandler : Handler = Handler()

    init {
        if (context != null) {
            mContext = context
            initDialog()
        }
    }

    private fun initDialog() {
        mView = CommonViewUtils.newInstance(mContext, R.layout.layout_dialog_loading)
         dialog = CommonFragmentDialog.Builder()
            .setContentView(mView)
            .setAnimationStyle(Gravity.CENTER, R.style.slide_center_animation)
            .setContentLayoutParams(FrameLayout.LayoutParams(mContext.dip(86f), mContext.dip(86f), Gravity.CENTER_HORIZONTAL))
            .setCancelable(true)
            .setCancelOutSide(false)
            .setShowContentDivider(false)
            .setDialogBgResId(R.drawable.shape_transparent_bg)
                .build()
        // This ties the animation to window attachment, so it only runs while the dialog is on
        // screen.
        mView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(v: View) {
                mView?.findViewById<LoadingView>(R.id.load_view)?.stopAnim()
            }

            override fun onViewAttachedToWindow(v: View) {
                mView?.findViewById<LoadingView>(R.id.load_view)?.startAnim()
            }
        })

    }

    /**
     * Returns this for chaining. It has no effect when the dialog was never built.
     */
    fun setCancelable(cancelable:Boolean):LoadingDialog{
        dialog?.setCancelable(cancelable)
        return this
    }


    fun show() {
        show(null)
    }

    /**
     * 默认延迟显示
     */
    fun showDelay() {
        showDelay(null)
    }

    /**
     * 默认延迟显示
     */
    fun showDelay(tip: String?) {
        // Example: showDelay("x") followed by hide within 600 ms cancels this runnable, so no
        // dialog appears.
        mHandler.postDelayed(object: Runnable{
            override fun run() {
                show(tip);
            }
        },DEFAULT_DELAY)
    }

    fun showDelay(tip: String?, delayMills:Long?) {
        // A null delay posts nothing, so the dialog is never shown.
        delayMills?.let {
            mHandler.postDelayed(object: Runnable{
                override fun run() {
                    show(tip);
                }
            },it)
        }

    }

    fun show(tip: String?) {
        (dialog?.setDimAmount(0f) as CommonFragmentDialog?)?.showBySize(mContext,mContext.dip(86),mContext.dip(86))
        // The tip is hidden first so that text from an earlier show does not remain when this call
        // has no tip.
        mView?.findViewById<TextView>(R.id.load_tip)?.visibility = View.GONE
        if (tip != null) {
            mView?.findViewById<TextView>(R.id.load_tip)?.visibility = View.VISIBLE
            mView?.findViewById<TextView>(R.id.load_tip)?.text = tip
        }
    }

    fun hide() {
        // A null token removes every callback and message on this handler, including all pending
        // delayed shows.
        mHandler.removeCallbacksAndMessages(null)
        dialog?.dismiss()
    }
}
