/*
 * Shows a list of report reasons and, once the user picks one, sends a report to the server as a
 * GET request. The constructor loads the reason strings and builds the ActionDialog with
 * mReportListener. setReport must store a ReportModel before a reason is chosen, because the
 * listener writes the chosen reason into that model and then calls reportRequest. The target ids
 * go into a JSON "detail" object, chosen by report_type.
 */
package com.lorvelix.bigbang.ui.dialog

import android.content.Context

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.ui.model.ReportModel
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper

import org.json.JSONArray
import org.json.JSONObject

/**
 * 描述：举报
 */
class ReportDialog {

    /**
     * Set only when the constructor gets a non-null context; otherwise initDialog never runs,
     * mReportDialog stays null and show() does nothing.
     */
    private lateinit var mContext: Context
    private var mReportDialog: ActionDialog? = null
    /**
     * Position is zero-based, so the first row gives reason_id "1". The row's content text becomes
     * the reason, and the request is sent right away. A callback with null data is ignored.
     */
    var mReportListener: ActionDialog.DialogActionListener = object : ActionDialog.DialogActionListener {
        override fun onDialogActionBack(position: Int, data: Any?) {
            if (data != null) {
                val model = data as CommonDialogInfo
                mReportModel?.reason_id = (position + 1).toString()
                mReportModel?.reason = model.content
                reportRequest()
            }
        }
    }

    /**
     * Filled by setReport; every read goes through ?., so without a model the request is built
     * from nulls.
     */
    private var mReportModel: ReportModel? = null
    private var mReportData: MutableList<CommonDialogInfo>? = null

    constructor(context: Context?) {
        if (context != null) {
            mContext = context
            initDialog()
        }
    }

    private fun initDialog() {
        // The reason list is built once; each entry pairs its array index with its string.
        if (mReportData == null) {
            mReportData = mutableListOf()
            val reportArray = mContext.resources.getStringArray(R.array.report_user_array)
            reportArray.indices.mapTo(mReportData!!) { CommonDialogInfo(it, reportArray[it]) }
        }
        mReportDialog = ActionDialog(mContext, mReportData, mReportListener)
    }

    /**
     * Returns this so a caller can chain setReport(model).show().
     */
    fun setReport(reportModel: ReportModel): ReportDialog {
        this.mReportModel = reportModel
        return this
    }

    fun reportRequest() {
        val detailObj = JSONObject()
        detailObj.put("uid", mReportModel?.uid)
        // report_type selects which ids join uid. 100 adds story_id, 101 adds story_id and
        // comment_id, and 102 and 104 add group_id. 105 adds topic, and any other type sends uid
        // alone. A put with a null value leaves that key out.
        when (mReportModel?.report_type) {
            100 -> {
                detailObj.put("story_id", mReportModel?.story_id)
            }
            101 -> {
                detailObj.put("story_id", mReportModel?.story_id)
                detailObj.put("comment_id", mReportModel?.comment_id)
            }
            102,
            104
            -> {
                detailObj.put("group_id", mReportModel?.group_id)
            }
            105 -> {
                detailObj.put("topic", mReportModel?.topic)
            }
        }
        val introObj = JSONObject()
        introObj.put("reason", mReportModel?.reason)
        // Each list is copied into a JSON array only when it is non-null; an empty list still
        // gives an empty array.
        mReportModel?.texts?.let { list ->
            val jsonArray = JSONArray()
            list.forEach { jsonArray.put(it) }
            introObj.put("texts", jsonArray)
        }
        mReportModel?.pics?.let { list ->
            val jsonArray = JSONArray()
            list.forEach { jsonArray.put(it) }
            introObj.put("pics", jsonArray)
        }
        mReportModel?.videos?.let { list ->
            val jsonArray = JSONArray()
            list.forEach { jsonArray.put(it) }
            introObj.put("videos", jsonArray)
        }
        detailObj.put("intro", introObj)
        // detail is converted to text through the request manager's jsonParser before it is sent.
        // Only success is handled here, with a toast.
        HttpRequestManager.getInst().doGet("/api/report/user",
                HttpParamsBuilder()
                        .putParams("type_id", mReportModel?.report_type)
                        .putParams("reason_id", mReportModel?.reason_id)
                        .putParams("detail", HttpRequestManager.getInst().jsonParser.toJson(detailObj))
                        .build(), object : SimpleCallBack<Any>() {
            override fun onRequestSuccess(data: Any?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                ToastUtils.show(R.string.txt_report_success, R.mipmap.ic_toast_success)
            }
        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    /**
     * This does nothing when the dialog was never built.
     */
    fun show() {
        mReportDialog?.show()
    }
}
