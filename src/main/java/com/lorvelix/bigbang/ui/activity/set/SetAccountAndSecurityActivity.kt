/*
 * Shows the signed-in account's phone number and the devices logged into the account. initViews
 * fills the phone field from CommonCache, attaches an adapter to an empty device list, shows a
 * loading dialog and asks ProfilePresenter for the device list. The presenter answers through
 * bind, which hides the dialog and passes DEVICE_LIST results to setData. setData refills the
 * adapter's shared list with well-formed entries, then either refreshes the list or hides the
 * device section when nothing matched.
 */
package com.lorvelix.bigbang.ui.activity.set

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.ui.activity.login.extension.LoginUtils
import com.lorvelix.bigbang.ui.addinteraction.adapter.CommonAdapter
import com.lorvelix.bigbang.ui.addinteraction.adapter.ViewHolder
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.model.login.DeviceInfo
import com.lorvelix.bigbang.ui.model.login.DeviceListInfo
import com.lorvelix.bigbang.ui.presenter.ProfilePresenter
import org.jetbrains.anko.startActivity

class SetAccountAndSecurityActivity : BaseTitleActivity() {
    var mProfilePresenter: ProfilePresenter? = null
    var mLoadingDialog: LoadingDialog? = null
    var mAccountInfo: AccountInfo? = null
    /**
     * Creates the presenter on first call and keeps it in the field, so later calls and initData's
     * request use the same instance.
     */
    override fun getPresenter(): IPresenter<IBaseView<*>>? {
        if (null == mProfilePresenter) {
            mProfilePresenter = ProfilePresenter(this)
        }
        return mProfilePresenter as IPresenter<IBaseView<*>>?
    }

    /**
     * Creates one dialog per activity on first use, so every show and hide acts on the same
     * instance.
     */
    fun getLoadingDialog(): LoadingDialog? {
        if (null == mLoadingDialog) {
            mLoadingDialog = LoadingDialog(this)
        }
        return mLoadingDialog
    }

    override fun getView(): ViewGroup {
        return mRootContainer
    }

    override fun getTitleText(): String {
        return getString(R.string.set_account_and_security)
    }

    override fun bind(msgCode: String?, data: IBaseModel?, listData: MutableList<Any?>?) {
        // Dispatches on the presenter's message code. Codes other than these two are ignored.
        when (msgCode) {
            "error" -> getLoadingDialog()?.hide()
            "DEVICE_LIST" -> {
                getLoadingDialog()?.hide()
                (data is DeviceListInfo)
                setData(data as DeviceListInfo)
            }
        }
    }


    override fun getContentLayoutId(): Int {
        return R.layout.activity_set_account_and_security
    }

    override fun initViews() {
        initListener()
        initData()
    }

    var mTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            when (v?.id) {
                R.id.set_clear_cache -> {
                    getLoadingDialog()?.show("清理中")
                }
                // The set_psw_rl RelativeLayout registered in initListener carries this id.
                R.id.set_psw_rl -> {
                    startActivity<SetPswActivity>()
                }
            }
        }
    }

    private fun initListener() {
        findViewById<RelativeLayout>(R.id.set_psw_rl)?.setOnTouchListener(mTouchListener)
        findViewById<TextView>(R.id.set_account_and_security)?.setOnTouchListener(mTouchListener)
    }

    private fun initData() {
        mAccountInfo = CommonCache.getInstance().accountInfo
        CommonCache.getInstance().loginInfo?.let {
            it.mobile?.let {
                // Drops the first four characters of the stored mobile string, so a 15-character
                // value shows its last 11. A value shorter than four characters makes subSequence
                // throw.
                findViewById<TextView>(R.id.tv_tel)?.text = it.subSequence(4, it.length)
            }
        }
        loginDeviceList = ArrayList()
        // The adapter keeps a reference to loginDeviceList. setData edits that same list in place
        // rather than replacing it, so the adapter sees the new rows after notifyDataSetChanged.
        mAdapter = object : CommonAdapter<DeviceInfo>(this@SetAccountAndSecurityActivity, loginDeviceList, R.layout.item_device) {
            override fun convert(helper: ViewHolder, item: DeviceInfo, position: Int) {
                item.deviceName.let {
                    // setData only admits names that contain the separator, so this branch runs
                    // for every row. Splitting on it yields at least two parts: the part before
                    // goes to name and the part after goes to tv_model_and_vesion.
                    if (it.contains(LoginUtils.DEVICE_INFO_FORMAT)) {
                        var devices = it.split(LoginUtils.DEVICE_INFO_FORMAT)
                        helper.setText(R.id.name, devices[0])
                        helper.setText(R.id.tv_model_and_vesion, devices[1])
                    }
                }
            }
        }
        findViewById<ListView>(R.id.lv)?.adapter = mAdapter

        getLoadingDialog()?.showDelay()

        // The safe call only sends the request if getPresenter has already created the presenter;
        // otherwise nothing is requested and the loading dialog stays up.
        mProfilePresenter?.getDevicelist()
    }

    private var loginDeviceList: MutableList<DeviceInfo>? = null

    private var mAdapter: CommonAdapter<DeviceInfo>? = null

    /**
     * Rebuilds the visible device list from a DEVICE_LIST response.
     */
    fun setData(data: DeviceListInfo?) {
        if (data == null) {
            return
        }
        // A null deviceList leaves the current list and the views untouched.
        data.deviceList?.let {
            // Clearing first means a repeated response replaces the rows instead of appending
            // duplicates.
            loginDeviceList?.clear()
            var isAppLogin = false
            if (it != null) {
                for (deviceInfo in it) {
                    // Keeps only entries whose deviceName contains the separator that convert
                    // splits on.
                    if (!TextUtils.isEmpty(deviceInfo.deviceName) &&
                            deviceInfo.deviceName.contains(LoginUtils.DEVICE_INFO_FORMAT)) {
                        loginDeviceList?.add(deviceInfo)
                    }
                }
            }
            // For example, a response with two entries, neither containing the separator, leaves
            // size 0 and hides both the label and the list. No code here makes them visible again.
            if (loginDeviceList?.size == 0) {
                isAppLogin = true
            }
            // Hide the device section when no device entry matches the expected format
            if (loginDeviceList != null && isAppLogin) {
                findViewById<TextView>(R.id.tv_device_label)?.visibility = View.GONE
                findViewById<ListView>(R.id.lv)?.visibility = View.GONE
            }
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

}
