/*
 * Collects a nickname, gender and avatar during registration and passes the filled AccountInfo on
 * to UserTagActivity. initViews reads the "mData" AccountInfo and the optional "reg_step"
 * RegStepInfo from the intent, fills the avatar lists from CommonCache and prepares a grid dialog
 * for picking an avatar. Pressing next checks the fields that RegStepInfo requires, uploads the
 * avatar through LoginPresenter if it is not yet an http URL, then asks the presenter to check the
 * nickname. bind reacts to that "check_nickname" result by navigating on, while EventDispatcher
 * events either finish the screen or replace the avatar with a picked image.
 */
package com.lorvelix.bigbang.ui.activity.login

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.extension.loadCircleImage
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.adapter.AvatarAdapter
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.CensorModel
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.model.login.RegStepInfo
import com.lorvelix.bigbang.ui.presenter.LoginPresenter
import com.lorvelix.bigbang.utils.ImageSelectorUtil
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.network.box.oss.interfaces.UploadCallBack
import kotlinx.android.synthetic.main.layout_activity_user_info.*
import kotlinx.android.synthetic.main.layout_dialog_user_avatar.view.*
import org.jetbrains.anko.startActivity

class UserInfoActivity : BaseTitleActivity(), EventDispatcher.ObserverListener, ItemClickViewListener {

    //性别
    var mSelectGender: String? = null
    //头像
    lateinit var mAllAvatar: MutableList<String>
    var mSelectAvatar: String? = null
    lateinit var mAvatarAdapter: AvatarAdapter
    var mDialogView: View? = null
    //头像弹窗
    private var mDialog: CommonFragmentDialog? = null
    //头像地址
    private var mNeutralAvatar: Array<String> = arrayOf("1","2","3")
    private var mMaleAvatar: Array<String> = arrayOf("1","2","3")
    private var mFemaleAvatar: Array<String> = arrayOf("1","2","3")
    //账号信息
    lateinit var mAccountInfo : AccountInfo
    //注册流程信息
    var mRegSteps: RegStepInfo? = null

    /**
     * The LoginPresenter is cast to the base generic presenter type, and each presenter call below
     * casts mPresenter back to LoginPresenter.
     */
    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>> {
        return LoginPresenter(this) as IPresenter<IBaseView<IBaseModel>>
    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_user_info
    }

    override fun getView(): ViewGroup {
        return mRootContainer
    }

    override fun getTitleText(): String {
        return ""
    }

    /**
     * Only the "check_nickname" tag is handled; a null result does nothing, and censor == 1 shows
     * the invalid-name toast instead of moving on.
     */
    override fun bind(requestTag: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        when(requestTag){
            "check_nickname" -> {
                if (data != null) {
                    if ((data as CensorModel).censor == 1){
                        ToastUtils.show(R.string.tip_invalid_group_name)
                    }else{
                        turnNextActivity()
                    }
                }
            }
        }
    }

    override fun initViews() {
        initListener()
        // Without "mData" a fresh AccountInfo is used; otherwise its gender, avatar and nickname
        // prefill the screen, with the cursor placed after the nickname.
        var user: Any? = intent?.getSerializableExtra("mData")
        if (null == user) {
            mAccountInfo = AccountInfo()
        } else {
            mAccountInfo = user as AccountInfo
            mSelectGender = mAccountInfo.gender
            mSelectAvatar = mAccountInfo.avatar
            //显示昵称
            var nickname = mAccountInfo.nickname
            if (nickname != null) {
                user_et_name?.setText(nickname)
                user_et_name?.setSelection(nickname.length)
                user_et_name?.isEnabled = true
            }
        }
        // mRegSteps may be null, and then the next button skips both the avatar and the gender
        // requirement checks.
        mRegSteps = intent?.getParcelableExtra("reg_step")
        //获取头像
        mAllAvatar = ArrayList()
        getAvatarRes()
        mDialogView = View.inflate(this, R.layout.layout_dialog_user_avatar, null)
        mAvatarAdapter = AvatarAdapter(mSelectAvatar, mAllAvatar, this)
        RecyclerViewUtil.initGrid(this@UserInfoActivity, mDialogView?.avatar_recycler_view, mAvatarAdapter, 4)
    }

    private fun getAvatarRes() {
        // Only when the config holds an avatar list are the default arrays replaced, the gender
        // and avatar shown and the grid filled in neutral, male, female order; otherwise
        // mAllAvatar stays empty.
        CommonCache.instance.configModel?.res_info?.reg_choose_avatar_list?.run {
            neutral?.run { mNeutralAvatar = this }
            male?.run{mMaleAvatar = this}
            female?.run{mFemaleAvatar = this}
            //显示性别、头像
            setGenderAndAvatar()

            mAllAvatar.addAll(mNeutralAvatar)
            mAllAvatar.addAll(mMaleAvatar)
            mAllAvatar.addAll(mFemaleAvatar)
        }
    }

    private fun initListener() {
        // Both events are delivered to callback with this activity as the listener.
        EventDispatcher.instance.observer("event_login", this, this)
        EventDispatcher.instance.observer("event_image", this, this)

        user_rl_avatar?.setOnTouchListener(mTouchListener)
        user_tv_boy?.setOnTouchListener(mTouchListener)
        user_tv_girl?.setOnTouchListener(mTouchListener)
        user_tv_next?.setOnTouchListener(mTouchListener)

        user_et_name?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                user_tv_next?.run {
                    // The button is enabled only when the trimmed text has at least 2 characters,
                    // so " a " gives "a", length 1, and stays disabled.
                    isEnabled = s.toString().trim().isNotEmpty() && s.toString().trim().length >= 2
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * One listener serves the four touchable views and chooses the action by view id.
     */
    private val mTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            when (view?.id) {
                R.id.user_rl_avatar -> {
                    // The dialog is built on the first touch and shown at the bottom at full
                    // width; later touches reset the grid selection to mSelectAvatar before
                    // showing it again.
                    if (mDialog == null) {
                        mDialog = CommonFragmentDialog.Builder()
                                .setRightButton(R.string.txt_confirm) { _, _ ->
                                    //确认头像
                                    mSelectAvatar = mAvatarAdapter?.getSelectItem()
                                    user_iv_avatar?.run {
                                        loadImage(mSelectAvatar)
                                    }
                                }
                                .setContentView(mDialogView)
                                .build()

                        mDialog?.setShowAtBottom()?.showMatchWidth(this@UserInfoActivity)
                    } else {
                        mAvatarAdapter.updateSelect(mSelectAvatar)
                        mDialog?.show(this@UserInfoActivity)
                    }
                }
                R.id.user_tv_boy -> {//男
                    // Touching the already selected gender does nothing; a change redraws the
                    // selection and picks a random avatar only if none is set yet.
                    if ("1" != mSelectGender) {
                        mSelectGender = "1"
                        setGenderAndAvatar()
                    }
                }
                R.id.user_tv_girl -> {//女
                    if ("2" != mSelectGender) {
                        mSelectGender = "2"
                        setGenderAndAvatar()
                    }
                }
                R.id.user_tv_next -> {
                    // When RegStepInfo marks avatar or gender with 1, an empty value stops here
                    // with a toast and nothing is sent.
                    if (mRegSteps != null && mRegSteps?.avatar == 1 && TextUtils.isEmpty(mSelectAvatar)) {
                        ToastUtils.show(R.string.txt_select_avatar)
                        return
                    }
                    if (mRegSteps != null && mRegSteps?.gender == 1 && TextUtils.isEmpty(mSelectGender)) {
                        ToastUtils.show(R.string.txt_select_gender)
                        return
                    }
                    // A value not starting with "http" is uploaded first and the nickname check
                    // runs from mUploadCallBack; when mSelectAvatar is null the nickname check
                    // runs directly.
                    if (mSelectAvatar == null) {
                        (mPresenter as LoginPresenter).checkNickName(user_et_name?.text.toString().trim())
                    }
                    // A value such as a local file path is uploaded first, while an http URL goes
                    // straight to the nickname check.
                    mSelectAvatar?.let{
                        if (!it.startsWith("http")) {
                            //上传头像
                            (mPresenter as LoginPresenter).upLoadALiYun(it, mUploadCallBack)
                        } else {
                            (mPresenter as LoginPresenter).checkNickName(user_et_name?.text.toString().trim())
                        }
                    }
                }
            }
        }
    }

    val mUploadCallBack = object : UploadCallBack {
        // The upload calls back off the UI thread, so the toast and the views are used on it.
        override fun onSuccess(uploadUrl: String?) = runOnUiThread {
            if (TextUtils.isEmpty(uploadUrl)) {
                ToastUtils.show(R.string.txt_toast_image_error)
            } else {
                // The uploaded URL replaces the local path, so turnNextActivity hands on the
                // remote address.
                mSelectAvatar = uploadUrl
                (mPresenter as LoginPresenter).checkNickName(user_et_name?.text.toString().trim())
            }
        }

        override fun onFailed(errCode: Int, errMsg: String?) = runOnUiThread {
            ToastUtils.show(R.string.txt_toast_image_error)
        }

        // Upload progress is not shown.
        override fun onProgressChanged(progress: Float) {

        }

    }

    fun setGenderAndAvatar(){
        // Only "1" and "2" change the gender views; any other value leaves both as they were.
        mSelectGender?.run {
            //设置性别
            when(this){
                "1" -> {
                    user_tv_boy?.isSelected = true
                    user_tv_girl?.isSelected = false
                }
                "2" -> {
                    user_tv_boy?.isSelected = false
                    user_tv_girl?.isSelected = true
                }
            }
        }

        // AccountInfo.gender is kept in step with the screen choice.
        mAccountInfo?.gender = mSelectGender

        //头像是空的
        if (TextUtils.isEmpty(mSelectAvatar)) {
            // (10 * random) gives 0 to 9 after toInt, and % 2 reduces that to 0 or 1, so only the
            // first two entries of an array can be picked.
            var index : Int = (10 * Math.random()).toInt()%2

            when(mSelectGender){
                "1" -> {
                    mSelectAvatar = getAvatarImage(mMaleAvatar, index)
                    mAccountInfo?.avatar = mSelectAvatar
                }
                "2" -> {
                    mSelectAvatar = getAvatarImage(mFemaleAvatar, index)
                    mAccountInfo?.avatar = mSelectAvatar
                }
                else -> {
                    // With no gender chosen, the neutral pick goes only into AccountInfo.avatar;
                    // mSelectAvatar stays empty, so a required-avatar check at 186 still stops the
                    // next step.
                    mAccountInfo?.avatar = getAvatarImage(mNeutralAvatar, index)
                }
            }
            user_iv_avatar?.run{
                loadImage(mAccountInfo.avatar)
            }
        } else {
            user_iv_avatar?.run {
                loadImage(mSelectAvatar)
            }
        }
    }

    private fun getAvatarImage(avatarList: Array<String>, i:Int) : String{
        // An index past the end yields an empty string, e.g. index 1 on a one-entry array.
        if(i<avatarList.size){
            return avatarList[i]
        }else{
            return ""
        }
    }

    private fun turnNextActivity(){
        // The avatar and the trimmed nickname are written last, so the next screen gets the same
        // "mData" and "reg_step" keys this screen reads.
        mAccountInfo?.avatar = mSelectAvatar
        mAccountInfo?.nickname = user_et_name?.text.toString().trim()
        startActivity<UserTagActivity>("mData" to mAccountInfo, "reg_step" to mRegSteps)
    }

    /**
     * Any grid position dismisses the dialog and starts the crop picker; a String path that later
     * arrives as "event_image" in callback becomes the avatar.
     */
    override fun onItemClick(position: Int) {
        super.onItemClick(position)
        mDialog?.dismiss()
        //头像选择框
        ImageSelectorUtil.getImageWithCrop(this)
    }

    override fun callback(event: String?, `object`: Any?) {
        // "event_login" closes this screen, while "event_image" carrying a String sets
        // mSelectAvatar and shows it as a circle; since the path does not start with "http", the
        // next press uploads it.
        if ("event_login" == event) {
            finish()
        } else if ("event_image" == event) {
            `object`?.run {
                if (`object` is String) {
                    mSelectAvatar = `object`
                    user_iv_avatar?.run {
                        loadCircleImage(`object`)
                    }
                }
            }
        }
    }

}
