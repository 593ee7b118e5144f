/*
 * Handles the review of group join applications. getGroupList fetches pending applicants, and
 * groupAudit posts a decision for a list of uids. Both report through bindData, keyed by the
 * endpoint path on success and by ERROR on failure. A successful audit also lowers the cached
 * apply_num of the current room's group and posts event_group_apply_update so listeners can
 * refresh.
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity
import android.text.TextUtils

import com.lorvelix.bigbang.base.DefaultBaseModel
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.model.AuditmembersModel
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper

import org.json.JSONArray

/**
 * @description:入群申请审核presenter
 */
class RequestJoinGroupPresenter constructor(activity: Activity) : BasePresenter(activity) {
    companion object {
        /**
         * Both requests share this failure key, so a view can tell them apart only by the data:
         * null for the list, and a DefaultBaseModel with code and message for the audit.
         */
        const val ERROR = "error"
    }


    fun getGroupList(group_id: String?) {
        // A null or empty group id returns before any request, so bindData is not called at all.
        if (TextUtils.isEmpty(group_id)) return
        HttpRequestManager.getInst().doGet("api/group/auditmembers",
                HttpParamsBuilder().putParams("group_id", group_id).build(),
                object : SimpleCallBack<AuditmembersModel>(this) {
                    override fun onRequestSuccess(data: AuditmembersModel?, successMsg: String?) {
                        bindData("api/group/auditmembers", data, null)
                    }

                    override fun onRequestFailed(errCode: Int, errMsg: String?) {
                        super.onRequestFailed(errCode, errMsg)
                        bindData(ERROR, null, null)
                    }
                }, TypeTokenWrapper.getNetModelType(AuditmembersModel::class.java))

    }
    //审核入群申请
    fun groupAudit(group_id: String?, audit: Int, uids: List<String>?) {
        if (TextUtils.isEmpty(group_id)) return
        // The uids are serialised with the manager's JSON parser and parsed back into a JSONArray,
        // so the post carries them as a JSON array rather than as a string.
        var arr = HttpRequestManager.getInst().jsonParser.toJson(uids)
        var ss = JSONArray(arr)
        HttpRequestManager.getInst().doPost("api/group/audit",
                HttpParamsBuilder().putParams("group_id", group_id)
                        .putParams("audit", audit)
                        .putParams("uids", ss).build(),
                object : SimpleCallBack<Any>(this) {
                    override fun onRequestSuccess(data: Any?, successMsg: String?) {
                        bindData("api/group/audit", null, null)
                        var groupInfoModel = SimpleIMManager.getInst().roomHandler.groupInfo
                        if (groupInfoModel != null) {
                            var count = groupInfoModel.apply_num
                            var groupInfoModel = SimpleIMManager.getInst().roomHandler.groupInfo
                            if (groupInfoModel != null) {
                                // Lowers apply_num by exactly one per successful audit, however
                                // many uids were sent; for example, 5 becomes 4. The count read
                                // from the first lookup is written to the object from the second
                                // lookup.
                                groupInfoModel.apply_num = --count

                            }
                        }
                        // Posted after every successful audit, even when no group info is cached.
                        EventDispatcher.getInstance()
                                .postEvent("event_group_apply_update", null)
                    }

                    override fun onRequestFailed(errCode: Int, errMsg: String?) {
                        super.onRequestFailed(errCode, errMsg)
                        bindData(ERROR, DefaultBaseModel(errCode, errMsg), null)

                    }
                }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }
}
