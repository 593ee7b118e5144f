/*
 * Second step of phone login, where the user enters the SMS code. onCreate joins the converted
 * country code and the number into mMobile and shows them. It reads the shared countdown and
 * requests a code only when the countdown reads 60. The next button sends the code through
 * LoginPresenter's authLogin. The presenter answers through bind with "check_device" and a device
 * list, which opens MultiDeviceActivity. An "event_login" broadcast closes this screen.
 */
package com.lorvelix.bigbang.ui.activity.login

import android.graphics.Paint
import android.os.Bundle
import android.view.View

import cn.com.chinatelecom.gateway.lib.CtAuth

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.interfaces.TitleHandler
import com.lorvelix.bigbang.common.extension.turnCode
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.activity.login.extension.LoginUtils
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.manager.CountDownManager
import com.lorvelix.bigbang.ui.model.login.DeviceInfo
import com.lorvelix.bigbang.ui.presenter.LoginPresenter
import com.lorvelix.bigbang.ui.view.authcode.AuthCodeObserver
import com.lorvelix.bigbang.ui.view.authcode.AuthCodeView
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.utils.SystemTool
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_auth_code.*
import org.jetbrains.anko.startActivity

class AuthCodeActivity : BaseTitleActivity(), EventDispatcher.ObserverListener {

    var mCountryCode: String? = null
    var mMobileNumber: String? = null
    var mMobile: String? = null
    var mLoginPresenter: LoginPresenter? = null
    var mObserver: AuthCodeObserver? = null

    /**
     * Receives each tick from CountDownManager and hops to the UI thread, because setCountTime
     * changes views.
     */
    var mCountDownListener: CountDownManager.CountDownListener = object : CountDownManager.CountDownListener {
        override fun backCountDown(countDownTime: Int) {
            runOnUiThread { setCountTime(countDownTime) }
        }
    }

    private var mTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            when (view?.id) {
                R.id.auth_tv_next -> {
                    SystemTool.hideKeyBoard(this@AuthCodeActivity)
                    authLogin()
                    MobclickAgent.onEvent(view.context, "event_click_inputcode")
                }
                R.id.auth_tv_retry -> {
                    // Retry registers the listener with the countdown again, then requests a new
                    // code.
                    CountDownManager.getInstance().getCountDown(mCountDownListener)
                    getAuthCode()
                }
            }
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_auth_code
    }

    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if (mLoginPresenter == null) {
            mLoginPresenter = LoginPresenter(this)
        }
        // Created lazily once; the unchecked cast lets the base class treat it as a generic
        // presenter.
        return mLoginPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun getView(): View {
        return mRootContainer
    }

    override fun getTitleText(): String {
        return ""
    }

    override fun customTitle(handler: TitleHandler?) {
        super.customTitle(handler)
    }

    override fun bind(event: String?, data: IBaseModel?, listData: List<Any>?) {
        when (event) {
            "check_device" -> {
                listData?.let {
                    // Runs only when a device list arrives. It forwards the full mobile string,
                    // the code currently entered and that list.
                    startActivity<MultiDeviceActivity>("mobile" to mMobile, "auth_code" to auth_cv.getAuthCode(), "device" to (listData as MutableList<DeviceInfo>))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCountryCode = intent?.getStringExtra("countryCode")
        mMobileNumber = intent?.getStringExtra("mobile")
        // Converted country code and number are joined with no separator, and this string is used
        // for every request.
        mMobile = "${mCountryCode?.turnCode()}$mMobileNumber"
        auth_tv_mobile?.let {
            val mobileTxt = String.format(getString(R.string.txt_auth_code_send), mCountryCode, mMobileNumber)
            it.text = mobileTxt
        }
        auth_tv_retry?.let {
            // Assigning flags replaces all paint flags, which clears anti-aliasing; that is why
            // anti-aliasing is switched back on just below.
            it.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        }
        auth_tv_retry?.let {
            it.paint.isAntiAlias = true
        }
        // A reading of 60 is treated as no countdown running, so a fresh code is requested. Any
        // other value means one is still pending and only the timer is shown.
        val countDownTime = CountDownManager.getInstance().getCountDown(mCountDownListener)
        if (countDownTime == 60) {
            getAuthCode()
        }
        setCountTime(countDownTime)
    }

    override fun initViews() {
        // Subscribes to the login event so callback can close this screen once login completes.
        EventDispatcher.getInstance().observer("event_login", this, this)
        auth_tv_retry?.let {
            it.setOnTouchListener(mTouchListener)
        }
        auth_tv_next?.let {
            it.setOnTouchListener(mTouchListener)
        }

        auth_cv?.let {
            // The keyboard is requested 200 ms after setup rather than immediately.
            it.postDelayed({
                SystemTool.showKeyboard(auth_cv.getEditText())
            }, 200)
        }
        auth_cv?.let {
            it.setInputListener(object : AuthCodeView.AuthCodeListener {
                override fun inputChange(code: String?, valid: Boolean) {
                    // Next stays disabled until the code view reports a valid code.
                    auth_tv_next?.let { auth_tv_next.isEnabled = valid }
                }
            })
        }
    }


    /**
     * 60 shows the retry link and hides the timer. Any other value, e.g. 45, shows "45" and hides
     * retry.
     */
    fun setCountTime(countDownTime: Int) {
        if (countDownTime == 60) {
            auth_ll_time?.let {
                it.visibility = View.GONE
            }
            auth_tv_retry?.let {
                it.visibility = View.VISIBLE
            }
        } else {
            auth_ll_time?.let {
                it.visibility = View.VISIBLE
            }
            auth_tv_time?.let {
                it.text = "$countDownTime"
            }
            auth_tv_retry?.let {
                it.visibility = View.GONE
            }
        }

    }

    fun getAuthCode() {
        // The presenter is created only by getPresenter; if it does not exist yet, no code is
        // requested.
        mLoginPresenter?.getAuthCode(mMobile)
        // Clears any previously typed code so the new one is entered fresh.
        auth_cv?.let { it.clearAuthCode() }
    }

    private fun authLogin() {
        val builder = HttpParamsBuilder()
        // login_method "2" is sent together with the mobile, the entered code, the device id and
        // the device info.
        builder.putParams("login_method", "2")
                .putParams("mobile", mMobile)
                .putParams("auth_code", auth_cv.getAuthCode())
                .putParams("device_id", SystemTool.getDeviceId(this))
                .putParams("device_info", LoginUtils.getDeviceInfo())
        val params = builder.build()
        mLoginPresenter?.authLogin(params)
    }

    private fun registerAuthCode() {
    }

    override fun callback(event: String?, obj: Any?) {
        if ("event_login" == event) {
            finish()
        }
    }


    override fun onDestroy() {
        // Drops every pending callback and message on CtAuth's shared handler, so none queued
        // there run after this screen is destroyed.
        CtAuth.mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
