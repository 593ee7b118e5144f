/*
 * Collects a group name and an uploaded avatar, then has the presenter censor-check the name and,
 * if it passes, create the group. Typing drives the next-step button through the text watcher.
 * Tapping the avatar opens a cropping picker, whose result comes back as an "event_image" event
 * and is uploaded; the upload callback stores the URL and rechecks the button. The next-step tap
 * needs mImageUrl, shows a loading dialog and checks the name. A global layout listener scrolls
 * the root view so the button stays above the soft keyboard.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.CommonDisposeCallBack
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.common.extension.rightExit
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.listener.touch.SimpleClickEffect
import com.lorvelix.bigbang.ui.model.CensorModel
import com.lorvelix.bigbang.ui.presenter.SetGroupNamePresenter
import com.lorvelix.bigbang.utils.ImageSelectorUtil
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.log.CommonLogger
import com.lorvelix.network.box.oss.interfaces.UploadCallBack
import com.lorvelix.network.model.BaseNetModel
import com.lorvelix.utils.SystemTool
import kotlinx.android.synthetic.main.layout_activity_set_group_name.*
import org.jetbrains.anko.dip

class SetGroupNameActivity : BaseActivity() {
    private val TAG: String = "IMLogic#" + javaClass.simpleName
    /**
     * Set only by a successful avatar upload and null until then; both checkNextStep and
     * onNextStep are gated on it.
     */
    private var mImageUrl: String? = null
    var mLoadingDialog: LoadingDialog? = null
    private var mGroupNamePresenter: SetGroupNamePresenter? = null

    /**
     * Each call builds a new presenter and stores it in mGroupNamePresenter; the censor, create
     * and upload calls go through ?. and are skipped while that field is null.
     */
    override fun getPresenter(): SetGroupNamePresenter {
        mGroupNamePresenter = SetGroupNamePresenter(this@SetGroupNameActivity)
        return mGroupNamePresenter as SetGroupNamePresenter
    }

    override fun getView(): View {
        return mRootContainer
    }

    /**
     * One listener serves both the avatar area and the next-step button, dispatching by view id;
     * views with other ids are ignored.
     */
    private val mTouchListener = object :OnClickEffectTouchListener(SimpleClickEffect(0.6f,10,150)){
        override fun onTouchClick(view: View?) {
            when(view?.id){
                R.id.layout_group_avatar -> performAddGroupAvatar()
                R.id.layout_next_step -> onNextStep()
            }
        }
    }

    override fun initViews() {

        // The cursor stays hidden until the input row is tapped, and the focus listener below
        // hides it again when focus leaves.
        et_group_name_input.isCursorVisible = false
        et_group_name_input.addTextChangedListener(mGroupNameChangeListener)

        layout_name_input.setOnClickListener {
            et_group_name_input.isCursorVisible = true
            SystemTool.showKeyboard(et_group_name_input)
        }

        et_group_name_input.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if(!hasFocus){
                et_group_name_input.isCursorVisible = false
            }
        }

        addLayoutListener(mRootContainer,layout_next_step)
        layout_group_avatar.setOnTouchListener(mTouchListener)
        layout_next_step.setOnTouchListener(mTouchListener)

        // Starts disabled; only enableNextStep, reached through checkNextStep, turns it back on.
        layout_next_step.isEnabled = false

        iv_back.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        rightExit()
    }

    override fun bind(type: String?, data: IBaseModel?, listData: MutableList<Any>?) {

    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_set_group_name
    }

    private val mGroupNameChangeListener = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            // Example traces: "ab" has length 2 and disables; four spaces reach length 4 but trim
            // to empty and disable; "abcd" calls checkNextStep, which still waits for an avatar
            // URL. Non-empty text is centered.
            val size = s?.length ?: 0
            if(size > 0){
                et_group_name_input.gravity = Gravity.CENTER
                if(size >= 4){
                    val inputGroupName = getInputGroupName()
                    if(!TextUtils.isEmpty(inputGroupName.trim()))
                    checkNextStep()
                    else
                        disableNextStep()
                }else{
                    disableNextStep()
                }
            }else{
                // An empty field goes back to left gravity so the hint is aligned as before. The
                // button is disabled again.
                et_group_name_input.gravity = Gravity.LEFT
                disableNextStep()
            }

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }


    /**
     * Dims the button to 40% alpha; enableNextStep restores full alpha.
     */
    private fun disableNextStep() {
        layout_next_step.isEnabled = false
        layout_next_step.alpha = 0.4f
        tv_next_step.setBackgroundResource(R.drawable.bg_gradient_00e7d6_22e6d6_round_corner_24)
    }

    /**
     * Enables the next step only when the name has at least 4 characters, is not only whitespace,
     * and an avatar URL has been uploaded.
     * Either one missing leaves the button as it is. It runs from both the text watcher and the
     * upload callback, so the two can finish in either order.
     */
    fun checkNextStep() {
        val inputGroupName = getInputGroupName()
        if(inputGroupName.length < 4 || TextUtils.isEmpty(inputGroupName.trim()))
            return

        mImageUrl?:return

        enableNextStep()
    }


    private fun enableNextStep() {
        layout_next_step.isEnabled = true
        layout_next_step.alpha = 1f

        tv_next_step.setBackgroundResource(R.drawable.bg_gradient_00e7d6_22e6d6_round_corner_24)
    }


    private fun registerNewGroupListener() {
        EventDispatcher.getInstance().observer("event_new_group", this@SetGroupNameActivity,
                object : EventDispatcher.ObserverListener {
                    override fun callback(type: String?, data: Any?) {
                        this@SetGroupNameActivity.finish()
                    }
                })
    }

    private fun onNextStep() {

        // Reads the URL directly instead of the button state, so a tap without an uploaded avatar
        // only shows a toast.
        if (TextUtils.isEmpty(mImageUrl)) {
            ToastUtils.show(R.string.tip_set_group_avatar)
            return
        }

        checkGroupName()
    }


    fun getLoadingDialog(): LoadingDialog? {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(this)
        }
        return mLoadingDialog
    }

    private fun checkGroupName() {
        val loadingDialog = getLoadingDialog()
        // The dialog is hidden in both callbacks below. On success it is hidden right after
        // requestCreateGroup is dispatched, not when creation completes.
        loadingDialog?.show(resources.getString(R.string.txt_creating))

        val inputGroupName = getInputGroupName()
        mGroupNamePresenter?.checkCensorWord(inputGroupName,object : CommonDisposeCallBack<CensorModel>(mGroupNamePresenter){
            override fun onSuccess(resp: BaseNetModel<CensorModel>?) {
                val censorModel = resp?.data
                // A censor value of 1 takes the failure path with the server message. Any other
                // value, or a response without data, goes on to creation.
                if (censorModel != null && censorModel.censor == 1) {
                    handleCheckFailed(resp?.message)

                } else {
                    // The !! relies on onNextStep having rejected an empty URL. group_type
                    // defaults to 1 when the intent lacks it.
                    mGroupNamePresenter?.requestCreateGroup(inputGroupName, intent.getIntExtra("group_type", 1), mImageUrl!!, intent.getParcelableExtra("group_locale"))
                }

                getLoadingDialog()?.hide()
            }

            override fun onFailed(code: Int, resp: BaseNetModel<*>?) {
                handleCheckFailed(resp?.message)
                getLoadingDialog()?.hide()
            }
        })
    }

    fun handleCheckFailed(msgStr: String?) {
        // Falls back to the generic invalid-name text when the server sends no message.
        val msg = if (TextUtils.isEmpty(msgStr)) resources.getString(R.string.tip_invalid_group_name) else msgStr
        ToastUtils.show(msg)
    }

    private fun resetName() {
        et_group_name_input.setText("")
    }

    private fun performAddGroupAvatar() {
        // The crop result is expected back as a String path through the "event_image" observer
        // registered next.
        ImageSelectorUtil.getImageWithCrop(this, 2, dip(48).toFloat())
        EventDispatcher.getInstance().observer("event_image", this, mAvatarResultListener)
    }

    ///////////////upload avatar/////////////////

    private val mAvatarResultListener = object : EventDispatcher.ObserverListener {
        override fun callback(type: String?, data: Any?) {
            // Payloads that are not Strings are ignored, so nothing is uploaded.
            if (data is String) {
                mGroupNamePresenter?.uploadAvatar(data, mUploadCallBack)
            }
        }
    }
    private val mUploadCallBack = object : UploadCallBack {
        override fun onSuccess(uploadUrl: String?) {
           // A result that arrives while the activity is finishing is dropped, so its views are
           // not touched.
           if(isFinishing) return
            if (TextUtils.isEmpty(uploadUrl)) {
                // An empty URL leaves mImageUrl at its earlier value, so the button state does not
                // change.
                CommonLogger.e(TAG, "avatar upload result is empty, please try again! ")
                return
            }
            mImageUrl = uploadUrl
            // The button update and image load are posted to the UI thread because they need the views there.
            runOnUiThread {
                checkNextStep()
                Glide.with(iv_group_avatar).load(uploadUrl)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(this@SetGroupNameActivity.resources.getDimensionPixelSize(R.dimen.d_15))))
                        .into(iv_group_avatar)
            }
        }
        override fun onProgressChanged(percent: Float) {}

        override fun onFailed(code: Int, msg: String?) {
            // Failure is only logged. The user sees no toast, and any URL from an earlier upload
            // stays in effect.
            CommonLogger.e(TAG, "avatar upload failed code= $code, msg=$msg")
        }
    }

    private fun getInputGroupName():String{
        // Returns the raw, untrimmed text, so the length-4 checks count leading and trailing
        // spaces.
        return et_group_name_input.text.toString()
    }

    /**
     * Decides whether the keyboard is open by comparing the root view height with the visible
     * window frame. When it is open, the root view is scrolled so bottomView's lower edge lines up
     * with the visible bottom; when it is closed, the scroll is reset to 0.
     */
    private fun addLayoutListener(rootContainer: View, bottomView: View) {
        rootContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                //判断窗口可见区域大小
                val r = Rect()
                rootContainer.getWindowVisibleDisplayFrame(r)
                //获取屏幕的高度
                val screenHeight = rootContainer.rootView.height
                //判断键盘是否展示
                val keyHeight = screenHeight - r.bottom

                val dm = resources.displayMetrics
                // Example: on a 2000 px display the keyboard counts as shown only when more than
                // 500 px are hidden. Smaller gaps, such as a navigation bar, reset the scroll
                // instead.
                if (keyHeight > dm.heightPixels / 4) { //处理键盘遮挡输入框问题

                    val location = IntArray(2)
                    bottomView.getLocationInWindow(location)

                    // 获取scrollToView在窗口的可见位置
                    val srollHeight = location[1] + bottomView.height - r.bottom
                    if (srollHeight != 0) {
                        //  滚动界面
                        rootContainer.scrollTo(0, srollHeight)
                    }
                } else {
                    // 恢复界面
                    rootContainer.scrollTo(0, 0)
                }
            }
        })
    }


}
