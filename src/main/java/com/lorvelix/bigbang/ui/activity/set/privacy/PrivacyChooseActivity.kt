/*
 * Shows a three-way choice of who may reach the user (everyone, only followed people, or off),
 * coded as 0, 1 and -1. initData reads the title, a Type code and the current value from the
 * launching Intent, fills the texts and checks the matching radio button. The check listeners keep
 * submit_allow in step with the selection. On back, a changed value is sent through
 * SetPresenter.setting, and bind finishes the activity with that value once the "SET" callback
 * arrives.
 */
package com.lorvelix.bigbang.ui.activity.set.privacy

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.ui.activity.set.extension.noChecked
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.model.set.SetModel
import com.lorvelix.bigbang.ui.presenter.SetPresenter
import com.lorvelix.bigbang.ui.ugc.publish.setOnClick
import kotlinx.android.synthetic.main.activity_privacy_choose.*
import java.io.Serializable

class PrivacyChooseActivity : BaseTitleActivity() {

    var mSetPresenter: SetPresenter? = null
    var mTitle: String? = null
    /**
     * One of the Type codes; it picks the prompt texts and is passed to setting.
     */
    var mType: Int? = null
    /**
     * Value the caller passed in; onBackPressed compares submit_allow against it to decide whether
     * to save.
     */
    var allow: Int? = 0
    /**
     * Starts as the allow read in initData; then only the check listeners change it. It is what
     * onBackPressed compares with allow and sends.
     */
    var submit_allow: Int? = allow
    private var mLoadingDialog: LoadingDialog? = null

    /**
     * Created on first access and reused, so the dialog handed to setting is the same one bind
     * later hides.
     */
    val loadingDialog: LoadingDialog?
        get() {
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialog(this)
            }
            return mLoadingDialog
        }

    /**
     * Cached in mSetPresenter, which is the field onBackPressed calls; before the first call here
     * that field is null.
     */
    override fun getPresenter(): IPresenter<IBaseView<*>>? {
        if (mSetPresenter == null) {
            mSetPresenter = SetPresenter(this)
        }
        return mSetPresenter
    }

    override fun getView(): ViewGroup? {
        return mRootContainer
    }

    override fun getTitleText(): String? {
        return mTitle
    }

    /**
     * A null model with type "SET" means the save finished: the chosen value goes back as "mData"
     * with RESULT_OK and the screen closes.
     */
    override fun bind(type: String?, data: IBaseModel?, datas: List<Any>?) {
        if (data == null) {
            if ("SET" == type) {
                loadingDialog?.hide()
                val intent = Intent()
                // The cast boxes the Int so the Serializable overload of putExtra is used.
                intent.putExtra("mData", submit_allow as Serializable?)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            return
        }

        val model = data as SetModel
        // Both outcomes only hide the dialog, so the screen stays open and back can be pressed
        // again.
        if ("error" == type) {
            loadingDialog?.hide()
        } else if ("set_info" == type) {
            loadingDialog?.hide()
        }
    }

    override fun initViews() {
        initListener()
        initData()
    }

    private fun initData() {
        mTitle = intent?.getStringExtra("title")
        // A missing "type" extra falls back to PRIVATE_CHAT.
        mType = intent?.getIntExtra("type", Type.PRIVATE_CHAT)
        allow = intent?.getIntExtra("mData", 0)
        submit_allow = allow
        setTitle(mTitle)
        // Only the three notice types relabel only_tv and make close_rl visible, so "off" is
        // offered just for notifications.
        when (mType) {
            Type.PRIVATE_CHAT -> {
                info_tv.text = getString(R.string.set_privacy_info_who_private_chat)
            }
            Type.COMMENT -> {
                info_tv.text = getString(R.string.set_privacy_who_comment)
            }
            Type.NOTICES_PRIVATE_CHAT-> {
                info_tv.text = getString(R.string.set_notification_info_private_chat)
                only_tv.text= getString(R.string.common_state_my_attention_person)
                close_rl.visibility= View.VISIBLE
            }
            Type.NOTICES_COMMENT_AND_REPLY-> {
                info_tv.text = getString(R.string.set_notification_info_comment_and_reply)
                only_tv.text= getString(R.string.common_state_my_attention_person)
                close_rl.visibility= View.VISIBLE
            }
            Type.NOTICES_LIKE-> {
                info_tv.text = getString(R.string.set_notification_info_like)
                only_tv.text= getString(R.string.common_state_my_attention_person)
                close_rl.visibility= View.VISIBLE
            }
        }

        // A value other than 0, 1 or -1 leaves the buttons as the layout sets them.
        when (allow) {
            0->{
                all_rb.isChecked = true
                only_rb.isChecked = false
                close_rb.isChecked = false
            }
            1->{
                all_rb.isChecked = false
                only_rb.isChecked = true
                close_rb.isChecked = false
            }
            -1->{
                all_rb.isChecked = false
                only_rb.isChecked = false
                close_rb.isChecked = true
            }
        }

        //所有人
        all_rb_rl?.setOnClick {
            all_rb?.isChecked = true
        }
        all_rb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                submit_allow = 0
                if (only_rb.isChecked) {
                    only_rb.isChecked = false
                }
                only_rb.noChecked()
                close_rb.noChecked()
            }
        }

        //仅关注我的人
        only_rb_rl?.setOnClick {
            only_rb?.isChecked = true
        }
        only_rb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                submit_allow = 1
                all_rb.noChecked()
                close_rb.noChecked()
            }
        }
        //关闭
        close_rb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                submit_allow = -1
                all_rb.noChecked()
                only_rb.noChecked()
            }
        }
    }

    /**
     * Example: allow is 0 and the user picks "only followed", so submit_allow is 1. Back is
     * consumed and setting is called, and bind closes the screen later. If the user picks
     * "everyone" again first, the values match and back closes the screen without setting a
     * result.
     */
    override fun onBackPressed() {
        if (submit_allow != allow) {
            mSetPresenter?.setting(submit_allow!!, mType!!, loadingDialog!!)
            return
        }
        super.onBackPressed()
    }

    private fun initListener() {

    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_privacy_choose
    }

    /**
     * Codes callers put in the "type" extra.
     */
    object Type {
        const val PRIVATE_CHAT: Int = 0
        const val COMMENT: Int = 1
        const val NOTICES_PRIVATE_CHAT: Int = 2
        const val NOTICES_COMMENT_AND_REPLY: Int = 3
        const val NOTICES_LIKE: Int = 4
    }
}
