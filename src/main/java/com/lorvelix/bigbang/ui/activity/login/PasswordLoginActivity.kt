/*
 * Shows a password entry screen that lets the user switch to logging in with an auth code instead.
 * The country code and mobile number come from the launching intent and are passed unchanged to
 * AuthCodeActivity, either from the title's right view or from a dialog. A text watcher on the
 * password field controls the clear icon and whether the login button is enabled. A separate touch
 * listener counts login taps in mErrorimes, showing a toast on the first tap and the switch dialog
 * from the second on.
 */
package com.lorvelix.bigbang.ui.activity.login

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.interfaces.TitleHandler
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.growingio.android.sdk.autoburry.VdsAgent

import kotlinx.android.synthetic.main.activity_password_login.*
import org.jetbrains.anko.startActivity

/**
 * The page has no presenter and an empty bind, so nothing here loads data or reacts to request
 * results.
 */
class PasswordLoginActivity : BaseTitleActivity(), View.OnClickListener {
    override fun getView(): View = mRootContainer

    var mTvRight: TextView? = null
    override fun customTitle(handler: TitleHandler?) {
        super.customTitle(handler)
        // mTvRight is null until customTitle runs, so the safe call in onCreate sets the right
        // view's text only if it has run by then.
        mTvRight = CommonViewUtils.newInstance(this, R.layout.layout_login_right) as TextView
        handler?.setTitleRight(mTvRight, null)
    }

    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? = null

    override fun getTitleText(): String = ""

    override fun bind(requestTag: String?, data: IBaseModel?, listData: MutableList<Any>?) {}

    override fun getContentLayoutId(): Int = R.layout.activity_password_login


    var mCountryCode: String? = null
    var mMobileNumber: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Either extra may be null, and the null is forwarded as-is to AuthCodeActivity.
        mCountryCode = intent?.getStringExtra("countryCode")
        mMobileNumber = intent?.getStringExtra("mobile")

        mTvRight?.setText(getString(R.string.txt_login_auth))
    }

    override fun initViews() {
        ps_iv_clear?.setOnClickListener(this)
        ps_iv_hide?.setOnClickListener(this)
        ps_tv_login?.setOnTouchListener(mTouchListener)

        // The field starts masked, which matches the hide icon's unselected state in onClick.
        ps_et_mobile?.setTransformationMethod(PasswordTransformationMethod.getInstance())
        ps_et_mobile?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text: String? = s?.toString()?.trim()
                // The clear icon checks the trimmed text, so a field of only spaces hides it.
                if (TextUtils.isEmpty(text)) {
                    ps_iv_clear?.visibility = View.GONE
                } else {
                    ps_iv_clear?.visibility = View.VISIBLE
                }
                s?.let {
                    // The button uses the untrimmed length and needs at least 7 characters, so
                    // "abcdefg" enables it and "abcdef" does not.
                    ps_tv_login?.isEnabled = s.toString().length > 6
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    var mErrorimes: Int = 0
    /**
     * Every tap on the login button increments mErrorimes without reading the password. Tap 1
     * shows a toast, and taps 2 and later open the dialog.
     */
    private var mTouchListener: OnClickEffectTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            when (view?.id) {
                R.id.ps_tv_login -> {
                    mErrorimes++
                    if (mErrorimes >= 2) showDialog()
                    else ToastUtils.show(R.string.txt_password_error)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        VdsAgent.onClick(this, v)
        when (v?.id) {
            R.id.ps_iv_clear -> {//清空
                ps_et_mobile?.setText("")
            }
            R.id.ps_iv_hide -> {//显示或隐藏
                // The icon's selected state is the only record of whether the password is shown.
                ps_iv_hide?.setSelected(!ps_iv_hide.isSelected)
                if (ps_iv_hide.isSelected) {
                    ps_iv_hide?.setImageResource(R.mipmap.ic_ps_display)
                    ps_et_mobile?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    ps_iv_hide?.setImageResource(R.mipmap.ic_ps_hide)
                    ps_et_mobile?.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // This puts the cursor at the trimmed length, so "abc  " places it right after
                // "c".
                ps_et_mobile?.setSelection(ps_et_mobile.text.toString().trim().length)
            }
            R.id.right_tv -> {
                // This uses the same extras and "login" type as the dialog's right button, then
                // finishes, so back navigation does not return here.
                startActivity<AuthCodeActivity>("countryCode" to mCountryCode,
                        "mobile" to mMobileNumber,
                        "type" to "login")
                finish()
            }
        }
    }

    fun showDialog() {
        CommonFragmentDialog.Builder()
                .setContentRes(R.string.txt_switch_auth)
                .setLeftButton(R.string.txt_cancel, DialogInterface.OnClickListener { di, i ->  })
                .setRightButton(R.string.txt_auth_login, DialogInterface.OnClickListener { di, i ->
                    startActivity<AuthCodeActivity>("countryCode" to mCountryCode,
                            "mobile" to mMobileNumber,
                            "type" to "login")
                    finish()
                })
                .setCancelable(true).build().show(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This resets the tap counter when the activity is destroyed.
        mErrorimes = 0
    }
}
