/*
 * Wraps the group HTTP endpoints for one screen. Each public method sends a GET through
 * HttpRequestManager, using a callback tied to this presenter. On success it hands the result to
 * bindData under one of the companion keys. The list requests deliver a MutableList<IBaseModel>.
 * Join and subscribe deliver the GroupInfoModel the caller passed in. Quit, dismiss and
 * unsubscribe deliver only the key. getGroupData turns a GroupListModel into the list form used
 * for the mine and subscribe lists.
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity

import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.ui.model.GroupListModel
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper

class GroupMinePresenter(activity: Activity) : BasePresenter(activity) {

    /**
     * These keys go in as the first bindData argument so the receiver can tell which request
     * finished; each key is used by exactly one request method.
     */
    companion object {
        const val GROUP_MY_LIST = "group_my_list"
        const val GROUP_SUBSCRIBE_LIST = "group_subscribe_list"
        const val GROUP_SEARCH = "group_search"
        const val GROUP_JOIN = "group_join"
        const val GROUP_QUIT = "group_quit"
        const val GROUP_DISMISS = "group_dismiss"
        const val GROUP_SUBSCRIBE = "group_subscribe"
        const val GROUP_UNSUBSCRIBE = "group_unsubscribe"
        const val GROUP_DISCOVER_LIST = "group_discover_list"
    }

    /**
     * The list is bound even when data is null, because getGroupData then returns an empty list,
     * so a successful request always produces a GROUP_MY_LIST call.
     */
    fun getMyGroupList() {
        // Every request pairs the callback's type argument with the same class passed to
        // TypeTokenWrapper.getNetModelType.
        HttpRequestManager.getInst().doGet("api/group/mylist",
                null, object : SimpleCallBack<GroupListModel>(this) {
            override fun onRequestSuccess(data: GroupListModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                bindData(GROUP_MY_LIST, null, getGroupData(data))
            }
        }, TypeTokenWrapper.getNetModelType(GroupListModel::class.java))
    }

    /**
     * Sends start unchanged with a fixed limit of 10, so the caller must advance start between
     * pages; results go through getGroupData like the mine list.
     */
    fun getSubscribeList(start: Int) {
        HttpRequestManager.getInst().doGet("api/group/subscribelist",
                HttpParamsBuilder().putParams("start", start).putParams("limit", 10).build(),
                object : SimpleCallBack<GroupListModel>(this) {
                    override fun onRequestSuccess(data: GroupListModel?, successMsg: String?) {
                        super.onRequestSuccess(data, successMsg)
                        bindData(GROUP_SUBSCRIBE_LIST, null, getGroupData(data))
                    }
                }, TypeTokenWrapper.getNetModelType(GroupListModel::class.java))
    }

    fun searchGroup(name: String) {
        HttpRequestManager.getInst().doGet("api/search/group",
                HttpParamsBuilder().putParams("name", name).build(),
                object : SimpleCallBack<GroupListModel>(this) {
                    override fun onRequestSuccess(data: GroupListModel?, successMsg: String?) {
                        super.onRequestSuccess(data, successMsg)
                        // If the response or its group_list is null, the method returns here and
                        // the receiver gets no GROUP_SEARCH call at all.
                        val list = data?.group_list ?: return
                        // Unlike the mine and subscribe lists, the group_list entries are bound as
                        // they are, with no lookup in the groups map.
                        bindData(GROUP_SEARCH, null, list as MutableList<IBaseModel>)
                    }
                }, TypeTokenWrapper.getNetModelType(GroupListModel::class.java))
    }

    fun getDiscoverGroup() {
        HttpRequestManager.getInst().doGet("api/group/discovery",
                null,
                object : SimpleCallBack<GroupListModel>(this) {
                    override fun onRequestSuccess(data: GroupListModel?, successMsg: String?) {
                        super.onRequestSuccess(data, successMsg)
                        // As in searchGroup, a null response or group_list means no
                        // GROUP_DISCOVER_LIST call is made.
                        val list = data?.group_list ?: return
                        bindData(GROUP_DISCOVER_LIST, null, list as MutableList<IBaseModel>)
                    }
                }, TypeTokenWrapper.getNetModelType(GroupListModel::class.java))
    }

    fun joinGroup(groupInfo: GroupInfoModel) {
        HttpRequestManager.getInst().doGet("api/group/join",
                HttpParamsBuilder().putParams("group_id", groupInfo.group_id).build(),
                object : SimpleCallBack<GroupInfoModel>(this) {
                    override fun onRequestSuccess(data: GroupInfoModel?, successMsg: String?) {
                        super.onRequestSuccess(data, successMsg)
                        // Binds the caller's groupInfo rather than the response data, so the
                        // receiver sees the group it asked to join.
                        bindData(GROUP_JOIN, groupInfo, null)
                    }
                }, TypeTokenWrapper.getNetModelType(GroupInfoModel::class.java))
    }

    fun quitGroup(groupId: String) {
        HttpRequestManager.getInst().doGet("api/group/quit",
                HttpParamsBuilder().putParams("group_id", groupId).build(),
                object : SimpleCallBack<Any>(this) {
                    override fun onRequestSuccess(data: Any?, successMsg: String?) {
                        super.onRequestSuccess(data, successMsg)
                        // Only the key is bound here, and the same holds for dismiss and
                        // unsubscribe, so the receiver must keep track of which groupId it acted
                        // on.
                        bindData(GROUP_QUIT, null, null)
                    }
                }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    fun dismissGroup(groupId: String) {
        HttpRequestManager.getInst().doGet("api/group/dismiss",
                HttpParamsBuilder().putParams("group_id", groupId).build(),
                object : SimpleCallBack<Any>(this) {
                    override fun onRequestSuccess(data: Any?, successMsg: String?) {
                        super.onRequestSuccess(data, successMsg)
                        bindData(GROUP_DISMISS, null, null)
                    }
                }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    fun subscribeGroup(groupInfo: GroupInfoModel) {
        HttpRequestManager.getInst().doGet("api/group/subscribe",
                HttpParamsBuilder().putParams("group_id", groupInfo.group_id).build(),
                object : SimpleCallBack<Any>(this) {
                    override fun onRequestSuccess(data: Any?, successMsg: String?) {
                        super.onRequestSuccess(data, successMsg)
                        // Like joinGroup, this binds the caller's groupInfo and ignores the
                        // response body.
                        bindData(GROUP_SUBSCRIBE, groupInfo, null)
                    }
                }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    fun unsubscribeGroup(groupId: String) {
        HttpRequestManager.getInst().doGet("api/group/unsubscribe",
                HttpParamsBuilder().putParams("group_id", groupId).build(),
                object : SimpleCallBack<Any>(this) {
                    override fun onRequestSuccess(data: Any?, successMsg: String?) {
                        super.onRequestSuccess(data, successMsg)
                        bindData(GROUP_UNSUBSCRIBE, null, null)
                    }
                }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    // Resolves each entry of group_list against the groups map, carrying over the member role
    fun getGroupData(data: GroupListModel?): MutableList<IBaseModel> {
        val list = mutableListOf<IBaseModel>()
        // Null data yields an empty list, and a null group_list or groups is treated as empty.
        data?.let {
            val myList = data.group_list ?: mutableListOf()
            val groupList = data.groups ?: mutableMapOf()
            for (temp in myList) {
                // Entries whose group_id has no match in groups are dropped. Example: group_list
                // [{a, role 1}, {b, role 2}] with groups {a: A} gives [A] with A.role set to 1.
                // The role is written onto the map's own object, so a group_id listed twice adds
                // that object twice, both showing the last role.
                val model = groupList[temp.group_id]
                model?.let { obj ->
                    obj.role = temp.role
                    list.add(obj)
                }
            }
        }
        return list
    }

    /**
     * Left empty: this method makes no request, and each request runs only when its own method is
     * called.
     */
    override fun loadData() {
    }
}
