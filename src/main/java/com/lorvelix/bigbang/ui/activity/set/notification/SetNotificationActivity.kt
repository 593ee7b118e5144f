/*
 * Runs the notification settings screen. It loads the user's settings through SetPresenter and
 * receives the presenter's replies in bind, keyed by a type string. setData mirrors the loaded
 * SetModel into the switch and labels, and offers a dialog when notifications are blocked at
 * system level. Tapping a row opens a chooser screen with a request code, and onActivityResult
 * writes the returned int back into mSetModel.user_setting and refreshes the matching label.
 * Toggling the message switch posts the change, and isFirstLoad keeps the switch change made by
 * setData from being posted.
 */
package com.lorvelix.bigbang.ui.activity.set.notification

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.ui.activity.set.privacy.PrivacyChooseActivity
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.set.SetModel
import com.lorvelix.bigbang.ui.presenter.SetPresenter
import com.lorvelix.bigbang.utils.NotifiactionUtils
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.network.core.HttpParamsBuilder

import org.jetbrains.anko.startActivityForResult

/**
 * 通知设置
 */
class SetNotificationActivity : BaseTitleActivity() {
    /**
     * Backing field for the loadingDialog getter, which creates it on first use.
     */
    private var mLoadingDialog: LoadingDialog? = null
    var mSetPresenter: SetPresenter? = null
    var mSetModel: SetModel? = null
    /**
     * Stays true until the first settings load finishes, so the switch listener can ignore the
     * check change made by setData.
     */
    var isFirstLoad = true
    override fun getView(): ViewGroup = mRootContainer

    override fun getTitleText(): String? = getString(R.string.set_notification)

    /**
     * Creates the presenter once and returns the same instance on later calls, cast to the base
     * interface type.
     */
    override fun getPresenter(): IPresenter<IBaseView<*>> {
        if (mSetPresenter == null) {
            mSetPresenter = SetPresenter(this)
        }
        return mSetPresenter as IPresenter<IBaseView<*>>
    }

    /**
     * The "notice_msg" reply is handled apart from data. The switch listener has already written
     * the requested value into mSetModel, so the keep_out_tv label follows that value: shown for
     * -1, hidden for anything else.
     */
    override fun bind(type: String?, data: IBaseModel?, list: MutableList<Any?>?) {
        if ("notice_msg" == type) {
            loadingDialog?.hide()
            if (mSetModel?.user_setting?.notice_msg == -1) {
                findViewById<TextView>(R.id.keep_out_tv).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.keep_out_tv).visibility = View.GONE
            }
            return
        }

        // A null model dismisses the loading dialog for the "SET" and "error" types.
        if (data == null) {
            if ("SET" == type || "error" == type) loadingDialog?.hide()
        }
        // Any non-null data is cast to SetModel whatever the type. Only "set_info" and "error" act
        // on it.
        if (data != null) {
            val model = data as SetModel
            when (type) {
                "set_info" -> {
                    loadingDialog?.hide()
                    setData(model)
                }
                "error" -> {
                    loadingDialog?.hide()
                }
            }
        }
    }

    /**
     * Stores the model and then copies it into the views. For notice_msg and notice_no_disturb, -1
     * means off and any other value means on. The three allow fields are read with !!, so a model
     * without them throws here.
     */
    private fun setData(data: SetModel) {
        mSetModel = data
        if (data.user_setting?.notice_msg == -1) {
            findViewById<SwitchCompat>(R.id.receive_new_msg_sw).isChecked = false
            findViewById<TextView>(R.id.keep_out_tv).visibility = View.VISIBLE
        } else {
            findViewById<SwitchCompat>(R.id.receive_new_msg_sw).isChecked = true
            findViewById<TextView>(R.id.keep_out_tv).visibility = View.GONE
        }
        if (data.user_setting?.notice_no_disturb == -1) {
            findViewById<TextView>(R.id.dnd_mode_tv).text = getString(R.string.common_state_closed)
        } else {
            findViewById<TextView>(R.id.dnd_mode_tv).text = getString(R.string.common_state_opened)
        }
        setState(findViewById<TextView>(R.id.private_chat_tv), data.user_setting?.notice_chat_allow!!)
        setState(findViewById<TextView>(R.id.comment_and_reply_tv), data.user_setting?.notice_comment_allow!!)
        setState(findViewById<TextView>(R.id.like_tv), data.user_setting?.notice_good_allow!!)
        // Cleared after the switch has been set, so toggles the user makes from now on are posted.
        isFirstLoad = false
        // Runs on every settings load. If the app's notifications are disabled at system level, it
        // shows a dialog whose right button calls NotifiactionUtils.open.
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        val areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled()
        if (!areNotificationsEnabled) {
            val dialog = CommonFragmentDialog.Builder()
                    .setTitleRes(R.string.dialog_title_open_notification)
                    .setLeftButton(R.string.dialog_left_open_notification, null)
                    .setRightButton(R.string.dialog_right_open_notification, DialogInterface.OnClickListener { _, _ -> NotifiactionUtils.open(this@SetNotificationActivity) })
                    .setContent(getString(R.string.dialog_content_open_notification))
                    .build()
            dialog.show(this)
        }
    }

    /**
     * Maps 1, 0 and -1 to their label strings. Any other value leaves the text as it was.
     */
    fun setState(tv: TextView, state: Int) {
        when (state) {
            1 -> tv.text = getString(R.string.common_state_my_attention_person)
            0 -> tv.text = getString(R.string.common_state_all_person)
            -1 -> tv.text = getString(R.string.common_state_close)
        }
    }

    /**
     * Listeners are attached before the request starts, so the switch listener is already in place
     * when "set_info" arrives and setData changes the switch.
     */
    override fun initViews() {
        initListener()
        initData()
    }

    private fun initListener() {

        findViewById<RelativeLayout>(R.id.private_chat_rl)?.setOnTouchListener(mTouchListener)
        findViewById<RelativeLayout>(R.id.comment_and_reply_rl)?.setOnTouchListener(mTouchListener)
        findViewById<RelativeLayout>(R.id.like_rl)?.setOnTouchListener(mTouchListener)
        findViewById<TextView>(R.id.keep_out_tv)?.setOnTouchListener(mTouchListener)
        findViewById<RelativeLayout>(R.id.dnd_mode_rl)?.setOnTouchListener(mTouchListener)
        findViewById<SwitchCompat>(R.id.receive_new_msg_sw).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
                // Checking the switch sends notice_msg=1 and unchecking it sends -1. The model is
                // updated first, so bind("notice_msg") reads the new value.
                val value = if (checked) 1 else -1
                mSetModel?.user_setting?.notice_msg = value
                // 加载数据时设置开关状态触发的回调不提交
                if (isFirstLoad) {
                    isFirstLoad = false
                    return
                }
                loadingDialog?.show()
                val params = HttpParamsBuilder().putParams("notice_msg", value).build()
                mSetPresenter?.setting(params, "notice_msg")
            }
        })
    }

    /**
     * Each row's request code matches a branch in onActivityResult. Codes 2 (private chat), 3
     * (comments) and 4 (likes) open PrivacyChooseActivity, passing a type equal to the code and
     * the current value as mData. Code 9 opens SetDNDActivity with the do-not-disturb flag and its
     * start and end times. keep_out_tv is registered with this listener but has no branch here.
     */
    var mTouchListener: OnClickEffectTouchListener = object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                when (view?.id) {
                    R.id.private_chat_rl -> startActivityForResult<PrivacyChooseActivity>(2, "title" to this@SetNotificationActivity.getString(R.string.set_notification_title__private_chat), "type" to 2, "mData" to mSetModel?.user_setting?.notice_chat_allow)
                    R.id.comment_and_reply_rl -> startActivityForResult<PrivacyChooseActivity>(3, "title" to this@SetNotificationActivity.getString(R.string.set_notification_title_comment_and_reply), "type" to 3, "mData" to mSetModel?.user_setting?.notice_comment_allow)
                    R.id.like_rl -> startActivityForResult<PrivacyChooseActivity>(4, "title" to this@SetNotificationActivity.getString(R.string.set_notification_title_like), "type" to 4, "mData" to mSetModel?.user_setting?.notice_good_allow)
                    R.id.dnd_mode_rl -> startActivityForResult<SetDNDActivity>(9, "mData" to mSetModel?.user_setting?.notice_no_disturb, "notice_no_start_time" to mSetModel?.user_setting?.notice_no_start_time, "notice_no_end_time" to mSetModel?.user_setting?.notice_no_end_time)
                }
            }
        }
    /**
     * Shows the delayed loading dialog. The result comes back through bind with type "set_info".
     */
    private fun initData() {
        loadingDialog?.showDelay()
        mSetPresenter?.getSetInfo()
    }

    /**
     * Only RESULT_OK results are applied. A missing "mData" extra reads as 0. A result with no
     * Intent leaves mData null, and the !! calls below then throw.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val mData = data?.getIntExtra("mData", 0)
            when (requestCode) {
                2 -> {
                    mSetModel?.user_setting?.notice_chat_allow = mData!!
                    setState(findViewById<TextView>(R.id.private_chat_tv), mData!!)
                }
                3 -> {
                    mSetModel?.user_setting?.notice_comment_allow = mData!!
                    setState(findViewById<TextView>(R.id.comment_and_reply_tv), mData!!)
                }
                4 -> {
                    mSetModel?.user_setting?.notice_good_allow = mData!!
                    setState(findViewById<TextView>(R.id.like_tv), mData!!)
                }
                // When do-not-disturb is off (-1), the method returns before the time fields, so
                // the stored times change only while it is on. Missing time extras are stored as
                // "".
                9 -> {
                    mSetModel?.user_setting?.notice_no_disturb = mData!!
                    if (mSetModel?.user_setting?.notice_no_disturb == -1) {
                        findViewById<TextView>(R.id.dnd_mode_tv).text = getString(R.string.common_state_closed)
                        return
                    } else {
                        findViewById<TextView>(R.id.dnd_mode_tv).text = getString(R.string.common_state_opened)
                    }
                    mSetModel?.user_setting?.notice_no_start_time = data?.getStringExtra("notice_no_start_time") ?: ""
                    mSetModel?.user_setting?.notice_no_end_time = data?.getStringExtra("notice_no_end_time") ?: ""
                }
            }
        }
    }

    /**
     * Creates the dialog on first access and reuses it afterwards, so show and hide always act on
     * the same instance.
     */
    val loadingDialog: LoadingDialog?
        get() {
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialog(this)
            }
            return mLoadingDialog
        }

    override fun getContentLayoutId(): Int = R.layout.activity_set_notification
}
