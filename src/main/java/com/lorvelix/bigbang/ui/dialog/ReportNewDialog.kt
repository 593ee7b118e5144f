/*
 * Shows a list of report reasons for users or groups and, once the user picks one, posts a report
 * whose detail is a JSON array of typed content items. An optional entry type given to the
 * constructor chooses the reason list and, when positive, overrides the model's type_id at send
 * time. When the listener sees type 100 with no user data, or type 300, it first fetches the
 * account through getAccountInfo. On success that fetch stores a UserInfoModel and then calls
 * reportRequest. Each item is added through addItem, which skips empty content.
 */
package com.lorvelix.bigbang.ui.dialog

import android.content.Context
import android.text.TextUtils

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.im.model.UserInfoModel
import com.lorvelix.bigbang.ui.model.ReportNewModel
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.bigbang.ui.model.login.UserModel
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.utils.DigestUtils

import org.json.JSONArray
import org.json.JSONObject

/**
 * 描述：举报
 */
class ReportNewDialog {

    private lateinit var mContext: Context
    private var mReportDialog: ActionDialog? = null
    /**
     * reason_id is the zero-based position plus one, so the third row gives "3". Type 300 always
     * refetches the account, while type 100 refetches only when userModel is missing. This check
     * reads the model's own type_id; the constructor type is applied only inside reportRequest.
     */
    var mReportListener: ActionDialog.DialogActionListener = object : ActionDialog.DialogActionListener {
        override fun onDialogActionBack(position: Int, data: Any?) {
            if (data != null) {
                val model = data as CommonDialogInfo
                mReportModel?.reason_id = (position + 1).toString()
                if (mReportModel?.type_id == 100
                        && mReportModel?.userModel == null) {
                    getAccountInfo(mReportModel?.report_uid)
                } else if (mReportModel?.type_id == 300) {
                    getAccountInfo(mReportModel?.report_uid)
                } else {
                    reportRequest()
                }
            }
        }
    }
    private var mReportModel: ReportNewModel? = null
    private var mReportData: MutableList<CommonDialogInfo>? = null
    /**
     * Zero means "use the model's type_id". Types 200 and 400 choose the group reason list.
     */
    private var mReportType: Int = 0

    /**
     * @param type 上报入口类型
     */
    constructor(context: Context?, type: Int = 0) {
        // With a null context nothing is built, and show() later does nothing.
        if (context != null) {
            mContext = context
            mReportType = type
            initDialog()
        }
    }

    private fun initDialog() {
        if (mReportData == null) {
            mReportData = mutableListOf()
            val reportArray = if (mReportType == 200
                    || mReportType == 400) {
                //群组
                mContext.resources.getStringArray(R.array.report_group_array)
            } else {
                //个人
                mContext.resources.getStringArray(R.array.report_user_array)
            }
            // Built once; each entry pairs its array index with its string.
            reportArray.indices.mapTo(mReportData!!) { CommonDialogInfo(it, reportArray[it]) }
        }
        mReportDialog = ActionDialog(mContext, mReportData, mReportListener)
    }

    fun setReport(reportModel: ReportNewModel): ReportNewDialog {
        this.mReportModel = reportModel
        return this
    }

    fun reportRequest() {
        // Items keep insertion order, but empty values are dropped, so positions are not fixed.
        val detailObj = JSONArray()
        mReportModel?.apply {
            // A positive entry type replaces type_id before the branch below, so a dialog built
            // with 200 reports as 200 whatever the model says.
            if (mReportType > 0) {
                type_id = mReportType
            }
            // Avatars go in as type 1, names and intros as type 0, and report_content keeps its
            // own report_content_type. Type 100 also sets res_id and report_uid to the user's uid.
            // 200 uses group_id as report_uid, 300 uses the user's uid and 500 the story id. 400
            // and 600 leave report_uid as the model holds it, and any other type sends an empty
            // detail.
            when (type_id) {
                100 -> {
                    res_id = userModel?.uid
                    report_uid = userModel?.uid
                    addItem(detailObj, 1, userModel?.avatar)
                    addItem(detailObj, 0, userModel?.nickname)
                    addItem(detailObj, 0, userModel?.intro)
                }
                200 -> {
                    report_uid = groupModel?.group_id
                    addItem(detailObj, 1, groupModel?.avatar)
                    addItem(detailObj, 0, groupModel?.name)
                    addItem(detailObj, 0, groupModel?.intro)
                }
                400 -> {
                    addItem(detailObj, 1, groupModel?.avatar)
                    addItem(detailObj, 0, groupModel?.name)
                    addItem(detailObj, 0, groupModel?.intro)
                    addItem(detailObj, report_content_type, report_content)
                }
                300 -> {
                    report_uid = userModel?.uid
                    addItem(detailObj, 1, userModel?.avatar)
                    addItem(detailObj, 0, userModel?.nickname)
                    addItem(detailObj, 0, userModel?.intro)
                    addItem(detailObj, report_content_type, report_content)
                }
                500 -> {
                    report_uid = ugcModel?.storyId
                    ugcModel?.res?.forEach {
                        addItem(detailObj, it.type, it.content)
                    }
                }
                600 -> {
                    addItem(detailObj, report_content_type, report_content)
                }
            }
            // The request is sent only when a model is set, because it sits inside apply on a
            // non-null model.
            HttpRequestManager.getInst().doPost("/api/report/user",
                    HttpParamsBuilder()
                            .putParams("res_id", res_id)
                            .putParams("type_id", type_id)
                            .putParams("reason_id", reason_id)
                            .putParams("report_uid", report_uid)
                            .putParams("detail", detailObj)
                            .build(), object : SimpleCallBack<Any>() {
                override fun onRequestSuccess(data: Any?, successMsg: String?) {
                    super.onRequestSuccess(data, successMsg)
                    ToastUtils.show(R.string.txt_report_success, R.mipmap.ic_toast_success)
                }
            }, TypeTokenWrapper.getNetModelType(Any::class.java))

        }

    }

    /**
     * 拼装上传参数
     */
    private fun addItem(detail: JSONArray, type: Int?, content: String?) {
        // Null or empty content adds nothing. Otherwise the item carries type, content and the
        // DigestUtils.md5String value of the content.
        if (!TextUtils.isEmpty(content)) {
            val item = JSONObject()
            item.put("type", type)
            item.put("content", content)
            item.put("check_md5", DigestUtils.md5String(content))
            detail.put(item)
        }
    }

    /**
     * Both a response without an account and a failed request show the failure toast and send no
     * report.
     */
    fun getAccountInfo(uid: String?) {
        HttpRequestManager.getInst().doGet("api/user/info",
                HttpParamsBuilder()
                        .putParams("uid", uid)
                        .putParams("source", "0")
                        .build(), object : SimpleCallBack<UserModel>() {
            override fun onRequestSuccess(data: UserModel?, successMsg: String?) {
                if (data?.account != null) {
                    // Stores the fetched account so the 100 and 300 branches of reportRequest read
                    // it.
                    mReportModel?.userModel = UserInfoModel(data?.account)
                    reportRequest()
                } else {
                    ToastUtils.show(R.string.txt_report_failed, R.mipmap.ic_toast_failed)
                }
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                ToastUtils.show(R.string.txt_report_failed, R.mipmap.ic_toast_failed)
            }
        }, TypeTokenWrapper.getNetModelType(UserModel::class.java))
    }

    /**
     * This does nothing when the dialog was never built.
     */
    fun show() {
        mReportDialog?.show()
    }
}
