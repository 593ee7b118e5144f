/*
 * Lists the devices passed in by the starting intent and lets the user choose one to log out so
 * that this device can log in. The mobile number, the auth code and the device list are read from
 * intent extras in onCreate. Touching the offline button sends an auth-code login that carries the
 * selected device's ID. A "login" result closes the screen.
 */
package com.lorvelix.bigbang.ui.activity.login

import android.os.Bundle
import android.view.View

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.interfaces.TitleHandler
import com.lorvelix.bigbang.ui.activity.login.extension.LoginUtils
import com.lorvelix.bigbang.ui.adapter.DeviceAdapter
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.login.DeviceInfo
import com.lorvelix.bigbang.ui.presenter.LoginPresenter
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.utils.SystemTool

import kotlinx.android.synthetic.main.activity_multi_device.*

class MultiDeviceActivity : BaseTitleActivity() {
    // Returns a new LoginPresenter on every call.
    override fun getPresenter(): IPresenter<IBaseView<*>>? {
        return LoginPresenter(this)
    }

    // The title base class uses mRootContainer as this screen's view.
    override fun getView(): View {
        return mRootContainer
    }

    override fun bind(s: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        when (s) {
            "login" -> {
                finish()
            }
        }
    }

    override fun customTitle(titleHandler: TitleHandler?) {
        super.customTitle(titleHandler)
        // Swaps the left title icon for a close icon and passes a null handler.
        titleHandler?.setTitleLeft(R.mipmap.ic_close, null)
    }

    lateinit var mAdapter: DeviceAdapter
    var mDeviceData: MutableList<DeviceInfo>? = null
    var mMobile: String? = null
    var mAuthCode: String? = null

    override fun initViews() {
        device_tv_offline?.setOnTouchListener(mTouchListener)
    }

    override fun getTitleText() = ""

    override fun getContentLayoutId() = R.layout.activity_multi_device

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mMobile = intent?.getStringExtra("mobile")
        mAuthCode = intent?.getStringExtra("auth_code")
        // The device list arrives as a serialized extra under "device"; mAdapter is assigned only
        // here, and the touch handler relies on it.
        mDeviceData = intent?.getSerializableExtra("device") as MutableList<DeviceInfo>
        mDeviceData?.let {
            mAdapter = DeviceAdapter(it)
            RecyclerViewUtil.init(this, device_recycler_view, mAdapter)
        }
    }


    private var mTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            when (v?.id) {
                R.id.device_tv_offline -> {
                    // The device selected in the adapter becomes the logout_device_id of the login
                    // request.
                    authCodeLogin(mAdapter.getSelectDevice().deviceID)
                }
            }
        }
    }

    // Builds a login request with method "2", using the mobile number and auth code from the
    // intent plus this device's ID and info. mPresenter is cast to LoginPresenter, and the result
    // returns through bind as "login".
    fun authCodeLogin(deviceId: String?) {
        val uriParams = HttpParamsBuilder()
                .putParams("login_method", "2")
                .putParams("mobile", mMobile)
                .putParams("auth_code", mAuthCode)
                .putParams("device_id", SystemTool.getDeviceId(this))
                .putParams("device_info", LoginUtils.getDeviceInfo())
                .putParams("logout_device_id", deviceId)
                .build()
        (mPresenter as LoginPresenter).authCodeLogin(uriParams)
    }
}
