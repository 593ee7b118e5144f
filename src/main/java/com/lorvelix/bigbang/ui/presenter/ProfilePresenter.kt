/*
 * Fetches and edits the user's profile, device list and follow relations over HTTP, and hands each
 * result to the view through bindData under a tag string. Each request method builds its
 * parameters with HttpParamsBuilder and sends them through HttpRequestManager. Its SimpleCallBack
 * then binds the parsed model under a tag, or binds ERROR on failure. An avatar change is a chain:
 * uploadAvatar may first copy a resource URI to a file off the main thread, upLoadALiYun uploads
 * the file through UpLoadManager, and the returned URL goes to userUpdate with the AVATAR tag.
 * Some results are also stored locally: account info in CommonCache, edited name, gender and
 * avatar in Realm as SimpleUserModel, and followed accounts as FollowModel rows.
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity
import android.net.Uri
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.database.RealmHelper
import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.upload.UpLoadManager
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.ui.model.AccountListModel
import com.lorvelix.bigbang.ui.model.FollowModel
import com.lorvelix.bigbang.ui.model.FriendListModel
import com.lorvelix.bigbang.ui.model.NewFanCount
import com.lorvelix.bigbang.ui.model.SimpleErrorModel
import com.lorvelix.bigbang.ui.model.login.DeviceListInfo
import com.lorvelix.bigbang.ui.model.login.UserModel
import com.lorvelix.bigbang.ui.model.login.UserUpdateModel
import com.lorvelix.bigbang.ui.ugc.browse.extension.send
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.box.oss.interfaces.UploadCallBack
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.utils.FileUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.runOnUiThread

/**
 * Every public method returns at once, and its result arrives later through bindData, so a view
 * must match on the tag a result is bound with.
 */
class ProfilePresenter(activity: Activity) : BasePresenter(activity) {

    /**
     * A successful call with a null body binds nothing, so the view then gets neither DEVICE_LIST
     * nor ERROR.
     */
    fun getDevicelist() {
        HttpRequestManager.getInst().doGet("api/user/devicelist", HttpParamsBuilder().build(),
                object : SimpleCallBack<DeviceListInfo>(this@ProfilePresenter) {
                    override fun onRequestSuccess(data: DeviceListInfo?, successMsg: String?) {
                        if (data != null) {
                            bindData(DEVICE_LIST, data, null)
                        }
                    }

                    override fun onRequestFailed(errCode: Int, errMsg: String?) {
                        super.onRequestFailed(errCode, errMsg)
                        bindData(ERROR, null, null)
                    }
                },
                TypeTokenWrapper.getNetModelType(DeviceListInfo::class.java))
    }

    /**
     * The uid is passed on as given, even when null, and source is always "1".
     */
    fun getAccountInfo(uid: String?) {
        HttpRequestManager.getInst().doGet("api/user/info",
                HttpParamsBuilder().putParams("uid", uid).putParams("source", "1").build(),
                object : SimpleCallBack<UserModel>(this@ProfilePresenter) {
                    override fun onRequestSuccess(data: UserModel?, successMsg: String?) {
                        if (data != null) {
                            // The cache is overwritten and the refresh event posted only when the
                            // fetched uid equals the cached account's uid. Viewing another user
                            // therefore leaves the cached account alone. Two nulls also compare
                            // equal, e.g. no cached account and no account in the response.
                            if (CommonCache.getInstance().accountInfo?.uid == data.account?.uid) {
                                CommonCache.getInstance().saveAccountInfo(data.account)
                                EventDispatcher.getInstance().postEvent("event_refresh_account", data.account)
                            }
                            // USER_INFO is bound for any non-null body, whether or not it is the
                            // cached user.
                            bindData(USER_INFO, data, null)
                        }
                    }

                    override fun onRequestFailed(errCode: Int, errMsg: String?) {
                        super.onRequestFailed(errCode, errMsg)
                        bindData(ERROR, null, null)
                    }
                },
                TypeTokenWrapper.getNetModelType(UserModel::class.java))
    }

    fun getCountLimit() {
        HttpRequestManager.getInst().doGet("api/user/countlimit",
                HttpParamsBuilder().putParams("keys", "user_update_gender,user_update_avatar").build(),
                object : SimpleCallBack<Any>(this@ProfilePresenter) {
                },
                TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    /**
     * The map is posted as it is, and tag comes back as the bindData key on success. The tag also
     * decides whether Realm is written, so it is expected to be one of the companion constants.
     */
    fun userUpdate(data: Map<String, Any>, tag: String) {
        HttpRequestManager.getInst().doPost("api/user/update",
                data,
                object : SimpleCallBack<UserUpdateModel>(this@ProfilePresenter) {
                    override fun onRequestSuccess(data: UserUpdateModel?, successMsg: String?) {
                        if (data != null) {
                            val account = data.account_info
                            if (account != null) {
                                // The account is changed in place, so the object that is bound and
                                // the object that is posted both carry this relation value.
                                account.relation = "-1"
                                bindData(tag, account, null)
                                // Only these three tags rewrite the local SimpleUserModel, because
                                // uid, nickname, gender and avatar are all it holds. Other tags
                                // such as INTRO or BIRTHDAY skip the Realm write but still post
                                // the refresh event below.
                                if (tag == NICKNAME || tag == GENDER || tag == AVATAR) {
                                    val simpleModel = SimpleUserModel(account.uid, account.nickname,
                                            account.gender.toInt(), account.avatar)
                                    RealmHelper.getInstance().addOrUpdateAsync(simpleModel, null)
                                }
                                EventDispatcher.getInstance().postEvent("event_refresh_account", account)
                            }
                        }
                    }

                    override fun onRequestFailed(errCode: Int, errMsg: String?) {
                        super.onRequestFailed(errCode, errMsg)
                        // Unlike the other failure paths, ERROR here carries a SimpleErrorModel
                        // with the server's code and message.
                        bindData(ERROR, SimpleErrorModel(errCode, errMsg), null)
                    }
                },
                TypeTokenWrapper.getNetModelType(UserUpdateModel::class.java))
    }

    /**
     * A string with the android.resource scheme is not a file path. It is first copied to a file
     * named UserAvatar under the app's capture directory on an io thread. The path that
     * saveInputStreamUriToFile returns is then uploaded on the main thread. Any other string is
     * uploaded directly.
     */
    fun uploadAvatar(avatar: String) {
        if (avatar.startsWith("android.resource")) {
            val path = FileUtils.getAppRootPath("BigBang") + "capture"

            Observable.just(avatar)
                    .map {
                        FileUtils.saveInputStreamUriToFile(path, "UserAvatar", Uri.parse(avatar))
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ upLoadALiYun(it) }, {
                        ToastUtils.show(R.string.txt_toast_image_error)
                        bindData(ERROR, null, null)
                    })
        } else {
            upLoadALiYun(avatar)
        }
    }

    /**
     * The toast and bindData in both failure paths are posted with runOnUiThread, so they run on
     * the main thread whatever thread the upload reports on. The success path calls userUpdate
     * directly, which starts a second HTTP request.
     */
    fun upLoadALiYun(avatar: String) {
        UpLoadManager.getInstance().uploadAvatar(avatar, object : UploadCallBack {
            override fun onSuccess(uploadUrl: String?) {
                // A null or empty URL is handled like onFailed, so the profile is never updated
                // with an empty avatar.
                if (uploadUrl.isNullOrEmpty()) {
                    mContext.runOnUiThread {
                        ToastUtils.show(R.string.txt_toast_image_error)
                        bindData(ERROR, null, null)
                    }
                    return
                }
                val map = HttpParamsBuilder().putParams("avatar", uploadUrl).build()
                userUpdate(map, AVATAR)
            }

            override fun onFailed(errCode: Int, errMsg: String?) {
                mContext.runOnUiThread {
                    ToastUtils.show(R.string.txt_toast_image_error)
                    bindData(ERROR, null, null)
                }
            }

            override fun onProgressChanged(progress: Float) {

            }
        })
    }

    /**
     * Pages hold 20 items. The caller supplies and advances offset. The list is bound as the third
     * bindData argument with a null model, unlike single-object results.
     */
    fun getFriendList(offset: Int) {
        HttpRequestManager.getInst().doGet("api/follow/friends",
                HttpParamsBuilder().putParams("offset", offset).putParams("limit", 20).build(),
                object : SimpleCallBack<FriendListModel>(this@ProfilePresenter) {
                    override fun onRequestSuccess(data: FriendListModel?, successMsg: String?) {
                        super.onRequestSuccess(data, successMsg)
                        if (data != null) {
                            bindData(FRIEND_LIST, null, data.list as MutableList<IBaseModel>)
                        }
                    }

                    override fun onRequestFailed(errCode: Int, errMsg: String?) {
                        super.onRequestFailed(errCode, errMsg)
                        bindData(ERROR, null, null)
                    }
                },
                TypeTokenWrapper.getNetModelType(FriendListModel::class.java))
    }

    /**
     * Paged like getFriendList, with 20 items per page at the caller's offset.
     */
    fun getFansList(offset: Int) {
        HttpRequestManager.getInst().doGet("api/follow/fans",
                HttpParamsBuilder().putParams("offset", offset).putParams("limit", 20).build(),
                object : SimpleCallBack<AccountListModel>(this@ProfilePresenter) {
                    override fun onRequestSuccess(data: AccountListModel?, successMsg: String?) {
                        super.onRequestSuccess(data, successMsg)
                        if (data != null) {
                            bindData(FANS_LIST, null, data.list as MutableList<IBaseModel?>?)
                        }
                    }

                    override fun onRequestFailed(errCode: Int, errMsg: String?) {
                        super.onRequestFailed(errCode, errMsg)
                        bindData(ERROR, null, null)
                    }
                },
                TypeTokenWrapper.getNetModelType(AccountListModel::class.java))
    }

    /**
     * The result is bound under the endpoint path instead of a companion constant, so the view
     * must match the string "api/follow/newfollowcount".
     */
    fun getNewFans(time: Long) {
        HttpRequestManager.getInst().doGet("api/follow/newfollowcount",
                HttpParamsBuilder().putParams("time", time).build(),
                object : SimpleCallBack<NewFanCount>(this@ProfilePresenter) {
                    override fun onRequestSuccess(data: NewFanCount?, successMsg: String?) {
                        super.onRequestSuccess(data, successMsg)
                        if (data != null) {
                            bindData("api/follow/newfollowcount", data, null)
                        }
                    }

                    override fun onRequestFailed(errCode: Int, errMsg: String?) {
                        super.onRequestFailed(errCode, errMsg)
                        bindData(ERROR, null, null)
                    }
                },
                TypeTokenWrapper.getNetModelType(NewFanCount::class.java))
    }

    fun getFollowList(offset: Int) {
        HttpRequestManager.getInst().doGet("api/follow/follows",
                HttpParamsBuilder().putParams("offset", offset).putParams("limit", 20).build(),
                object : SimpleCallBack<AccountListModel>(this@ProfilePresenter) {
                    override fun onRequestSuccess(data: AccountListModel?, successMsg: String?) {
                        super.onRequestSuccess(data, successMsg)
                        if (data != null) {
                            // An offset of 0 is a fresh first page. All stored FollowModel rows
                            // are cleared and this page is inserted once the delete succeeds.
                            // Later pages are appended, so the table holds every page fetched
                            // since the last refresh.
                            if (offset == 0) {
                                deleteDate(data.list)
                            } else {
                                addData(data.list)
                            }
                            // Binding does not wait for the Realm writes started above to finish.
                            bindData(FOLLOW_LIST, null, data.list as MutableList<IBaseModel?>?)
                        }
                    }

                    override fun onRequestFailed(errCode: Int, errMsg: String?) {
                        super.onRequestFailed(errCode, errMsg)
                        bindData(ERROR, null, null)
                    }
                },
                TypeTokenWrapper.getNetModelType(AccountListModel::class.java))
    }

    /**
     * The list is inserted only in onSuccess, after the asynchronous delete-all completes, so the
     * new rows cannot be wiped by that delete. If the delete fails, nothing is inserted and the
     * old rows stay.
     */
    fun deleteDate(list: List<UserModel>) {
        RealmHelper.getInstance().deleteAllAsync(FollowModel::class.java, object : RealmResultCallBack {
            override fun onError() {
                super.onError()
            }

            override fun onSuccess() {
                super.onSuccess()
                addData(list)
            }

        })
    }

    /**
     * The whole batch shares one timestamp. For example, a page of 20 items stored at time T gives
     * 20 rows stamped T. An item with no account_info produces a row with a null uid and account.
     */
    fun addData(list: List<UserModel>) {
        val realmList = ArrayList<FollowModel>()
        val time = System.currentTimeMillis()
        for (item in list) {
            realmList.add(FollowModel(item.account_info?.uid, item.account_info, time))
        }
        // No callback is passed, so a failed write is not reported to this presenter or the view.
        RealmHelper.getInstance().addOrUpdateAsync(realmList, null)
    }

    /**
     * The tag strings that bindData uses to tell results apart. NICKNAME, GENDER, AVATAR and the
     * others also serve as userUpdate tags.
     */
    companion object {
        const val DEVICE_LIST = "DEVICE_LIST"
        const val USER_INFO = "user_info"
        const val NICKNAME = "nickname"
        const val GENDER = "gender"
        const val AVATAR = "avatar"
        const val INTRO = "intro"
        const val BIRTHDAY = "birthday"
        const val PROVINCE_CITY = "province_city"
        const val FRIEND_LIST = "friend_list"
        const val FANS_LIST = "fans_list"
        const val FOLLOW_LIST = "follow_list"
        const val ERROR = "error"
        const val GROUP = "group"
        var unReadCount: Int = 0 //涨粉消息未读消息数量

        /**
         * Reads the counter, which is a companion property shared by every presenter instance in
         * the process.
         */
        fun hasNewFan(): Boolean {
            return unReadCount > 0
        }

        /**
         * Each call raises the shared counter by one and sends event_notice_fan_new, so listeners
         * can check hasNewFan again.
         */
        fun setUnReadCountFAN(): Unit {
            unReadCount++
            send("event_notice_fan_new")
        }
    }
}
