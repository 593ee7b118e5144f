/*
 * Acts as the settings hub: it shows the current cache size and sends taps on six rows through one
 * shared touch listener. Depending on the row, a tap opens a sub-screen, clears the cache or
 * confirms logout. Clearing shows a loading dialog and calls DataCleanManager.clearAllCache; its
 * success callback hops to the UI thread to hide the dialog and reset the size text. Logout builds
 * its dialog entries once, and only a tap on position 1 calls LoginPresenter.userLoginOut.
 */
package com.lorvelix.bigbang.ui.activity.set

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.ui.activity.set.notification.SetNotificationActivity
import com.lorvelix.bigbang.ui.activity.set.privacy.SetPrivacyActivity
import com.lorvelix.bigbang.ui.dialog.ActionDialog
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.bigbang.ui.presenter.LoginPresenter
import com.lorvelix.bigbang.utils.DataCleanManager
import com.lorvelix.bigbang.utils.ToastUtils
import org.jetbrains.anko.startActivity

class SetActivity : BaseTitleActivity() {
    var mLogingOutData: MutableList<CommonDialogInfo>? = null
    private var mLoginPresenter: LoginPresenter? = null
    /**
     * Creates the presenter on first call and caches it. The logout action below uses the cached
     * field, so it depends on this having run.
     */
    override fun getPresenter(): IPresenter<IBaseView<*>>? {
        if (null == mLoginPresenter) {
            mLoginPresenter = LoginPresenter(this)
        }
        return mLoginPresenter as IPresenter<IBaseView<*>>?
    }

    private var mLoadingDialog: LoadingDialog? = null

    /**
     * Creates the dialog once, so the one shown at the start of clearing is the same one hidden in
     * the callback.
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
        return getString(R.string.txt_setting)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_set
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
                    // The callback is not assumed to arrive on the main thread, so the view
                    // updates are posted through runOnUiThread.
                    DataCleanManager.clearAllCache(this@SetActivity, object : DataCleanManager.CallBack {
                        override fun onClearSuccess() {
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    getLoadingDialog()?.hide()
                                    // Sets the label to a fixed zero rather than asking
                                    // DataCleanManager for the new size.
                                    findViewById<TextView>(R.id.total_tv)?.text = "0KB"
                                }
                            });
                        }
                    })
                }
                R.id.set_account_and_security -> {
                    startActivity<SetAccountAndSecurityActivity>()
                }
                R.id.set_privacy -> {
                    startActivity<SetPrivacyActivity>()
                }
                R.id.set_notification -> startActivity<SetNotificationActivity>()
                R.id.set_about -> {
                    // The about row shows a "feature not yet open" toast instead of opening a
                    // screen.
                    ToastUtils.show("功能暂未开放")
                }
                R.id.set_logout -> {
                    // The entry list is created on the first logout tap and reused for later taps;
                    // a new ActionDialog is still built each time.
                    if (null == mLogingOutData) {
                        mLogingOutData = ArrayList()
                        // Two entries: the dialog_title_login_out string paired with -1, and the
                        // set_logout string paired with 1 and a colour.
                        mLogingOutData?.add(CommonDialogInfo(-1, getString(R.string.dialog_title_login_out)))
                        mLogingOutData?.add(CommonDialogInfo(1, R.color.c_00e7d6, getString(R.string.set_logout)))
                    }
                    var loginOutDialog = ActionDialog(this@SetActivity, mLogingOutData, object : ActionDialog.DialogActionListener {
                        override fun onDialogActionBack(position: Int, data: Any?) {
                            // Only position 1 logs out. Any other position does nothing here.
                            if (1 == position) {
                                mLoginPresenter?.userLoginOut()
                            }
                        }
                    })
                    loginOutDialog.show()
                }
            }
        }
    }

    /**
     * Each id registered here has a matching branch in mTouchListener.
     */
    private fun initListener() {
        findViewById<TextView>(R.id.set_clear_cache)?.setOnTouchListener(mTouchListener)
        findViewById<TextView>(R.id.set_account_and_security)?.setOnTouchListener(mTouchListener)
        findViewById<TextView>(R.id.set_privacy)?.setOnTouchListener(mTouchListener)
        findViewById<TextView>(R.id.set_notification)?.setOnTouchListener(mTouchListener)
        findViewById<TextView>(R.id.set_logout)?.setOnTouchListener(mTouchListener)
        findViewById<TextView>(R.id.set_about)?.setOnTouchListener(mTouchListener)
    }

    private fun initData() {

        // Sets the initial size label from DataCleanManager when the screen opens.
        findViewById<TextView>(R.id.total_tv)?.text = DataCleanManager.getTotalCacheSize(this)
    }

    /**
     * Presenter results, including any logout response, are not handled here.
     */
    override fun bind(msgCode: String?, data: IBaseModel?, listData: MutableList<Any?>?) {
    }

}
