/*
 * Loads and saves user settings and reports every outcome to the view through bindData with a
 * string tag. getSetInfo binds the fetched SetModel as SET_INFO. The map form of setting posts
 * arbitrary key-value pairs, and the integer form maps a row index to a single setting key before
 * calling the map form. Every failure binds ERROR with no data, so the view must handle that tag
 * on both paths.
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.model.set.SetModel
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper

class SetPresenter(activity: Activity) : BasePresenter(activity) {
    /**
     * Some constants are bindData tags and others are request keys. CHAT_ALLOW, COMMENT_ALLOW and
     * the notice keys are also passed as the tag argument of setting.
     */
    companion object {
        const val SET = "SET"
        const val SET_INFO = "set_info"
        const val NOTICE_MSG = "notice_msg"
        const val NOTICE_CHAT_ALLOW = "notice_chat_allow"
        const val NOTICE_COMMENT_ALLOW = "notice_comment_allow"
        const val NOTICE_LIKE = "notice_good_allow"
        const val NOTICE_DND = "notice_no_disturb"
        const val SET_DND_START = "notice_no_start_time"
        const val SET_DND_END = "notice_no_end_time"

        const val COMMENT_HOME = "comment_home"
        const val COMMENT_ALLOW = "comment_allow"
        const val CHAT_ALLOW = "chat_allow"

        const val ERROR = "error"
        const val AVATAR = "avatar"
    }

    fun getSetInfo() {
        HttpRequestManager.getInst().doGet("api/user/settinginfo", HttpParamsBuilder().build(), object : SimpleCallBack<SetModel>(this) {

            // A null model binds nothing, so the view gets neither SET_INFO nor ERROR.
            override fun onRequestSuccess(setModel: SetModel?, successMsg: String?) {
                setModel?.let {
                    bindData(SET_INFO, it, null)
                }
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                bindData(ERROR, null, null)
            }
        }, TypeTokenWrapper.getNetModelType(SetModel::class.java))
    }

    fun setting(data: Map<String, Any?>, tag: String) {
        HttpRequestManager.getInst().doPost("api/user/setting", data, object : SimpleCallBack<Any?>(this) {

            override fun onRequestSuccess(dat: Any?, successMsg: String?) {
                // Only these three tags are sent back as themselves. Every other successful save
                // binds the generic SET tag; for example, a CHAT_ALLOW save arrives as SET.
                if (tag == SetPresenter.NOTICE_MSG || tag == SetPresenter.SET_DND_START || tag == SetPresenter.SET_DND_END)
                    bindData(tag, null, null)
                else
                    bindData(SET, null, null)
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                bindData(ERROR, null, null)
            }
        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    /**
     * mType selects the key: 0 is chat_allow, 1 is comment_allow, 2 is notice_chat_allow, 3 is
     * notice_comment_allow and 4 is notice_good_allow. Any other value sends nothing.
     */
    fun setting(submit_allow: Int, mType: Int, mLoadingDialog: LoadingDialog) {
        // A submit_allow of -1 stops the request only for types 0 and 1; types 2 to 4 post -1 as
        // the value.
        if( submit_allow == -1 && (mType == 0 || mType == 1))
            return
        when (mType) {
            0 -> {
                if(submit_allow != -1) {
                    val data = HttpParamsBuilder().putParams(SetPresenter.CHAT_ALLOW, submit_allow).build()
                    setting(data, SetPresenter.CHAT_ALLOW)
                }
            }
            1 -> {
                val data = HttpParamsBuilder().putParams(SetPresenter.COMMENT_ALLOW, submit_allow).build()
                setting(data, SetPresenter.COMMENT_ALLOW)
            }
            2 -> {
                val data = HttpParamsBuilder().putParams(SetPresenter.NOTICE_CHAT_ALLOW, submit_allow).build()
                setting(data, SetPresenter.NOTICE_CHAT_ALLOW)
            }
            3 -> {
                val data = HttpParamsBuilder().putParams(SetPresenter.NOTICE_COMMENT_ALLOW, submit_allow).build()
                setting(data, SetPresenter.NOTICE_COMMENT_ALLOW)
            }
            4 -> {
                val data = HttpParamsBuilder().putParams(SetPresenter.NOTICE_LIKE, submit_allow).build()
                setting(data, SetPresenter.NOTICE_LIKE)
            }
        }
    }
}
