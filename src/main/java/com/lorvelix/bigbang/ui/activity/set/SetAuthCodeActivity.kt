/*
 * Asks for an SMS verification code for the mobile number passed in by the previous screen, then
 * submits that code together with a password also passed in. onCreate splits the mobile extra for
 * display and requests the first code. A Handler runs a once-a-second countdown on the resend
 * label, and touching that label requests a new code and clears the input. When AuthCodeView
 * reports a full code, LoginPresenter.setPsw is called, and a "set_psw" result is re-posted as
 * EVENT_SET_PSW, which observers answer by closing.
 */
package com.lorvelix.bigbang.ui.activity.set

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.interfaces.TitleHandler
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.presenter.LoginPresenter
import com.lorvelix.bigbang.ui.view.authcode.AuthCodeObserver
import com.lorvelix.bigbang.ui.view.authcode.AuthCodeView
import com.growingio.android.sdk.autoburry.VdsAgent
import kotlinx.android.synthetic.main.activity_set_auth_code.*

/**
 * 设置短信验证码页面
 */
class SetAuthCodeActivity:BaseTitleActivity(), View.OnClickListener, EventDispatcher.ObserverListener {
    var mMobile:String?=null
    var mCountryCode:String?=null
    var mMobileNumber:String?=null
    var psw:String?=null
    var mTvRight:TextView?=null

    // Returns a new LoginPresenter; getAuthCode and setPsw cast mPresenter to LoginPresenter, so
    // they depend on this type.
    override fun getPresenter(): IPresenter<IBaseView<*>> = LoginPresenter(this) as IPresenter<IBaseView<*>>

    override fun getView(): View = mRootContainer

    override fun customTitle(handler: TitleHandler?) {
        super.customTitle(handler)
        // The right-hand title button is labelled complete, added dimmed at 0.6 alpha, disabled,
        // and given no click handler.
        mTvRight = CommonViewUtils.newInstance(this, R.layout.layout_login_right) as TextView
        mTvRight?.text = getString(R.string.txt_complete)
        mTvRight?.isEnabled = false
        mTvRight?.alpha = 0.6f
        handler?.setTitleRight(mTvRight,null)
    }

    // A successful "set_psw" result is re-posted as EVENT_SET_PSW so observers of that key, this
    // activity included through callback, can close.
    override fun bind(event: String?, data: IBaseModel?, data2: List<Any>?) {
        when (event) {
            "set_psw" -> {
                EventDispatcher.getInstance().postEvent("EVENT_SET_PSW", "finish")
            }
            else -> {}
        }
    }

    override fun getTitleText(): String {
        return getString(R.string.title_activity_set_auth_code)
    }

    var mObserver: AuthCodeObserver?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mMobile = intent?.getStringExtra("mobile")
        psw = intent?.getStringExtra("psw")
        // the first four characters are the country code, the rest is the number
        mCountryCode = mMobile?.substring(0,4)
        // With a null mobile the safe call skips both substrings and leaves both parts null;
        // otherwise the value needs at least four characters, and for a 14-character value the
        // number is characters 4 through 13.
        mMobileNumber = mMobile?.substring(4,mMobile?.length!!)
        info_tv?.text = String.format(getString(R.string.set_accout_and_security_auth_code_send), mCountryCode, mMobileNumber)
        getAuthCode()
    }

    override fun getContentLayoutId(): Int = R.layout.activity_set_auth_code

    override fun initViews() {
        // Lets EVENT_SET_PSW reach callback, which closes this screen.
        EventDispatcher.getInstance().observer("EVENT_SET_PSW", this, this)
        auth_tv_code?.setOnTouchListener(mTouchListener)
        auth_cv?.setInputListener(object : AuthCodeView.AuthCodeListener{
            override fun inputChange(code: String?, show: Boolean) {
                // A complete code is sent along with the password from the previous screen.
                if (show) setPsw(auth_cv.getAuthCode(), psw)
            }
        })
    }

    override fun onClick(v: View?) {
        VdsAgent.onClick(this, v)
        when (v?.id) {
        }
    }

    private var mTouchListener= object :OnClickEffectTouchListener(){
        override fun onTouchClick(view: View?) {
            when (view?.id) {
                R.id.auth_tv_code -> {
                    getAuthCode()
                    auth_cv?.clearAuthCode()
                    return
                }
                else -> {
                    return
                }
            }
        }
    }

    // Seconds left before a resend is allowed; reset to 60 when the countdown ends.
    var mCountDownTime = 60
    var mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Each message shows the count and schedules the next one a second later: from 60 the
            // label shows 60 down to 1, then on the 61st message the count is 0 and the label is
            // re-enabled.
            if (msg.what == 1) {
                if (mCountDownTime == 0) {
                    auth_tv_code?.isEnabled = true
                    auth_tv_code?.text = String.format(getString(R.string.txt_regain), "")
                    mCountDownTime = 60
                } else {
                    auth_tv_code?.isEnabled = false
                    auth_tv_code?.text = String.format(getString(R.string.txt_regain), mCountDownTime)
                    mCountDownTime--
                    sendEmptyMessageDelayed(1, 1000)
                }
            }
        }
    }

    // Requests a code for the full mobile string, then starts the countdown with an immediate
    // message.
    fun getAuthCode(){
        (mPresenter as LoginPresenter).getAuthCode(mMobile)
        mHandler.sendEmptyMessage(1)
    }
    private fun setPsw(code: String?, psw: String?) {
        (mPresenter as LoginPresenter).setPsw(code, psw)
    }

    override fun callback(key: String?, data: Any?) {
        when (key) {
            "EVENT_SET_PSW" -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Drops pending countdown messages so none fire on the views of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
