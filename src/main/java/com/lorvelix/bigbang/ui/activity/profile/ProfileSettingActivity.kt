/*
 * Edits either the user's nickname or intro, chosen by the "type" extra, prefilled from "mData"
 * and titled with "title". Submit sends the trimmed text through ProfilePresenter.userUpdate with
 * the key "nickname" or "intro". The presenter answers through bind with that same key, or with
 * "error" and a SimpleErrorModel. On success the new value goes back to the caller as the "mData"
 * result extra and the screen closes. Nicknames are capped at 12 characters and limited by a
 * change allowance kept in CommonCache, while intros are capped at 255.
 */
package com.lorvelix.bigbang.ui.activity.profile

import android.content.Intent
import android.text.Editable
import android.view.View
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.ui.listener.ITextWatcher
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.SimpleErrorModel
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.presenter.ProfilePresenter
import com.lorvelix.bigbang.utils.DateUtils
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.utils.SystemTool
import kotlinx.android.synthetic.main.layout_activity_profile_setting.*

class ProfileSettingActivity : BaseActivity() {

    var mTitle: String? = null
    var mType: Int? = null
    var mContent: String? = null
    var mProfilePresenter: ProfilePresenter? = null
    // Nickname changes still allowed, kept under "nick_name_count" next to the refill stamp under
    // "nick_name_time"; it is checked on submit and lowered only after a successful update.
    var mNickNameCount: Int = 0
    var mNickNameTime: Long = 0L

    // Creates the presenter on the first call and reuses it afterwards; the submit handler reaches
    // it only through mProfilePresenter, so nothing is sent until this has run.
    override fun getPresenter(): IPresenter<IBaseView<*>>? {
        if (mProfilePresenter == null) {
            mProfilePresenter = ProfilePresenter(this)
        }
        return mProfilePresenter
    }

    override fun getView(): View {
        return mRootContainer
    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_profile_setting
    }

    var mTouchListener: OnClickEffectTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            when (view?.id) {
                R.id.tv_title_left -> finish()
                R.id.profile_iv_clear -> {
                    profile_et_content?.setText("")
                }
                R.id.tv_title_right -> {
                    if (mType == Type.NICK_NAME) {
                        // With no allowance left the request is never sent and only a failure
                        // toast appears.
                        if (mNickNameCount > 0) {
                            val nickName = profile_et_content?.text?.toString()?.trim()
                            if (nickName.isNullOrEmpty()) {
                                ToastUtils.show(R.string.tip_input_nickname)
                            } else {
                                val params: Map<String, Any> = HttpParamsBuilder()
                                        .putParams("nickname", nickName)
                                        .build()
                                mProfilePresenter?.userUpdate(params, "nickname")
                            }
                        } else {
                            ToastUtils.show(R.string.tip_update_no, R.mipmap.ic_toast_failed)
                        }
                    } else if (mType == Type.USER_INTRO) {
                        // Unlike the nickname, an empty intro is still sent, so the intro can be
                        // cleared.
                        val signs = profile_et_more_content?.text?.toString()?.trim()
                        val params: Map<String, Any> = HttpParamsBuilder()
                                .putParams("intro", signs)
                                .build()
                        mProfilePresenter?.userUpdate(params, "intro")
                    }
                }
            }
        }
    }

    override fun initViews() {
        initData()
        title_layout?.leftText()?.setOnTouchListener(mTouchListener)
        title_layout?.rightText()?.setOnTouchListener(mTouchListener)
        profile_iv_clear?.setOnTouchListener(mTouchListener)
    }

    fun initData() {
        mTitle = intent?.getStringExtra("title")
        // A missing "type" extra falls back to 0, which is NICK_NAME.
        mType = intent?.getIntExtra("type", 0)
        mContent = intent?.getStringExtra("mData")
        if (mType == Type.NICK_NAME) {
            title_layout?.centerText()?.text = getString(R.string.txt_setting) + mTitle
            profile_rl_content?.visibility = View.VISIBLE
            profile_et_content?.postDelayed({
                SystemTool.showKeyboard(profile_et_content)
            }, 200)
            if (mContent != null) {
                profile_et_content?.setText(mContent)
                profile_et_content?.setSelection(mContent!!.length)
                profile_iv_clear?.visibility = View.VISIBLE
            }
            profile_et_content?.addTextChangedListener(object : ITextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    val text = s.toString().trim()
                    if (text.isEmpty()) {
                        profile_iv_clear?.visibility = View.GONE
                    } else {
                        profile_iv_clear?.visibility = View.VISIBLE
                        // Setting the text calls this watcher again, but the second pass sees
                        // exactly 12 characters and stops there. A 15-character entry keeps its
                        // first 12 trimmed characters, with the cursor at the end.
                        if (text.length > 12) {
                            profile_et_content?.setText(text.substring(0, 12))
                            profile_et_content?.setSelection(12)
                        }
                    }
                }
            })
            mNickNameCount = CommonCache.instance.getIntCache("nick_name_count")
            mNickNameTime = CommonCache.instance.getLongCache("nick_name_time")
            val monday: Long = DateUtils.getNextWeekMondayTime()
            // When the stored stamp is earlier than the time DateUtils returns, the allowance
            // resets to 2 and that time becomes the new stamp, so each new returned value refills
            // the allowance once.
            if (mNickNameTime < monday) {
                mNickNameCount = 2
                CommonCache.instance.saveIntCache("nick_name_count", mNickNameCount)
                CommonCache.instance.saveLongCache("nick_name_time", monday)
            }
            // Zero shows the no-more-changes message; otherwise the remaining count is formatted
            // into the tip, for example 2 right after a reset.
            if (mNickNameCount == 0) {
                profile_tv_error_msg?.text = getString(R.string.tip_update_no)
            } else {
                profile_tv_error_msg?.text = String.format(getString(R.string.tip_update_count), mNickNameCount)
            }
        } else if (mType == Type.USER_INTRO) {
            findViewById<TextView>(R.id.tv_title_center)?.text = getString(R.string.txt_edit) + mTitle
            profile_et_more_content?.visibility = View.VISIBLE
            profile_et_more_content?.postDelayed({
                SystemTool.showKeyboard(profile_et_more_content)
            }, 200)
            if (mContent != null) {
                profile_et_more_content?.setText(mContent)
                profile_et_more_content?.setSelection(mContent!!.length)
            }
            profile_et_more_content?.addTextChangedListener(object : ITextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    val text = s.toString().trim()
                    // Same trim-and-cut as the nickname field, at 255 characters; the repeated
                    // call sees 255 and leaves the text alone.
                    if (!text.isEmpty() && text.length > 255) {
                        profile_et_more_content?.setText(text.substring(0, 255))
                        profile_et_more_content?.setSelection(255)
                    }
                }
            })
        }
    }

    // Keys match the second argument given to userUpdate, plus "error" for failures; a null data
    // value is ignored for every key.
    override fun bind(key: String?, data: IBaseModel?, listData: List<Any>?) {
        if (key == "nickname") {
            if (data != null) {
                // The allowance is spent only here, after the update succeeded, and the new count
                // is written to the cache straight away.
                mNickNameCount--
                CommonCache.instance.saveIntCache("nick_name_count", mNickNameCount)
                val info: AccountInfo = data as AccountInfo
                profile_tv_error_msg?.text = ""
                // The caller receives auditNickname from the returned AccountInfo rather than the
                // text typed here.
                setResult(RESULT_OK, Intent()
                        .putExtra("mData", info.auditNickname))
                finish()
            }
        } else if (key == "error") {
            if (data != null) {
                //显示错误信息
                val errData: SimpleErrorModel = data as SimpleErrorModel
                // The error replaces the allowance tip, and the screen stays open so the user can
                // retry.
                profile_tv_error_msg?.text = errData.errMsg
            }
        } else if (key == "intro") {
            if (data != null) {
                val info = data as AccountInfo
                profile_tv_error_msg?.text = ""
                // For the intro the result is the trimmed field text, not a value taken from the
                // returned AccountInfo.
                setResult(RESULT_OK, Intent()
                        .putExtra("mData", profile_et_more_content?.text.toString().trim()))
                finish()
            }
        }
    }

    // Values of the "type" extra; only NICK_NAME and USER_INTRO have branches in initData and in
    // the submit handler, so USER_AVATAR makes no input visible and its submit sends nothing.
    object Type {
        const val NICK_NAME = 0
        const val USER_AVATAR = 2
        const val USER_INTRO = 1
    }
}
