/*
 * Drives the chat input bar: it wires touch handlers on the bar's buttons, animates the expandable
 * tool row, and swaps the tool row for an animated send button as the text field fills or empties.
 * setViews must run before any handler fires, since it sets the expand flag and registers the
 * image observer; onDestroy removes that observer. Outgoing content goes through
 * listener.sendMessage with a numeric kind: 0 for typed text, 1 for image or gif, 2 for video and
 * 4 for the heart button. The voice button lazily creates one RecordViewController, which
 * hideKeyboardAndRecord can later hide.
 */
package com.lorvelix.bigbang.ui.controller

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.common.imageselector.model.AlbumModel
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.listener.IAnimatorListener
import com.lorvelix.bigbang.ui.listener.IScrollListener
import com.lorvelix.bigbang.ui.listener.ISendMsgListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.view.SoftListenLayout
import com.lorvelix.bigbang.utils.ImageSelectorUtil
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.SystemTool

import org.jetbrains.anko.dip

/**
 * Registers itself as the SoftListenLayout keyboard listener and as the TextWatcher of input_edit,
 * so both kinds of callback land in this class.
 */
class ChatInputViewController(group: ViewGroup) : BaseViewController(group), SoftListenLayout.OnSoftKeyboardListener, TextWatcher {

    private var scrollListener: IScrollListener? = null
    /**
     * True while the send button is shown or widening; it lets onTextChanged skip re-running the
     * widen animation on every keystroke.
     */
    private var sendVisible = false

    var listener: ISendMsgListener? = null

    /**
     * Stays null until the first voice tap, then is reused; before that, hideKeyboardAndRecord
     * does nothing for it.
     */
    var recordController: RecordViewController? = null

    var handler: Handler = Handler()

    /**
     * Kept in a field so onDestroy can pass the same instance to removeObserver.
     */
    var imageListener: EventDispatcher.ObserverListener? = null

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_chat_input_view
    }

    fun addScrollListener(listener: IScrollListener?) {
        scrollListener = listener
    }

    /**
     * Only logs; keyboard state does not change the bar.
     */
    override fun softKeyboardPop(psotion: Int) {
        CommonLogger.d("softKeyboardPop" + psotion)
    }

    override fun softKeyboardClose() {
        CommonLogger.d("softKeyboardClose")
    }

    override fun setViews() {
        // All buttons share this one touch listener, which branches on the touched view's id.
        val clickListener = object : OnClickEffectTouchListener() {
            override fun onTouchClick(v: View?) {
                val i = v?.id
                if (i == R.id.input_handle) {
                    handleBar()
                } else if (i == R.id.input_heart) {
                    listener?.sendMessage(4, "")
                } else if (i == R.id.input_image) {
                    context?.let {
                        // Opens the selector for up to 9 items; picks come back through the
                        // event_image_single_send observer registered below, not as a return
                        // value.
                        ImageSelectorUtil.getImageWithCount(it, AlbumModel().setEvent("event_image_single_send").setMaxCount(9).setSend(true))
                    }
                } else if (i == R.id.input_voice) {
                    // The cast assumes context is a BaseActivity; the keyboard is hidden first,
                    // then the record panel is shown and the scroll listener is asked to jump to
                    // the last item.
                    SystemTool.hideKeyBoard(context as BaseActivity)
                    if (recordController == null)
                        recordController = RecordViewController(rv!!.findViewById<FrameLayout>(R.id.container_voice), listener)
                    recordController?.show()
                    scrollListener?.requestScrollToLast()
                } else if (i == R.id.layout_txt_send){
                    // Sends the current text with kind 0, then clears the field; clearing fires
                    // onTextChanged with empty text, which collapses the send button.
                    listener?.sendMessage(0, rv?.findViewById<EditText>(R.id.input_edit)!!.text.toString())
                    rv?.findViewById<EditText>(R.id.input_edit)!!.setText("")
                }
            }
        }
        rv?.let {
            // Voice and heart start hidden; openBar reveals voice, while nothing in this class
            // makes heart visible.
            it.findViewById<ImageView>(R.id.input_voice).visibility = View.GONE
            it.findViewById<ImageView>(R.id.input_heart).visibility = View.GONE
            // The tag holds the expanded flag as a Boolean that handleBar flips.
            it.findViewById<ImageView>(R.id.input_handle).tag = false      //  标志是否展开  默认为false
            it.findViewById<ImageView>(R.id.input_handle).setOnTouchListener(clickListener)
            it.findViewById<SoftListenLayout>(R.id.input_layout).setListener(this)
            it.findViewById<ImageView>(R.id.input_voice).setOnTouchListener(clickListener)
            it.findViewById<ImageView>(R.id.input_image).setOnTouchListener(clickListener)
            it.findViewById<ImageView>(R.id.input_heart).setOnTouchListener(clickListener)
            it.findViewById<FrameLayout>(R.id.layout_txt_send).setOnTouchListener(clickListener)
            it.findViewById<EditText>(R.id.input_edit).addTextChangedListener(this)
        }
        imageListener = object : EventDispatcher.ObserverListener{
            override fun callback(event: String?, obj: Any?) {
                CommonLogger.d("callback==image")
                // Accepts either a single ImageInfo or a list; each list element is cast, so a
                // non-ImageInfo element throws ClassCastException.
                if(obj is ImageInfo) sendMedia(obj)
                else if(obj is MutableList<*>){
                    obj.forEach {
                        sendMedia(it as ImageInfo)
                    }
                }
            }
        }
        EventDispatcher.getInstance().observerForever("event_image_single_send", imageListener)
    }

    private fun sendMedia(info: ImageInfo){
        // Types other than image, gif and video are dropped without sending.
        when(info.type){
            "image"->{
                listener?.sendMessage(1, info)
            }
            "gif"->{
                listener?.sendMessage(1, info)
            }
            "video"->{
                listener?.sendMessage(2, info)
            }
        }
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeObserver("event_image_single_send", imageListener)
    }



    private fun handleBar() {
        // A tag of true means expanded, so the bar closes; any other value, including the initial
        // false, opens it.
        if (rv!!.findViewById<ImageView>(R.id.input_handle).tag == true) {
            rv!!.findViewById<ImageView>(R.id.input_handle).tag = false
            closeBar()
        } else {
            rv!!.findViewById<ImageView>(R.id.input_handle).tag = true
            openBar()
        }
    }

    private fun openBar() {
        // The handle turns 45 degrees over 300 ms, then its icon switches to the close image and
        // rotation resets to 0, so the turn only shows as a transition.
        val animator2 = ObjectAnimator.ofFloat(rv?.findViewById<ImageView>(R.id.input_handle), "rotation", 0f, 45f).setDuration(300)
        animator2.addListener(object : IAnimatorListener() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                rv?.findViewById<ImageView>(R.id.input_handle)?.setImageResource(R.mipmap.ic_chat_input_close)
                rv?.findViewById<ImageView>(R.id.input_handle)?.rotation = 0f
            }
        })
        animator2.start()

        // Voice is made visible before its animation starts so it can be seen growing in.
        rv?.findViewById<ImageView>(R.id.input_voice)?.visibility = View.VISIBLE
        val move = PropertyValuesHolder.ofFloat("translationX", 130f, 0f)
        val sx = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.3f, 1f)
        val sy = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.3f, 1f)
        val alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.3f, 1f)
        // Image slides left from 39dp to 0 while voice slides from 130 px to 0 with scale and
        // alpha rising from 0.3 to 1, all over 300 ms; at density 2, image starts 78 px to the
        // right, whereas the 130 is raw pixels on every screen.
        ObjectAnimator.ofFloat(rv?.findViewById<ImageView>(R.id.input_image), "translationX", rv!!.context.dip(39).toFloat(), 0f).setDuration(300).start()
        ObjectAnimator.ofPropertyValuesHolder(rv?.findViewById<ImageView>(R.id.input_voice),move, sx, sy, alpha).setDuration(300).start()
    }

    private fun closeBar() {
        val animator2 = ObjectAnimator.ofFloat(rv?.findViewById<ImageView>(R.id.input_handle), "rotation", 0f, -45f).setDuration(300)
        animator2.addListener(object : IAnimatorListener() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                rv?.findViewById<ImageView>(R.id.input_handle)?.setImageResource(R.mipmap.ic_chat_input_open)
                rv?.findViewById<ImageView>(R.id.input_handle)?.rotation = 0f
                // Voice is set GONE only when the handle animation ends, so its shrink and fade
                // can play out first.
                rv?.findViewById<ImageView>(R.id.input_voice)?.visibility = View.GONE
            }
        })
        animator2.start()
        val move = PropertyValuesHolder.ofFloat("translationX", 0f, 130f)
        val sx = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.3f)
        val sy = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.3f)
        val alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0.3f)
        val animator1 = ObjectAnimator.ofFloat(rv?.findViewById<ImageView>(R.id.input_image), "translationX", 0f, rv!!.context.dip(39).toFloat()).setDuration(300)
        animator1.addListener(object : IAnimatorListener() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // Snaps translationX back to 0 at the end of the slide, so once voice is GONE the
                // image's final place comes from layout alone.
                rv?.findViewById<ImageView>(R.id.input_image)?.translationX = 0f
            }
        })
        animator1.start()
        ObjectAnimator.ofPropertyValuesHolder(rv?.findViewById<ImageView>(R.id.input_voice), move, sx, sy, alpha).setDuration(300).start()
    }

    //  android:focusable="true" & android:focusableInTouchMode="true"
    fun openSoftKeyboard() {
        rv?.findViewById<EditText>(R.id.input_edit)?.let {
            // Focusability is forced on before requestFocus, because requestFocus does nothing on
            // a view that is not focusable.
            it.isFocusable = true
            it.isFocusableInTouchMode = true
            it.requestFocus()
            val manager = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun closeSoftKeyboard() {
        rv?.findViewById<EditText>(R.id.input_edit)?.let {
            val manager = it.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides only when the field's window has focus, using that field's window token.
            if (manager != null && it.hasWindowFocus()) {
                manager.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }

    }

    /**
     * Dismisses both input surfaces at once; the record part is a no-op if voice was never opened.
     */
    fun hideKeyboardAndRecord() {
        closeSoftKeyboard()
        recordController?.hide()
    }

    override fun afterTextChanged(p0: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Empty or null text shows the tool row and marks the send button for collapse; non-empty
        // text hides the tool row and returns early once the button is already shown, so only the
        // first character triggers widening.
        if (s?.isEmpty() == true || s == null) {
            //  隐藏动态View
            sendVisible = false
            rv?.findViewById<LinearLayout>(R.id.layout_handle)?.visibility = View.VISIBLE
        } else {
            rv?.findViewById<LinearLayout>(R.id.layout_handle)?.visibility = View.GONE
            if (sendVisible) return
            sendVisible = true
        }

        val animator: ValueAnimator?
        rv?.let {
            if(sendVisible)
                rv?.findViewById<FrameLayout>(R.id.layout_txt_send)?.visibility=View.VISIBLE
            // Animates the send frame's width over 200 ms, from 0 to 82dp when appearing and from
            // 82dp to 0 when collapsing; at density 3 it grows to 246 px. After collapsing, the
            // frame stays VISIBLE at width 0.
            animator = if (sendVisible) ValueAnimator.ofInt(0, rv!!.context.dip(82f)) else  ValueAnimator.ofInt(rv!!.context.dip(82f), 0)
            animator?.let {
                // Each frame writes the animated Int into layoutParams.width and calls
                // requestLayout so the new width is applied.
                it.addUpdateListener {
                    val vlayoutparams = rv?.findViewById<FrameLayout>(R.id.layout_txt_send)
                    val vv = it.getAnimatedValue() as Int
                    vlayoutparams?.layoutParams?.width = vv
                    vlayoutparams?.requestLayout()

                }
            }
            animator?.setDuration(200)?.start()
        }
    }

}
