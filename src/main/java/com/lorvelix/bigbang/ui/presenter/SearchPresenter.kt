/*
 * Runs keyword searches and group lookups over HTTP GET and passes each parsed result to the view
 * through bindData, tagged with one of three string constants. Each method builds its query
 * parameters and picks the response type from a class through TypeTokenWrapper. It reacts only to
 * a success with a non-null body, and leaves failures to SimpleCallBack's own handling.
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.ui.model.GroupIMModel
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper

class SearchPresenter(activity: Activity) : BasePresenter(activity) {

    companion object {
        const val TYPE_SEARCH = "type_search"
        const val TYPE_SEARCH_MORE = "type_search_more"
        const val TYPE_SEARCH_GROUP_IM = "type_search_group_im"
    }

    /**
     * The keyword is sent as the name parameter and the body is parsed as the network model of
     * class java. T must implement IBaseModel, because the result is cast to it before binding and
     * the cast throws otherwise.
     */
    fun <T> getSearchData(url: String, key: String, java: Class<T>) {
        HttpRequestManager.getInst().doGet(url, HttpParamsBuilder().putParams("name", key).build(), object : SimpleCallBack<T>(this) {
            override fun onRequestSuccess(t: T?, successMsg: String?) {
                super.onRequestSuccess(t, successMsg)
                t?.let {
                    bindData(TYPE_SEARCH, it as IBaseModel, null)
                }
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
            }
        }, TypeTokenWrapper.getNetModelType(java))
    }

    /**
     * This works like getSearchData but also sends start and limit. Binding under TYPE_SEARCH_MORE
     * lets the view tell a further page apart from a first search.
     */
    fun <T> getSearchMoreData(url: String, key: String, start: Int, limit: Int, java: Class<T>) {
        HttpRequestManager.getInst().doGet(url, HttpParamsBuilder().putParams("name", key).putParams("start", start).putParams("limit", limit).build(), object : SimpleCallBack<T>(this) {
            override fun onRequestSuccess(t: T?, successMsg: String?) {
                super.onRequestSuccess(t, successMsg)
                t?.let {
                    bindData(TYPE_SEARCH_MORE, it as IBaseModel, null)
                }
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
            }
        }, TypeTokenWrapper.getNetModelType(java))
    }

    fun getGroupIM(groupId: String?) {
        HttpRequestManager.getInst().doGet("https://im.service.example/api/group/info",HttpParamsBuilder().putParams("group_id",groupId).build(),object : SimpleCallBack<GroupIMModel>(this) {

            override fun onRequestSuccess(groupIMModel: GroupIMModel?, successMsg: String?) {
                super.onRequestSuccess(groupIMModel, successMsg)
                if (groupIMModel != null) {
                    // The requested id and the fetch time in milliseconds are stamped onto the
                    // model before binding. A null groupId throws here, after the request has
                    // succeeded.
                    groupIMModel.groupId = groupId!!
                    groupIMModel.refreshTime = System.currentTimeMillis()
                    bindData(TYPE_SEARCH_GROUP_IM, groupIMModel, null)
                }
            }

        }, TypeTokenWrapper.getNetModelType(GroupIMModel::class.java))

    }
}
