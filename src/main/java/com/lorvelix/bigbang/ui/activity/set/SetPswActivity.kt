/*
 * Collects a new password, checks its format when the keyboard's done action fires, and then opens
 * SetAuthCodeActivity with the cached login mobile and the trimmed password. Eye and clear icons
 * toggle the field's visibility and empty it, and a text watcher shows the clear icon only while
 * the field holds non-blank text. The screen registers for EVENT_SET_PSW so that it closes once
 * the code screen reports the password as set.
 */
package com.lorvelix.bigbang.ui.activity.set

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.presenter.ProfilePresenter
import com.lorvelix.bigbang.utils.PSWUstils
import com.lorvelix.bigbang.utils.ToastUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import kotlinx.android.synthetic.main.activity_set_psw.*
import org.jetbrains.anko.startActivity

/**
 * 账号与安全输入密码页面
 */
class SetPswActivity : BaseTitleActivity(),View.OnClickListener, EventDispatcher.ObserverListener {
    var mAccountInfo: AccountInfo? = null
    var isPswShow = false
    /**
     * Creates the ProfilePresenter on the first call and returns the same instance afterwards.
     */
    override fun getPresenter(): IPresenter<IBaseView<*>> {
        if (mProfilePresenter == null) {
            mProfilePresenter = ProfilePresenter(this)
        }
        return mProfilePresenter as IPresenter<IBaseView<*>>
    }

    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Built lazily, so the dialog exists only once it is first needed; the error branch in bind
     * hides it.
     */
    fun getLoadingDialog(): LoadingDialog? {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(this)
        }
        return mLoadingDialog
    }

    override fun getView(): ViewGroup = mRootContainer

    override fun getTitleText(): String {
        return getString(R.string.set_accout_and_security_set_psw)
    }

    var mProfilePresenter: ProfilePresenter? = null
    /**
     * Only non-null data is handled; it is cast to AccountInfo before the event is checked, and an
     * "error" event hides the loading dialog.
     */
    override fun bind(event: String?, data: IBaseModel?, data2: List<Any>?) {
        if (data != null) {
            val result: AccountInfo = data as AccountInfo
            when (event) {
                "error" -> {
                    getLoadingDialog()?.hide()
                }
            }
        }
    }

    override fun initViews() {
        initListener()
        initData()
        // Subscribing to EVENT_SET_PSW lets callback close this screen after the code screen
        // finishes setting the password.
        EventDispatcher.getInstance().observer("EVENT_SET_PSW", this, this)
    }

    private fun initListener() {
        iv_show?.setOnClickListener(this)
        iv_clear?.setOnClickListener(this)
        psw_et?.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                val string = p0.toString()
                // Whitespace-only input counts as empty, so for example three spaces keep the
                // clear icon hidden.
                if (string.trim().isNotEmpty()) {
                    iv_clear?.visibility = View.VISIBLE
                } else {
                    iv_clear?.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        psw_et?.setOnEditorActionListener { p0, actionId, p2 ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Invalid input only shows a format toast and stays on this screen; valid input
                // moves on to the code screen with the trimmed text.
                if (!PSWUstils.isValid(psw_et?.text.toString())) {
                    ToastUtils.show(getString(R.string.common_show_psw_format))
                } else {
                    startActivity<SetAuthCodeActivity>("mobile" to CommonCache.getInstance().loginInfo?.mobile,"psw" to psw_et?.text.toString().trim())
                }
            }
            // Returning false leaves the action unconsumed, so the default handling of the done
            // key still runs.
            return@setOnEditorActionListener false
        }
    }


    private fun initData() {
        // Reads the cached account info once, when the views are initialised.
        mAccountInfo = CommonCache.getInstance().accountInfo
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            data.getStringExtra("mData")
        }
    }

    override fun onClick(v: View?) {
        VdsAgent.onClick(this, v)
        when (v?.id) {
            R.id.iv_show -> {
                // When isPswShow is true the text is visible, so a click switches back to masked
                // password input with the hide icon; otherwise it switches to visible input with
                // the show icon, then flips the flag.
                if (isPswShow) {
                    psw_et?.inputType = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                    iv_show.setImageResource(R.mipmap.ic_psw_hide)
                } else {
                    psw_et?.inputType = EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    iv_show.setImageResource(R.mipmap.ic_psw_show)
                }
                isPswShow = !isPswShow
            }
            R.id.iv_clear -> {
                psw_et?.setText("")
            }
        }
    }

    override fun callback(key: String?, data: Any?) {
        when (key) {
            "EVENT_SET_PSW" -> {
                finish()
            }
        }
    }

    override fun getContentLayoutId(): Int = R.layout.activity_set_psw
}
