/*
 * Fetches group lists and single-group details over HTTP GET through HttpRequestManager and hands
 * each outcome to the view with bindData, tagged by one of the companion string keys. Each
 * callback is a SimpleCallBack bound to this presenter, and the response is parsed with the
 * TypeTokenWrapper network-model type of the matching class. The mine and discover lists are also
 * mirrored into Realm: stored rows of that model type are deleted asynchronously, and the fresh
 * rows are written only from the delete's success callback, so the clearing step cannot wipe the
 * new data.
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity

import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.database.RealmHelper
import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.im.model.GroupModel
import com.lorvelix.bigbang.im.model.JoinGroupMode
import com.lorvelix.bigbang.im.model.body.RespBodyModel
import com.lorvelix.bigbang.ui.model.GroupDiscoverModel
import com.lorvelix.bigbang.ui.model.GroupIMModel
import com.lorvelix.bigbang.ui.model.GroupListModel
import com.lorvelix.bigbang.ui.model.GroupMineModel
import com.lorvelix.bigbang.utils.DateUtils
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper

class GroupListPresenter(activity: Activity?): BasePresenter(activity) {

    /**
     * These keys are the first argument to bindData; the view tells the results apart by them,
     * with a model in the second slot or a list in the third.
     */
    companion object {

        /**
         * 获取群列表
         */
        const val GROUP_LIST = "group_list"

        /**
         * 获取群列表失败
         */
        const val GROUP_ERROR = "group_error"

        /**
         * 获取网络群信息
         */
        const val GROUP_HTTP = "group_http"

        /**
         * 获取im群信息
         */
        const val GROUP_IM = "group_im"

        /**
         * 加群
         */
        const val GROUP_JOIN = "group_join"

        /**
         * 退群
         */
        const val GROUP_QUIT = "group_quit"

        /**
         * 请求错误
         */
        const val HTTP_ERROR = "http_error"
    }

    /**
     * 我的群列表
     */
    fun getMyGroupList() {
        HttpRequestManager.getInst().doGet("api/group/mylist", null, object: SimpleCallBack<GroupListModel>(this) {

            override fun onRequestSuccess(data: GroupListModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)

                // Only groups that have both a role entry and a detail entry survive getGroupData,
                // so the bound list can be shorter than the server's list.
                val groups = getGroupData(data)
                // The same list is later copied into the cache.
                bindData(GROUP_LIST, null, groups)

                // 更新本地群数据
                RealmHelper.getInstance().deleteAllAsync(GroupMineModel::class.java, object : RealmResultCallBack {

                    // Writing from inside the delete's success callback keeps the order
                    // delete-then-insert; each cached row is keyed by group_id.
                    override fun onSuccess() {
                        super.onSuccess()
                        val models = ArrayList<GroupMineModel>()
                        for (model in groups) {
                            models.add(GroupMineModel(model.group_id, model))
                        }
                        // No callback is passed, so the write's result is never reported.
                        RealmHelper.getInstance().addOrUpdateAsync(models, null)
                    }

                })
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                // On failure the view gets GROUP_ERROR with no data, and the Realm cache keeps its
                // previous rows.
                bindData(GROUP_ERROR, null, null)
            }
        }, TypeTokenWrapper.getNetModelType(GroupListModel::class.java))
    }

    /**
     * 发现群
     */
    fun getDiscoverGroupList() {
        HttpRequestManager.getInst().doGet("api/group/discovery", null, object : SimpleCallBack<GroupListModel>(this) {

            override fun onRequestSuccess(data: GroupListModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)

                // A missing list sends GROUP_ERROR, and the let below is skipped, so no GROUP_LIST
                // follows it.
                if (data?.group_list == null) {
                    bindData(GROUP_ERROR, null, null)
                }

                data?.group_list?.let {

                    // 注册未满48分钟、没创建群且总计大于6条时，在第5个位置插入创建群的卡片
                    val accountInfo = CommonCache.getInstance().accountInfo
                    if (accountInfo != null) {
                        // Milliseconds since the account's ctime; threshold is 48 * 60 * 1000 =
                        // 2,880,000 ms.
                        val regTime = System.currentTimeMillis() - DateUtils.parseTime(accountInfo.ctime)
                        val threshold = 48 * 60 * 1000  // 阈值，超过48分钟就不提示
                        // Example: account created 30 minutes ago (1,800,000 ms), groupNum "0", 7
                        // groups, so a card goes in at index 5 and 8 items result; with exactly 6
                        // groups nothing is inserted. groupNum is compared as a string.
                        if (it.size > 6 && accountInfo.groupNum == "0" && regTime < threshold) {
                            // The card is inserted into the same list that is later written to
                            // Realm, so the loop below also stores it.
                            it.add(5, GroupInfoModel(1000))
                        }
                    }

                    // The view receives a new ArrayList wrapping the items, while the Realm step
                    // iterates the original list.
                    bindData(GROUP_LIST, null, ArrayList<IBaseModel>(it))

                    // 更新本地群数据
                    RealmHelper.getInstance().deleteAllAsync(GroupDiscoverModel::class.java, object : RealmResultCallBack {

                        override fun onSuccess() {
                            super.onSuccess()
                            val models = ArrayList<GroupDiscoverModel>()
                            for (model in it) {
                                models.add(GroupDiscoverModel(model.group_id, model))
                            }
                            RealmHelper.getInstance().addOrUpdateAsync(models, null)
                        }

                    })
                }
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                bindData(GROUP_ERROR, null, null)
            }
        }, TypeTokenWrapper.getNetModelType(GroupListModel::class.java))
    }

    /**
     * 附近群
     */
    fun getNearbyGroupList() {
        // Always asks for the first page: start 0, limit 10.
        val params = HttpParamsBuilder()
                .putParams("start", 0)
                .putParams("limit", 10)
                .build()
        HttpRequestManager.getInst().doGet("api/group/nearby", params, object : SimpleCallBack<GroupListModel>(this) {

            override fun onRequestSuccess(data: GroupListModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                // When data or its list is null nothing is bound, unlike the discover call, which
                // sends GROUP_ERROR.
                if (data != null && data.group_list != null) {
                    // The cast hands over the response's own list object rather than a copy.
                    bindData(GROUP_LIST, null, data.group_list as MutableList<IBaseModel>)
                }
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                bindData(GROUP_ERROR, null, null)
            }
        }, TypeTokenWrapper.getNetModelType(GroupListModel::class.java))
    }

    /**
     * 标签搜索群
     */
    fun getTagGroupList(tag: String?) {

        // Same first page of 10 as the nearby call, filtered by tag.
        val params = HttpParamsBuilder()
                .putParams("tag", tag)
                .putParams("start", 0)
                .putParams("limit", 10)
                .build()
        HttpRequestManager.getInst().doGet("api/tags/group", params, object : SimpleCallBack<GroupListModel>(this) {

            override fun onRequestSuccess(data: GroupListModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)

                if (data != null && data.group_list != null) {
                    bindData(GROUP_LIST, null, data.group_list as MutableList<IBaseModel>)
                }
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                bindData(GROUP_ERROR, null, null)
            }
        }, TypeTokenWrapper.getNetModelType(GroupListModel::class.java))
    }

    /**
     * 画册搜索群
     */
    fun getAlbumGroupList(typeId: String?) {

        val params = HttpParamsBuilder()
                .putParams("type_id", typeId)
                .build()
        HttpRequestManager.getInst().doGet("api/album/group", params, object : SimpleCallBack<GroupListModel>(this) {

            override fun onRequestSuccess(data: GroupListModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)

                // Reads the list field rather than group_list, and binds an empty list instead of
                // an error when it is missing.
                if (data?.list == null) {
                    bindData(GROUP_LIST, null, ArrayList())
                } else {
                    bindData(GROUP_LIST, null, data.list as MutableList<IBaseModel>)
                }
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                bindData(GROUP_ERROR, null, null)
            }
        }, TypeTokenWrapper.getNetModelType(GroupListModel::class.java))
    }

    /**
     * 入群
     */
    fun joinGroup(groupId: String) {
        val params = HttpParamsBuilder().putParams("group_id", groupId).build()
        HttpRequestManager.getInst().doGet("api/group/join", params, object : SimpleCallBack<JoinGroupMode>(this) {

            override fun onRequestSuccess(data: JoinGroupMode?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                bindData(GROUP_JOIN, data, null)
            }

            // Does not call super; the code and message are wrapped in a RespBodyModel so the view
            // can read them under HTTP_ERROR.
            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                val model = RespBodyModel()
                model.code = errCode
                model.message = errMsg

                bindData(HTTP_ERROR, model, null)
            }
        }, TypeTokenWrapper.getNetModelType(JoinGroupMode::class.java))
    }

    /**
     * 退群
     */
    fun quitGroup(groupId: String) {
        val params = HttpParamsBuilder().putParams("group_id", groupId).build()
        // The response body is typed Any and unused; only success is overridden, so failures get
        // only SimpleCallBack's default handling and the view receives no GROUP_QUIT.
        HttpRequestManager.getInst().doGet("api/group/quit", params, object : SimpleCallBack<Any>(this) {

            override fun onRequestSuccess(data: Any?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                bindData(GROUP_QUIT, null, null)
            }
        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    /**
     * 根据role重新构建群列表
     */
    fun getGroupData(data: GroupListModel?): List<GroupInfoModel> {
        // Merges the role list with the detail map: group_list [{a, role 2}, {b}] and groups {a:
        // infoA} give [infoA with role 2], dropping b; order follows group_list and null data
        // gives an empty list.
        val groups = ArrayList<GroupInfoModel>()
        data?.let {
            val list = data.group_list ?: ArrayList()
            val map = data.groups ?: HashMap()
            for (model in list) {
                val info = map[model.group_id]
                if (info != null) {
                    // Sets role on the object held in the response's map itself, so that map sees
                    // the change too.
                    info.role = model.role
                    groups.add(info)
                }
            }
        }
        return groups
    }

    /**
     * 获取群信息
     */
    fun getGroupHttp(groupId: String) {
        val params = HttpParamsBuilder().putParams("group_id", groupId).build()
        HttpRequestManager.getInst().doGet("api/group/info", params, object : SimpleCallBack<GroupModel>(this) {

            override fun onRequestSuccess(data: GroupModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                // A successful reply with no body binds nothing.
                data?.also {
                    bindData(GROUP_HTTP, data, null)
                }
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                // Unlike joinGroup, the error is bound with no model, so the view cannot read the
                // code.
                bindData(HTTP_ERROR, null, null)
            }
        }, TypeTokenWrapper.getNetModelType(GroupModel::class.java))
    }

    /**
     * im获取群信息
     */
    fun getGroupIM(groupId: String) {
        val params = HttpParamsBuilder().putParams("group_id", groupId).build()
        // Uses an absolute URL rather than a relative api path; only success is overridden, so
        // failures bind nothing.
        HttpRequestManager.getInst().doGet("https://im-host.example/api/group/info", params, object : SimpleCallBack<GroupIMModel>(this) {

            override fun onRequestSuccess(data: GroupIMModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                data?.also {
                    // Stamps the requested id and the current time in milliseconds onto the result
                    // before binding it, so the view knows which group it is and when it was
                    // fetched.
                    data.groupId = groupId
                    data.refreshTime = System.currentTimeMillis()
                    bindData(GROUP_IM, data, null)
                }
            }
        }, TypeTokenWrapper.getNetModelType(GroupIMModel::class.java))
    }

}
