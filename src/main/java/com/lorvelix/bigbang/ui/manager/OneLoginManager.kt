/*
 * Runs one-tap phone-number login and falls back to the ordinary login screen. initHelper stores
 * the calling activity and start time, builds the presenter, the token and server-result listeners
 * and the auth helper, then calls preLogin. preLogin styles the auth page and pre-fetches; on
 * success getLoginToken adds an extra text view and asks for a token, which oneKeyLogin posts to
 * the server through the presenter. The failure callbacks and the extra view's click all go
 * through turnAuthLogin, which opens LoginActivity with a "sim" extra and closes the auth page no
 * sooner than 2500 ms after initHelper.
 */
package com.lorvelix.bigbang.ui.manager

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.ui.activity.login.LoginActivity
import com.lorvelix.bigbang.ui.activity.login.extension.LoginUtils
import com.lorvelix.bigbang.ui.presenter.LoginPresenter
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.utils.ContextUtils
import com.lorvelix.utils.SystemTool
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.CustomInterface
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.InitResult
import com.mobile.auth.gatewayauth.model.TokenRet
import org.jetbrains.anko.startActivity

class OneLoginManager {

    /**
     * Assigned only in initHelper, so calling preLogin, getLoginToken or turnAuthLogin before it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mAlicomAuthHelper: PhoneNumberAuthHelper
    private var mTokenListener: TokenResultListener? = null
    private var loginListener: LoginPresenter.LoginBackListener? = null
    /**
     * Replaced on every getLoginToken call, so each registration gets a new view.
     */
    lateinit var mDynamicView: TextView
    /**
     * Handler() with no looper argument binds to the looper of the thread that first touches
     * instance, and delayed fallbacks run there.
     */
    private var handler = Handler()
    private var mActivity: BaseActivity? = null
    private var mToken: String? = null
    private var mLoginPresenter: LoginPresenter? = null
    private var mAutCheckResult: InitResult? = null
    /**
     * Set in initHelper; turnAuthLogin subtracts it to work out how long to delay.
     */
    private var mStartTime: Long = 0

    companion object {
        const val URL_POLICY = "http://portal.example/privacy_policies.html"
        const val URL_AGREEMENT = "http://portal.example/service_term.html"
        @get:JvmName("instance")
        val instance: OneLoginManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { OneLoginManager() }
        @JvmStatic fun getInstance() = instance
    }

    /**
     * With a null activity no presenter is made, and oneKeyLogin's safe call then sends nothing to
     * the server.
     */
    fun initHelper(activity: BaseActivity?) {
        this.mActivity = activity
        mStartTime = System.currentTimeMillis()
        activity?.let {
            mLoginPresenter = LoginPresenter(it)
        }

        // Receives the server's answer to oneKeyLogin: success closes the auth page, failure falls
        // back with sim "0".
        loginListener = object : LoginPresenter.LoginBackListener {
            override fun backSuccess() {
                super.backSuccess()
                mAlicomAuthHelper.quitAuthActivity()
            }

            override fun backFailed() {
                super.backFailed()
                turnAuthLogin(sim = "0")
            }
        }

        mTokenListener = object : TokenResultListener {
            override fun onTokenSuccess(ret: String?) {
                // Only a parsed result whose code is not "6000" stores the token and logs in; a
                // null parse does nothing further.
                val tokenRet = JSON.parseObject(ret, TokenRet::class.java)
                if (tokenRet != null) {
                    if (tokenRet.code != "6000") {
                        mToken = tokenRet.token
                        oneKeyLogin()
                    }
                }
            }

            override fun onTokenFailed(ret: String?) {
                turnAuthLogin()
            }
        }
        mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(activity, mTokenListener)
        // A null result makes preLogin skip the auth page and go straight to the fallback.
        mAutCheckResult = mAlicomAuthHelper.checkAuthEnvEnable()

        preLogin()
    }

    //一键登录
    private fun oneKeyLogin() {
        val params = HttpParamsBuilder()
                .putParams("device_id", SystemTool.getDeviceId(ContextUtils.getContext()))
                .putParams("device_info", LoginUtils.getDeviceInfo())
                .putParams("token", mToken)
                .build()

        // Passing loginListener routes the server's reply to backSuccess or backFailed.
        mLoginPresenter?.authLogin(params, "api/login/onekey", loginListener)
    }

    fun preLogin() {
        if (mAutCheckResult == null) {
            turnAuthLogin()
            return
        }
        mAlicomAuthHelper.setAuthUIConfig(
            AuthUIConfig.Builder()
                .setStatusBarColor(Color.parseColor("#ffffff"))
                .setNavColor(Color.parseColor("#ffffff"))
                .setNavText("")
                .setNavReturnHidden(true)
                .setLightColor(true)
                .setSwitchAccHidden(true)
                .setLogoImgPath("ic_launcher")
                .setLogBtnBackgroundPath("selector_one_key_bg")
                .setLogBtnHeight(48)
                .setLogBtnOffsetY_B(169)
                .setLogoOffsetY(114)
                .setNumFieldOffsetY(218)
                .setSloganOffsetY(300)
                .setSloganTextColor(Color.parseColor("#9c9ca9"))
                .setSloganTextSize(13)
                .setLogBtnText("本机号码一键登录")
                .setAppPrivacyOne("《用户协议》", URL_AGREEMENT)
                .setAppPrivacyTwo("《隐私政策》", URL_POLICY)
                .setPrivacyBefore("同意 ")
                .setPrivacyEnd(" 并授权示例应用获得本机号码")
                .setAppPrivacyColor(Color.parseColor("#9c9ca9"), Color.parseColor("#545454"))
                .setPrivacyState(true)
                .setCheckedImgPath("ic_read_blue")
                .setUncheckedImgPath("ic_read_gray")
                .create()
        )
        // On success the flow continues to getLoginToken; on failure it falls back with sim "0".
        mAlicomAuthHelper.preLogin(5, object : PreLoginResultListener {
            override fun onTokenFailed(port: String?, msg: String?) {
                turnAuthLogin()
            }

            override fun onTokenSuccess(vendor: String?) {
                getLoginToken()
            }
        })
    }

    fun getLoginToken() {
        // 添加自定义控件
        initDynamicView()
        // Tapping the registered view opens LoginActivity with sim "1", which tells it apart from
        // the automatic fallbacks that pass "0".
        mAlicomAuthHelper.addAuthRegistViewConfig("my_tv", AuthRegisterViewConfig.Builder()
            .setView(mDynamicView)
            .setRootViewId(0)
            .setCustomInterface(object : CustomInterface {
                override fun onClick(p0: Context?) {
                    turnAuthLogin("1")
                }
            }).build()
        )
        // The token result comes back through mTokenListener set up in initHelper.
        mAlicomAuthHelper.getLoginToken(5000)
    }

    private fun initDynamicView() {
        // Uses mActivity as the context, so initHelper must have stored an activity first.
        mDynamicView = TextView(mActivity)
        val dynamicLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            // The bottom margin is 130 dp converted to pixels, for example 390 px at density 3.
            setMargins(0, 0, 0, dip(130))
        }
        mDynamicView.apply {
            text = "使用其他方式登录"
            setTextColor(ContextCompat.getColor(ContextUtils.getContext(), R.color.selector_other_color))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            layoutParams = dynamicLayoutParams
        }
    }

    /**
     * Rounds to the nearest pixel, for example 10 at density 2.625 gives (26.25 + 0.5).toInt() =
     * 26. If reading the density throws, the dp value is returned unchanged.
     */
    fun dip(dipValue: Int): Int {
        return try {
            val scale = ContextUtils.getContext().resources.displayMetrics.density
            (dipValue * scale + 0.5f).toInt()
        } catch (e: Exception) {
            dipValue
        }
    }

    fun turnAuthLogin(sim: String = "0") {
        val elapsed = System.currentTimeMillis() - mStartTime
        // For example, with 1000 ms elapsed the switch is posted for 2500 - 1000 = 1500 ms later.
        if (elapsed < 2500) {
            handler.postDelayed({
                //在dynamicView点击进入,sim=1
                mActivity?.startActivity<LoginActivity>("sim" to sim)
                mAlicomAuthHelper.quitAuthActivity()
                // Clears every pending post on the handler, so a second fallback queued by a
                // repeat call does not open LoginActivity again.
                handler.removeCallbacksAndMessages(null)
            }, 2500 - elapsed)
        } else {
            //在dynamicView点击进入，sim=1
            mActivity?.startActivity<LoginActivity>("sim" to sim)
            mAlicomAuthHelper.quitAuthActivity()

        }
    }
}
