/*
 * Collects an avatar, a gender and a nickname for the account, and saves them as a profile update.
 * Each input (the avatar from AvatarActivity or an "event_image" event, the gender from a dialog,
 * the name from the text field) calls checkData to enable Next. Pressing Next runs a chain through
 * the presenter: an avatar check, an upload when the image is local, a nickname censor check in
 * bind, then userUpdate. A "user_update" result opens HomeActivity. Every failure calls resetNext
 * so the user can retry.
 */
package com.lorvelix.bigbang.ui.activity.login

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.loadImageNoCache
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.listener.IImageBackListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.CensorModel
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.presenter.LoginPresenter
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.network.box.oss.interfaces.UploadCallBack
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.utils.SystemTool

import kotlinx.android.synthetic.main.layout_dialog_select_gender.view.*
import kotlinx.android.synthetic.main.layout_login_info.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class LoginInfoActivity : BaseTitleActivity(), EventDispatcher.ObserverListener {

    /**
     * Holds a local image path or a remote URL; after a successful upload it is replaced by the
     * uploaded URL.
     */
    private var mSelectAvatar: String? = null
    /**
     * Set to "1" for boy or "2" for girl by the gender dialog.
     */
    private var mSelectGender: String? = null
    private var mInputName: String? = null
    /**
     * Assigned in initViews; its fields are filled only after the nickname passes the censor
     * check.
     */
    lateinit var mAccountInfo: AccountInfo

    // Created on first access
    private var mLoadingDialog: LoadingDialog? = null
        get() {
            if (field == null) {
                field = LoadingDialog(this)
            }
            return field
        }

    var mLoginPresenter: LoginPresenter? = null
    /**
     * Creates the presenter on the first call and reuses it; the cast is unchecked.
     */
    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if (mLoginPresenter == null) {
            mLoginPresenter = LoginPresenter(this)
        }
        return mLoginPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun initViews() {
        mAccountInfo = AccountInfo()
        initListener()
    }

    fun initListener() {
        // Subscribes to "event_login" so this screen finishes when that event is posted, then
        // posts "finish" on "event_welcome" to any observers of it.
        EventDispatcher.getInstance().observer("event_login", this, this)
        EventDispatcher.getInstance().postEvent("event_welcome", "finish")
        login_iv_avatar?.setOnTouchListener(mTouchListener)
        info_tv_gender?.setOnTouchListener(mTouchListener)

        info_et_name?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The name is trimmed, so a name made only of spaces counts as empty in checkData.
                mInputName = s.toString().trim()
                checkData()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Does nothing without an avatar; otherwise it disables and dims the button to block
        // repeat submits until resetNext runs.
        info_tv_next?.setOnClickListener {
            if (mSelectAvatar != null) {
                info_tv_next?.isEnabled = false
                info_tv_next?.alpha = 0.4f
                mLoadingDialog?.showDelay()
                // The result comes back through mImageBackListener, which either uploads a local
                // image or goes straight to the nickname check.
                mLoginPresenter?.checkAvatar(mSelectAvatar!!, mImageBackListener)
            }
        }
    }

    override fun bind(event: String?, model: IBaseModel?, listData: MutableList<Any>?) {
        when (event) {
            "check_nickname" -> {
                // A null model does nothing, so the button stays disabled and the loading dialog
                // stays shown.
                if (model != null) {
                    val censor: Int = (model as CensorModel).censor
                    // A censor value of 1 rejects the name; any other value copies the three
                    // selections into mAccountInfo and sends the update.
                    if (censor == 1) {
                        ToastUtils.show(R.string.tip_invalid_group_name)
                        resetNext()
                    } else {
                        mAccountInfo.avatar = mSelectAvatar
                        mAccountInfo.nickname = mInputName
                        mAccountInfo.gender = mSelectGender
                        userUpdate()
                    }
                }
            }
            "error" -> {
                resetNext()
            }
            "user_update" -> {
                resetNext()
                startActivity<HomeActivity>()
                // Posting "event_login" also reaches this activity's own observer, which calls
                // finish.
                EventDispatcher.getInstance().postEvent("event_login", "finish")
                finish()
            }
        }
    }

    private fun resetNext(){
        mLoadingDialog?.hide()
        info_tv_next?.isEnabled = true
        info_tv_next?.alpha = 1f
    }

    fun showGenderDialog(){
        val rootView = CommonViewUtils.newInstance(this, R.layout.layout_dialog_select_gender)
        val dialog: CommonFragmentDialog = CommonFragmentDialog.Builder()
                .setContentView(rootView)
                .setCancelable(true)
                .setDialogBgResId(R.drawable.shape_transparent_bg)
                .build()
        dialog.show(this)
        rootView.dialog_ll_boy?.setOnTouchListener(object :OnClickEffectTouchListener(){
            override fun onTouchClick(v: View?) {
                mSelectGender = "1"
                info_tv_gender?.text = getString(R.string.txt_boy)
                checkData()
                dialog.dismiss()
            }
        })
        rootView.dialog_ll_girl?.setOnTouchListener(object :OnClickEffectTouchListener(){
            override fun onTouchClick(v: View?) {
                mSelectGender = "2"
                info_tv_gender?.text = getString(R.string.txt_girl)
                checkData()
                dialog.dismiss()
            }
        })
    }

    fun checkData() {
        // Next is enabled only when all three inputs are non-empty; for example, avatar set,
        // gender "1" and name "  " (trimmed to "") leaves it disabled.
        info_tv_next?.isEnabled = (!TextUtils.isEmpty(mSelectAvatar) && !TextUtils.isEmpty(mSelectGender) && !TextUtils.isEmpty(mInputName))
    }


    private var mTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            when (v?.id) {
                R.id.info_tv_gender -> {
                    SystemTool.hideKeyBoard(this@LoginInfoActivity)
                    showGenderDialog()
                }
                R.id.login_iv_avatar -> {
                    // Request code 2 passes the current avatar and gender; onActivityResult reads
                    // the reply without checking the request code.
                    startActivityForResult<AvatarActivity>(2,
                            "avatar" to mSelectAvatar,
                            "gender" to mSelectGender)
                }
            }

        }
    }

    override fun callback(event: String?, obj: Any?) {
        when (event) {
            "event_login" -> {
                finish()
            }
            "event_image" -> {
                // Uses a safe cast, so a non-String payload is ignored.
                var url: String? = obj as? String
                if (obj != null && url != null) {
                    mSelectAvatar = url
                    login_iv_avatar?.let {
                        it.loadImageNoCache(url)
                    }
                    checkData()
                }
            }
        }
    }


    private val mImageBackListener = object : IImageBackListener {
        override fun backLocalImage(imagePath: String) {
            // The upload result arrives in mUploadCallBack, which continues to the nickname check.
            mLoginPresenter?.upLoadALiYun(imagePath, mUploadCallBack)
        }

        override fun backHttpImage(url: String) {
            mLoginPresenter?.checkNickName(mInputName)
        }
    }

    private val mUploadCallBack = object : UploadCallBack {
        override fun onFailed(errCode: Int, errMsg: String?) {
            uploadFailed()
        }

        override fun onSuccess(url: String?) {
            // An empty or null URL counts as a failed upload.
            if (android.text.TextUtils.isEmpty(url)) {
                uploadFailed()
            } else {
                // Replacing the local path with the uploaded URL means mAccountInfo later receives
                // the remote address.
                mSelectAvatar = url
                mLoginPresenter?.checkNickName(mInputName)
            }
        }

        override fun onProgressChanged(progress: Float) {

        }
    }

    fun uploadFailed(){
        // Runs the toast and view changes on the main thread, whichever thread the upload callback
        // used.
        runOnUiThread {
            ToastUtils.show(R.string.txt_toast_image_error, R.mipmap.ic_toast_failed)
            resetNext()
        }
    }

    override fun getContentLayoutId(): Int = R.layout.layout_login_info

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The avatar is updated only on RESULT_OK with a non-null "mData" extra.
        if (resultCode == RESULT_OK) {
            // The chosen avatar comes back in "mData"
            val avatarurl = data?.getStringExtra("mData")
            if (avatarurl != null) {
                mSelectAvatar = avatarurl
                login_iv_avatar?.let {
                    it.loadImageNoCache(avatarurl)
                }
                checkData()
            }
        }
    }

    fun userUpdate() {
        // Sends the values copied into mAccountInfo, not the live fields; the reply arrives in
        // bind as "user_update".
        val params = HttpParamsBuilder().putParams("nickname", mAccountInfo.nickname)
                .putParams("gender", mAccountInfo.gender)
                .putParams("avatar", mAccountInfo.avatar)
                .build()
        mLoginPresenter?.userUpdate(params)
    }
}
