/*
 * Login screen that takes a mobile number and country code, then opens the auth-code screen once
 * the policy is agreed to and phone-state permission is granted. All clickable views share one
 * touch listener that switches on view id. The country code is read by both the text watcher and
 * the click handler, and is changed only by the country picker's result. The screen finishes when
 * "event_login" arrives through EventDispatcher, and the presenter's "user_info" action sends it
 * to the home screen. mLoginPolicyController is lateinit and is set at the end of initViews, so
 * the next-button handler relies on initViews having run.
 */
package com.lorvelix.bigbang.ui.activity.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.interfaces.PermissionResultListener
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.controller.LoginPolicyController
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.manager.OneLoginManager
import com.lorvelix.bigbang.ui.presenter.LoginPresenter
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.utils.SystemTool
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class LoginActivity : BaseActivity(), EventDispatcher.ObserverListener {
    private var mLoginPresenter: LoginPresenter? = null

    /**
     * Creates the presenter on the first call and returns the same instance after that; the
     * unchecked cast widens it to the base presenter type the base class expects.
     */
    override fun getPresenter(): IPresenter<IBaseView<*>>? {
        if (mLoginPresenter == null) {
            mLoginPresenter = LoginPresenter(this)
        }
        @Suppress("UNCHECKED_CAST")
        return mLoginPresenter as IPresenter<IBaseView<*>>?
    }

    override fun getView(): ViewGroup? = mRootContainer

    /**
     * Only "user_info" is handled: it opens the home screen and finishes this one, so going back
     * does not return to login. Any other action is ignored.
     */
    override fun bind(action: String?, model: IBaseModel?, data: List<Any>?) {
        when (action) {
            "user_info" -> {
                startActivity<HomeActivity>()
                finish()
            }
        }
    }

    /**
     * Country code starts at "+86", which turns on the 11-digit checks in the text watcher and the
     * next button.
     */
    var mCountryCode = "+86"
    lateinit var mLoginPolicyController: LoginPolicyController

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        // Subscribes so that callback can finish this screen, tells the welcome screen to finish,
        // and stores the first-entry flag as false.
        EventDispatcher.getInstance().observer("event_login", this, this)
        EventDispatcher.getInstance().postEvent("event_welcome", "finish")
        CommonCache.getInstance().saveBooleanCache("first_enter", false)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initViews() {
        val param = intent
        // A "sim" extra of "0" hides one-key login; any other value, including a missing extra,
        // shows it and wires its click.
        if (param?.getStringExtra("sim") == "0") {
            login_tv_one_key?.visibility = View.GONE
        } else {
            login_tv_one_key?.visibility = View.VISIBLE
            login_tv_one_key?.setOnTouchListener(mTouchListener)
        }
        login_tv_country?.setOnTouchListener(mTouchListener)
        login_iv_clear?.setOnTouchListener(mTouchListener)
        info_tv_next?.setOnTouchListener(mTouchListener)
        login_et_mobile?.postDelayed({ SystemTool.showKeyboard(login_et_mobile) }, 200)
        login_et_mobile?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString().trim()
                // Example: with "+86", ten typed digits leave next disabled and the eleventh
                // enables it. Other codes enable it for any non-empty input. The clear icon shows
                // whenever the trimmed text is non-empty.
                if (text.isNotEmpty()) {
                    if ("+86" == mCountryCode)
                        info_tv_next?.isEnabled = text.length >= 11
                    else
                        info_tv_next?.isEnabled = true
                    login_iv_clear?.visibility = View.VISIBLE
                } else {
                    login_iv_clear?.visibility = View.GONE
                    info_tv_next?.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                       count: Int) {
            }
        })
        mLoginPolicyController = LoginPolicyController(login_policy_container)
    }

    private val mTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            when (v?.id) {
                R.id.info_tv_next -> {
                    // The policy check runs before any number check, so an unchecked policy always
                    // gives this toast first.
                    if (!mLoginPolicyController.policyStatus) {
                        ToastUtils.show(R.string.tip_policy_agree)
                        return
                    }
                    val mobile = login_et_mobile?.text.toString().trim()
                    if ("+86" == mCountryCode) {
                        // This check needs exactly 11 digits, while the watcher enables the button
                        // at 11 or more. A 12-digit "+86" number can therefore be tapped but is
                        // rejected here.
                        if (mobile.length == 11) {
                            MobclickAgent.onEvent(v?.context, "event_click_inputphonenumber")
                            nextStep(mobile)
                        } else {
                            ToastUtils.show(R.string.txt_invalid_mobile, R.mipmap.ic_toast_failed)
                        }
                    } else {
                        MobclickAgent.onEvent(v?.context, "event_click_inputphonenumber")
                        nextStep(mobile)
                    }
                }
                R.id.login_iv_clear -> {
                    login_et_mobile?.setText("")
                }
                R.id.login_tv_country -> {
                    // Request code 1000 is handled in onActivityResult
                    startActivityForResult<CountrySelectActivity>(1000, "countryCode" to mCountryCode)
                }
                R.id.login_tv_one_key -> {
                    OneLoginManager.getInstance().initHelper(this@LoginActivity)
                }
            }
        }
    }

    fun nextStep(mobile: String) {
        // The auth-code screen opens only after READ_PHONE_STATE is granted under request code 1.
        // A denial shows a toast and leaves the user on this screen.
        requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), 1, object : PermissionResultListener {
            override fun onResultFailed(requestCode: Int, results: IntArray) {
                ToastUtils.show(R.string.tip_permission_failed)
            }

            override fun onResultSuccess(requestCode: Int) {
                startActivity<AuthCodeActivity>("countryCode" to mCountryCode, "mobile" to mobile)
            }
        })
    }

    override fun callback(evt: String?, obj: Any?) {
        if ("event_login" == evt) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 1000 with a non-null code updates the country. The
        // button's enabled state is not recomputed until the mobile text next changes.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            val code = data?.getStringExtra("countryCode")
            if (code != null) {
                mCountryCode = code
                login_tv_country?.text = mCountryCode
            }
        }
    }
}
