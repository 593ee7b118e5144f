/*
 * Drives the chat input bar of a group room, which switches between a normal text/image/mic row
 * and a "blank" mode with board controls that are mainly for the room owner. Keyboard pop and
 * close callbacks from SoftListenLayout collapse and restore the mic area and broadcast the
 * keyboard state. Text changes animate the send button in and out. EventDispatcher observers
 * registered in setViews feed picked media, @-mentions and album items back into the bar, and
 * onDestroy must remove those same listener instances. Live-mode changes arrive through
 * onInteractEvent and swap the layout halfway through a slide animation.
 */
package com.lorvelix.bigbang.ui.controller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.common.imageselector.model.AlbumModel
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.ISendCallBack
import com.lorvelix.bigbang.ui.addinteraction.ImageBoardController
import com.lorvelix.bigbang.ui.addinteraction.ImageBoardFragment
import com.lorvelix.bigbang.ui.dialog.GroupBlankDialog
import com.lorvelix.bigbang.ui.listener.IInteractListener
import com.lorvelix.bigbang.ui.listener.ISendMsgListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.interact.InteractInfo
import com.lorvelix.bigbang.ui.view.SoftListenLayout
import com.lorvelix.bigbang.utils.ImageSelectorUtil
import com.lorvelix.log.CommonLogger
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.layout_group_input_view.view.*

import org.jetbrains.anko.dip

class GroupInputViewController(var activity: BaseActivity, viewGroup: ViewGroup) : BaseViewController(viewGroup), SoftListenLayout.OnSoftKeyboardListener,
        TextWatcher, IInteractListener {
    /**
     * Current layout mode, MODE_NORMAL or MODE_BLANK; changeModeAnim updates it, and
     * handleModeView, the keyboard callbacks and the album listener branch on it.
     */
    var mode = MODE_NORMAL

    private var mImageBoard: ImageBoardFragment? = null
    var mImageBoardController: ImageBoardController? = null
    var listener: ISendMsgListener? = null
    var isKeyBoardShow = false
    /**
     * Tracks whether the send button is currently expanded, so onTextChanged animates only on the
     * empty/non-empty transition and not on every keystroke.
     */
    private var sendVisible = false
    /**
     * Mic area size captured when the keyboard pops; animatorListener scales this width.
     */
    var realWidth = 0
    var realHeight = 0
    var micStateController: MicViewStateController? = MicViewStateController()
    /**
     * Time of the last accepted btn_control click, used by checkTimeInvalid to debounce; starting
     * at 0 lets the first click through.
     */
    private var timeStamp = 0L


    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * The early return keeps the expand animation from restarting while text stays non-empty. The
     * view is made visible before its width grows from 0 to 82dp, converted to pixels by dip. When
     * the text is cleared, the width shrinks back to 0.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s == null || s.isEmpty()) {
            sendVisible = false
        } else {
            if (sendVisible) {
                return
            }
            sendVisible = true
        }
        rv?.let {
            if (sendVisible) {
                it.layout_txt_send.visibility = handleVisible(sendVisible)
            }

            (if (sendVisible) {
                ValueAnimator.ofInt(0, it.context.dip(82f))
            } else {
                ValueAnimator.ofInt(it.context.dip(82f), 0)
            }).apply {
                addUpdateListener { animation ->
                    val value = animation.animatedValue as Int
                    rv?.layout_txt_send!!.apply {
                        layoutParams.width = value
                        requestLayout()
                    }
                }
            }?.also {
                it.duration = ANIMATION_DURATION
            }?.start()
            // Only the normal layout has the image button; it is shown exactly when the send
            // button is not.
            if (mode == MODE_NORMAL)
                it.input_image.visibility = handleVisible(!sendVisible)
        }
    }

    /**
     * Shared by the pop (1→0) and close (0→1) animations. With realWidth 120 and value 0.5, the
     * mic area becomes 60px wide at alpha 0.5. At exactly 1 the width goes back to WRAP_CONTENT so
     * the view is not pinned to the captured pixel size.
     */
    var animatorListener = ValueAnimator.AnimatorUpdateListener { animation ->
        rv?.layout_input_mic!!.apply {
            val value = animation.animatedValue as Float
            layoutParams.width = (realWidth * value).toInt()
            alpha = value
            if (value == 1f) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            requestLayout()
        }
    }


    /*按钮点击事件*/
    var onClickEffectTouchListener: OnClickEffectTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            when (view?.id) {
                R.id.input_image, R.id.input_blank_image -> {
                    // Opens the image picker for up to 9 items; results come back on
                    // "event_image_group_send", which eventImageListener handles.
                    context?.let {
                        ImageSelectorUtil.getImageWithCount(it, AlbumModel().setEvent("event_image_group_send").setMaxCount(9).setSend(true))
                    }
                }
                R.id.input_mic, R.id.input_blank_mic -> {
                    micStateController?.handleState()
                }
                // In blank mode the text row is hidden, so it is made visible before focusing the
                // edit field; softKeyboardClose hides it again.
                R.id.input_blank_edit -> {
                    rv!!.input_normal.visibility = View.VISIBLE
                    openSoftKeyboard()
                }
                R.id.btn_control -> {
                    // The blank state is read from btn_blank's alpha: 0 means the board buttons
                    // are hidden, so handleControlBtn(true) brings them in. The debounce keeps a
                    // second tap from starting the reverse animation before this one finishes.
                    checkTimeInvalid {
                        var blank = rv?.btn_blank!!.alpha == 0f
                        handleControlBtn(blank)

                    }
                }
                R.id.btn_blank -> {
                    MobclickAgent.onEvent(context, "event_click_my_checkin_box_board_edit")
                    // The board controller is created lazily, here and in the other entry points,
                    // and is dropped in onDestroy.
                    if (mImageBoardController == null) {
                        mImageBoardController = ImageBoardController(activity as AppCompatActivity)
                    }
                    mImageBoardController?.showImageBoard()
                }
                R.id.btn_blank_exit -> {
                    CommonLogger.d("======btn_blank_exit")
                    // Leaving blank mode is only requested from the IM manager; the layout switch
                    // happens later, when "set_live_mode" reaches onInteractEvent.
                    SimpleIMManager.getInst().setLiveModel(MODE_NORMAL, null)
                    MobclickAgent.onEvent(context, "event_click_my_checkin_box_board_shut")
                }
            }
        }
    }

    override fun softKeyboardPop(height: Int) {
        isKeyBoardShow = true
        if (mode == MODE_NORMAL) {
            rv?.input_edit!!.setCursorVisible(true)
            // The size is captured before the collapse starts, because animatorListener needs the
            // full width to scale from.
            realWidth = rv?.layout_input_mic?.width!!
            realHeight = rv?.layout_input_mic?.height!!
            ValueAnimator.ofFloat(1f, 0f).setDuration(300).apply {
                addUpdateListener(animatorListener)
            }.start()
        }
        EventDispatcher.getInstance().postEvent("event_keyboard_state", 1.0f)

    }


    override fun softKeyboardClose() {
        isKeyBoardShow = false
        rv?.input_edit!!.setCursorVisible(false)
        if (mode == MODE_NORMAL) {
            ValueAnimator.ofFloat(0f, 1f).setDuration(300).apply {
                addUpdateListener(animatorListener)
            }.start()
            rv?.input_mic!!.visibility = View.VISIBLE
        } else {
            // In blank mode the text row exists only while typing, so closing the keyboard hides
            // it.
            rv!!.input_normal.visibility = View.GONE

        }
        EventDispatcher.getInstance().postEvent("event_keyboard_state", 0f)
    }

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_group_input_view
    }

    /**
     * Accepts either a single ImageInfo or a list; each list element is cast to ImageInfo and sent
     * one by one.
     */
    var eventImageListener: EventDispatcher.ObserverListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, obj: Any?) {
            if (obj is ImageInfo) {
                sendMedia(obj)
            } else if (obj is MutableList<*>) {
                for (data in obj) {
                    sendMedia(data as ImageInfo)
                }
            }
        }
    }

    /*收到@事件后填充输入框*/
    var groupAtListener: EventDispatcher.ObserverListener = object : EventDispatcher.ObserverListener {
        // After 300 ms the field is shown and focused, and any existing text is replaced with
        // "@name ". The cursor is then moved to the end so typing continues after the mention.
        override fun callback(event: String?, obj: Any?) {
            rv?.let { outer ->
                outer.input_edit?.let { edit ->
                    edit.postDelayed({
                        if (obj is String) {
                            rv!!.input_normal.visibility = View.VISIBLE
                            openSoftKeyboard()
                            edit.setText("@$obj ")
                            edit.setSelection(edit.length())
                        }
                    }, 300)
                }
            }
        }

    }

    var albumInfoListener: EventDispatcher.ObserverListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, obj: Any?) {
            //加入相册
            val data = obj as InteractInfo
            // After 500 ms, in normal mode it first asks the IM manager to switch to blank mode,
            // and adds the item to the board only in the success callback. In blank mode it adds
            // the item directly. Failures are ignored.
            handler.postDelayed({
                if (mImageBoardController == null)
                    mImageBoardController = ImageBoardController(activity as AppCompatActivity)
                if (mode == MODE_NORMAL) {
                    SimpleIMManager.getInst().setLiveModel(MODE_BLANK, object : ISendCallBack<Any> {
                        override fun onSendSuccess(msgModel: Any?) {
                            CommonLogger.d("图像模式设置成功")
                            if (obj != null) {
                                mImageBoardController?.addGame(obj as InteractInfo)
                            }
                        }

                        override fun onSending(msgModel: Any?, process: Int) {
                        }

                        override fun onSendFailed(msgModel: Any?) {

                        }
                    })
                } else if (obj != null) {
                    mImageBoardController?.addGame(obj as InteractInfo)
                }
            }, 500)


        }

    }

    /**
     * Created on the constructing thread's looper; albumInfoListener uses it to delay its work.
     */
    var handler: Handler = Handler()

    var micOpenSuc: EventDispatcher.ObserverListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, obj: Any?) {
        }
    }

    /**
     * Wires up the send button, keyboard listener and text watcher, and builds the layout for the
     * current mode. It then registers the four observers for the life of the controller, and
     * onDestroy removes them.
     */
    override fun setViews() {
        rv?.let { outer ->

            outer.txt_send.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(view: View?) {
                    // Text is sent with type 0; sendMedia uses 1 for images and gifs and 2 for
                    // video.
                    listener?.sendMessage(0, outer.input_edit.text.toString())
                    outer.input_edit.setText("")
                    MobclickAgent.onEvent(view?.context, "event_click_sendmessage")
                }

            })
            outer.input_layout.setListener(this)
            outer.input_edit.addTextChangedListener(this)
            handleModeView()
        }
        EventDispatcher.getInstance().observerForever("event_image_group_send", eventImageListener)
        EventDispatcher.getInstance().observerForever("event_group_at", groupAtListener)
        EventDispatcher.getInstance().observerForever("event_album_info", albumInfoListener)
        EventDispatcher.getInstance().observerForever("event_open_mic_suc", micOpenSuc)
        CommonLogger.d("observer======EVENT_ALBUM_INFO")
    }

    /**
     * Any type other than "image", "gif" or "video" is dropped without sending.
     */
    private fun sendMedia(info: ImageInfo) {
        when (info.type) {
            "image", "gif" -> {
                listener?.sendMessage(1, info)
            }
            "video" -> {
                listener?.sendMessage(2, info)
            }
        }
    }

    /**
     * Shows the controls for the current mode and attaches the shared click listener to them. It
     * also binds the mic state controller to that mode's mic view and sets the length limit: 1024
     * characters in normal mode, 50 in blank mode.
     */
    private fun handleModeView() {
        rv?.let {
            if (mode == MODE_NORMAL) {
                it.input_normal.visibility = View.VISIBLE
                it.input_blank.visibility = View.GONE
                it.layout_input_mic.visibility = View.VISIBLE
                var editText: EditText? = it.input_edit
                // The image button is shown only when the field is blank, matching the rule in
                // onTextChanged.
                if (editText?.text.isNullOrBlank()) {
                    it.input_image.visibility = View.VISIBLE
                }
                micStateController?.setMicView(it.input_mic)
                it.input_image.setOnTouchListener(onClickEffectTouchListener)
                it.input_mic.setOnTouchListener(onClickEffectTouchListener)
                it.input_edit.filters = arrayOf(InputFilter.LengthFilter(1024))
            } else {
                it.input_edit.filters = arrayOf(InputFilter.LengthFilter(50))
                it.input_normal.visibility = View.GONE
                it.input_blank.visibility = View.VISIBLE
                it.layout_input_mic.visibility = View.GONE
                it.input_image.visibility = View.GONE
                micStateController?.setMicView(it.input_blank_mic)
                it.input_blank_image.setOnTouchListener(onClickEffectTouchListener)
                it.input_blank_edit.setOnTouchListener(onClickEffectTouchListener)
                it.input_blank_mic.setOnTouchListener(onClickEffectTouchListener)
                it.btn_control.setOnTouchListener(onClickEffectTouchListener)
                it.btn_blank.setOnTouchListener(onClickEffectTouchListener)
                it.btn_blank_exit.setOnTouchListener(onClickEffectTouchListener)

                // Only the room owner gets the control button. If the board buttons are still
                // hidden (alpha 0), they are animated in right away.
                if (SimpleIMManager.getInst().roomHandler.isOwner) {
                    it.btn_control.visibility = View.VISIBLE
                    if (it.btn_blank.alpha == 0f) {
                        handleControlBtn(true)
                    }
                } else {
                    it.btn_control.visibility = View.GONE
                }
            }
        }


    }

    fun showImageGuide() {
        GroupBlankDialog(context, "guide_image").setListener(object : GroupBlankDialog.BlankListener {
            override fun clickAction() {
                if (mImageBoardController == null)
                    mImageBoardController = ImageBoardController(activity as AppCompatActivity)
                mImageBoardController?.showImageBoard()

            }
        }).show()

    }

    /**
     * With showBlank true, the handle_blank view is shown and the input buttons slide out, then
     * normal_blank_input is hidden after 800 ms. With false, the reverse happens:
     * normal_blank_input is shown, and handle_blank is hidden after 800 ms. The 800 ms delay lets
     * the animations in changeAnim finish first.
     */
    fun handleControlBtn(showBlank: Boolean) {

        rv?.let {
            if (!showBlank) {
                it.btn_control.setImageResource(R.mipmap.iv_close_blank)
                it.normal_blank_input.visibility = View.VISIBLE
                it.postDelayed({
                    it.handle_blank.visibility = View.GONE
                }, 800)
                changeAnim(false)
            } else {
                it.btn_control.setImageResource(R.mipmap.iv_open_blank)
                it.handle_blank.visibility = View.VISIBLE
                changeAnim(true)
                it.postDelayed({
                    it.normal_blank_input.visibility = View.GONE
                }, 800)
            }
        }


    }

    /**
     * "event_my_role_update" currently only returns early in normal mode. "vchannel_state" changes
     * mic availability for non-owners only.
     */
    override fun onInteractEvent(event: String, data: Any) {
        when (event) {
            "set_live_mode" -> {
                changeModeAnim(data as Int?)
            }

            "event_my_role_update" -> {
                if (mode == MODE_NORMAL)
                    return
            }

            "vchannel_state" -> {
                if (!SimpleIMManager.getInst().roomHandler.isOwner) {
                    micStateController?.handleMicEnableState(data as Int)
                }
            }
        }
    }

    /**
     * liveMode 1 maps to MODE_BLANK and anything else, null included, to MODE_NORMAL. On a change,
     * the bar slides down 140px over 400 ms and reverses over another 400 ms. The layout is
     * swapped in onAnimationRepeat, while the bar is at its lowest point. When the mode is
     * unchanged, the views are just refreshed.
     */
    private fun changeModeAnim(liveMode: Int?) {
        if (mode != liveMode) {
            mode = if (liveMode == 1) {
                MODE_BLANK
            } else {
                MODE_NORMAL
            }
            ObjectAnimator.ofFloat(viewGroup, View.TRANSLATION_Y, 0f, 140f).apply {
                repeatCount = 1;
                repeatMode = ObjectAnimator.REVERSE
            }?.setDuration(400)?.also {
                it.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationRepeat(animation: Animator?) {
                        handleModeView()
                    }
                })
            }?.start()
        } else {
            handleModeView()
        }
    }

    /**
     * Removes the same listener instances that setViews registered; a new instance would not match
     * and its observer would stay registered.
     */
    override fun onDestroy() {
        CommonLogger.d("remove======EVENT_ALBUM_INFO")
        EventDispatcher.getInstance().removeObserver("event_image_group_send", eventImageListener)
        EventDispatcher.getInstance().removeObserver("event_group_at", groupAtListener)
        EventDispatcher.getInstance().removeObserver("event_album_info", albumInfoListener)
        EventDispatcher.getInstance().removeObserver("event_open_mic_suc", micOpenSuc)
        micStateController?.onDestroy()
        mImageBoard = null
        mImageBoardController = null
    }


    /**
     * 获取焦点
     */
    fun openSoftKeyboard() {
        rv?.let {
            it.input_edit?.let { edit ->
                edit.setCursorVisible(true)
                edit.setFocusable(true)
                edit.setFocusableInTouchMode(true)
                edit.requestFocus()
                //弹出软键盘
                val imm = edit.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                imm.showSoftInput(edit, 1)
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    fun closeSoftKeyboard() {
        rv?.let {
            it.input_edit?.let {
                val imm = it.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Hiding is attempted only while the field's window has focus.
                if (imm != null && it.hasWindowFocus()) {
                    imm.hideSoftInputFromWindow(it.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        }
    }


    /**
     * In the blank direction, the three input buttons leave with staggered delays of 0, 45 and 90
     * ms. After ANIMATION_DURATION (200 ms), the exit and board buttons slide in. The other
     * direction mirrors this, and the ending alphas are what the btn_control click reads.
     */
    fun changeAnim(isBlank: Boolean) {
        rv?.let { outer ->
            outer.input_blank?.let { innder ->
                if (isBlank) {

                    showAnim_1(innder.input_blank_image, 0, false)

                    showAnim_1(innder.input_blank_edit, 45, false)
                    showAnim_1(innder.input_blank_mic, 90, false)
                    innder.postDelayed({
                        showAnim_1(innder.btn_blank_exit, 0, true)
                        showAnim_1(innder.btn_blank, 90, true)
                    }, ANIMATION_DURATION)
                } else {
                    showAnim_2(innder.btn_blank, 0, false)
                    showAnim_2(innder.btn_blank_exit, 90, false)
                    innder.postDelayed({
                        showAnim_2(innder.input_blank_mic, 0, true)
                        showAnim_2(innder.input_blank_edit, 45, true)
                        showAnim_2(innder.input_blank_image, 90, true)
                    }, ANIMATION_DURATION)
                }
            }
        }

    }

    /**
     * Runs the action only if more than ANIMATION_MAX_DURATION has passed since the last accepted
     * run. With a run at t=1000, a tap at t=1500 is ignored (500 ≤ 800) and a tap at t=1900 runs
     * (900 > 800). Ignored taps do not reset the timer.
     */
    fun checkTimeInvalid(unit: () -> Unit) {
        if (System.currentTimeMillis() - timeStamp > ANIMATION_MAX_DURATION) {
            unit()
            timeStamp = System.currentTimeMillis()
        }

    }

    /**
     * Used by changeAnim when the board buttons leave: outgoing views fade and move 200px left,
     * and incoming views arrive from 200px right with an overshoot. Each animation lasts 200 ms
     * after the given delay.
     */
    fun showAnim_2(target: View, delay: Long, isIn: Boolean = false) {
        val animator: ObjectAnimator
        if (isIn) {
            animator = ObjectAnimator.ofPropertyValuesHolder(target,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 200f, 0f)).apply {
                duration = ANIMATION_DURATION
            }
            animator.interpolator = OvershootInterpolator()
        } else {
            animator = ObjectAnimator.ofPropertyValuesHolder(target,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, -200f)).apply {
                duration = ANIMATION_DURATION
            }
        }

        animator.startDelay = delay

        animator.start()
    }

    /**
     * The mirror of showAnim_2, used when the board buttons come in: outgoing views move 200px
     * right, and incoming views arrive from 200px left.
     */
    fun showAnim_1(target: View, delay: Long, isIn: Boolean = false) {
        val animator: ObjectAnimator
        if (isIn) {
            animator = ObjectAnimator.ofPropertyValuesHolder(target,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -200f, 0f)).apply {
                duration = ANIMATION_DURATION
            }
            animator.interpolator = OvershootInterpolator()
        } else {
            animator = ObjectAnimator.ofPropertyValuesHolder(target,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, 200f)).apply {
                duration = ANIMATION_DURATION
            }
        }

        animator.startDelay = delay

        animator.start()
    }

    private fun handleVisible(isVisible: Boolean): Int {
        return if (isVisible) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Debounce window for btn_control; it equals the 800 ms delays in handleControlBtn and the
         * full 2×400 ms mode slide.
         */
        const val ANIMATION_MAX_DURATION = 800L
        const val ANIMATION_DURATION = 200L
        const val MODE_NORMAL = 0
        const val MODE_BLANK = 1
        const val TAG = "GroupInputViewController"
    }


}
