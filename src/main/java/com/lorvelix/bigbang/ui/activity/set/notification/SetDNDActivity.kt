/*
 * Screen for turning a do-not-disturb mode on or off and picking its start and end times. The
 * starting state comes from the launching intent and is applied by setData. Each switch toggle and
 * each picked time is sent through SetPresenter.setting with a tag. bind then handles replies
 * carrying that tag, hides the loading dialog and copies a pending time into the displayed one.
 * Pressing back after any reply returns the current mode and times as the result.
 */
package com.lorvelix.bigbang.ui.activity.set.notification

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.dialog.TimeDialog
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.presenter.SetPresenter
import com.lorvelix.network.core.HttpParamsBuilder
import kotlinx.android.synthetic.main.activity_set_dnd.*

class SetDNDActivity : BaseTitleActivity() {

    private var mLoadingDialog: LoadingDialog? = null
    // Created on first call to getPresenter; calls made through it with ?. do nothing while it is
    // still null.
    var mSetPresenter: SetPresenter? = null
    // While true, the next switch change updates notice_no_disturb but is not submitted. setData
    // and an "error" reply clear it, and each submission sets it again.
    var isFirstLoad = true
    // -1 means off and any other value means on; the switch writes 1 or -1.
    var notice_no_disturb = -1

    var notice_no_start_time: String? = ""
    var notice_no_end_time: String? = ""
    // A picked time is held here until a reply with its tag arrives, and only then copied into the
    // notice_no_* field that is shown and returned.
    var submit_notice_no_start_time = ""
    var summit_notice_no_end_time = ""

    object Type {
        const val DND = 9
    }

    // Builds the presenter lazily, so repeated calls return the same instance.
    override fun getPresenter(): IPresenter<IBaseView<*>> {
        if (null == mSetPresenter)
            mSetPresenter = SetPresenter(this)
        return mSetPresenter as IPresenter<IBaseView<*>>
    }

    fun getLoadingDialog(): LoadingDialog? {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(this)
        }
        return mLoadingDialog
    }

    override fun getView(): ViewGroup {
        return mRootContainer
    }

    override fun getTitleText(): String {
        return getString(R.string.set_notification_dnd_mode)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_set_dnd
    }

    // Set by every reply, errors included; decides whether back returns a result.
    var hasChanged = false
    override fun bind(tag: String?, data: IBaseModel?, listData: List<Any>?) {

        hasChanged = true
        getLoadingDialog()?.hide()
        // The block runs only when data is null; a non-null model only hides the dialog.
        data ?: let {
            when (tag) {
                "SET" -> setData()
                "notice_no_end_time" -> {
                    notice_no_end_time = summit_notice_no_end_time
                    end_tv?.text = notice_no_end_time
                }
                // a failed request leaves the next toggle to be sent
                "error" -> isFirstLoad = false
                "notice_no_start_time" -> {
                    notice_no_start_time = submit_notice_no_start_time
                    start_tv?.text = notice_no_start_time
                }
            }

        }
    }

    override fun initViews() {

        initListener()
        initData()
    }

    private fun initListener() {

        end_rl?.setOnTouchListener(mTouchListener)
        start_rl?.setOnTouchListener(mTouchListener)
        dnd_mode_sw.setOnCheckedChangeListener { buttonView, isChecked ->
            val sw = if (isChecked) 1 else -1
            notice_no_disturb = sw
            // A change made while loading the state is not submitted
            if (isFirstLoad) {
                isFirstLoad = false
                return@setOnCheckedChangeListener
            }
            getLoadingDialog()?.show()
            val map = HttpParamsBuilder().putParams("notice_no_disturb", sw).build()
            mSetPresenter?.setting(map, "notice_no_disturb")
            // After sending, the guard is armed again, so a further toggle is not submitted until
            // setData or an "error" reply clears it.
            isFirstLoad = true
        }
    }

    private fun initData() {

        // A missing extra yields 0, which setData treats as on, because only -1 counts as off.
        notice_no_disturb = intent?.getIntExtra("mData", 0)!!
        notice_no_start_time = intent?.getStringExtra("notice_no_start_time")
        notice_no_end_time = intent?.getStringExtra("notice_no_end_time")
        setData()
    }

    var mTouchListener = object : OnClickEffectTouchListener() {

        override fun onTouchClick(v: View?) {
            when (v?.id) {
                R.id.start_rl -> {
                    TimeDialog.Builder(this@SetDNDActivity)
                            .setTitle(getString(R.string.txt_select_time))
                            .setSelectTime(notice_no_start_time)
                            .setTimeListener(object : TimeDialog.DialogTimeListener {
                                override fun onDialogTimeBack(date: String) {
                                    getLoadingDialog()?.show()
                                    // Kept pending until a reply tagged "notice_no_start_time"
                                    // confirms it.
                                    submit_notice_no_start_time = date
                                    val params = HttpParamsBuilder().putParams("notice_no_start_time", date).build()
                                    mSetPresenter?.setting(params, "notice_no_start_time")
                                }
                            }).build().show()
                }
                R.id.end_rl -> {
                    TimeDialog.Builder(this@SetDNDActivity)
                            .setTitle(getString(R.string.txt_select_time))
                            .setSelectTime(notice_no_end_time)
                            .setTimeListener(object : TimeDialog.DialogTimeListener {
                                override fun onDialogTimeBack(date: String) {
                                    getLoadingDialog()?.show()
                                    // Kept pending until a reply tagged "notice_no_end_time"
                                    // confirms it.
                                    summit_notice_no_end_time = date
                                    val params = HttpParamsBuilder().putParams("notice_no_end_time", date).build()
                                    mSetPresenter?.setting(params, "notice_no_end_time")
                                }
                            }).build().show()
                }
            }
        }

    }

    // Example: with notice_no_disturb = 0, the times are shown and the switch is checked. If
    // checking it changes the switch's state, the listener runs with the guard still true and
    // rewrites the value to 1 without sending it.
    fun setData() {
        if (notice_no_disturb == -1) {
            time_ll.visibility = View.GONE
            dnd_mode_sw.isChecked = false
        } else {
            time_ll.visibility = View.VISIBLE
            dnd_mode_sw.isChecked = true
            start_tv?.text = notice_no_start_time
            end_tv?.text = notice_no_end_time
        }
        // Cleared here even when the switch was already in the required state and no listener call
        // consumed the guard.
        isFirstLoad = false
    }

    override fun onBackPressed() {
        // Back with no replies finishes normally, so the caller gets no RESULT_OK.
        if(hasChanged){
            val intent = Intent()
            intent.putExtra("mData", notice_no_disturb)
            intent.putExtra("notice_no_start_time", notice_no_start_time)
            intent.putExtra("notice_no_end_time", notice_no_end_time)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }else{
            super.onBackPressed()
        }
    }
}
