/*
 * Drives the account screens: SMS code requests, login, profile update, nickname censoring, avatar
 * preparation and upload, password setting and logout. Each request goes through
 * HttpRequestManager with a SimpleCallBack bound to this presenter, and outcomes reach the view
 * through bindData, keyed by a companion constant or by "error". A successful login stores login,
 * device and account info in CommonCache, logs into IM, opens the Realm store for the uid, and
 * then opens either the home screen or a profile-completion screen. Some failure paths only show a
 * message or notify a listener instead of binding "error".
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore

import cn.jpush.android.api.JPushInterface

import com.lorvelix.bigbang.base.SimpleActivityManager
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.database.RealmHelper
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.network.configuration.CommonConst
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.push.utli.JpushUtil
import com.lorvelix.bigbang.common.upload.UpLoadManager
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.activity.login.LoginInfoActivity
import com.lorvelix.bigbang.ui.activity.login.UserInfoActivity
import com.lorvelix.bigbang.ui.activity.login.UserTagActivity
import com.lorvelix.bigbang.ui.listener.IImageBackListener
import com.lorvelix.bigbang.ui.model.CensorModel
import com.lorvelix.bigbang.ui.model.login.LoginResultInfo
import com.lorvelix.bigbang.ui.model.login.UserUpdateModel
import com.lorvelix.bigbang.ui.view.floating.FloatViewManager
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.box.oss.interfaces.UploadCallBack
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.network.model.BaseNetModel
import com.lorvelix.utils.FileUtils
import com.growingio.android.sdk.collection.GrowingIO

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.startActivity

class LoginPresenter(activity: Activity) : BasePoiSearchPresenter(activity) {

    /**
     * Keys passed as the first bindData argument so the view can tell which request finished;
     * failures that are reported use the literal "error" instead.
     */
    companion object {
        const val LOGIN = "login"
        const val USER_INFO = "user_info"
        const val USER_UPDATE = "user_update"
        const val CHECK_NICKNAME = "check_nickname"
        const val AUTH_CODE = "auth_code"
        const val CHECK_DEVICE = "check_device"
        const val SET_PSW = "set_psw"

    }

    /**
     * Sends the mobile number as a query parameter; success binds AUTH_CODE with no payload, and
     * failures are left to SimpleCallBack's default handling.
     */
    fun getAuthCode(mobile: String?): Unit {
        HttpRequestManager.getInst().doGet("api/sms/authcode", HttpParamsBuilder().putParams("mobile", mobile).build(), object : SimpleCallBack<Any>(this) {
            override fun onRequestSuccess(data: Any?, successMsg: String?) {
                bindData(AUTH_CODE, null, null)
            }
        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    fun userUpdate(data: Map<String, Any>): Unit {
        HttpRequestManager.getInst().doPost("api/user/update", data, object : SimpleCallBack<UserUpdateModel>(this) {
            override fun onRequestSuccess(data: UserUpdateModel?, successMsg: String?) {
                // A successful response without account_info is still treated as a failure, so the
                // view never gets USER_UPDATE without a cached account.
                if (data?.account_info == null) {
                    bindData("error", null, null)
                } else {
                    CommonCache.getInstance().saveAccountInfo(data.account_info)
                    bindData(USER_UPDATE, null, null)
                    // The registration event is tracked only after the account has been saved and
                    // the view notified.
                    GrowingIO.getInstance().track("reg_suc")
                }
            }

            // super runs first so the base error handling still happens before the view is told.
            override fun onFailed(errCode: Int, resp: BaseNetModel<*>?) {
                super.onFailed(errCode, resp)
                bindData("error", null, null)
            }
        }, TypeTokenWrapper.getNetModelType(UserUpdateModel::class.java))
    }

    fun checkNickName(nickName: String?): Unit {
        // Uses an absolute URL rather than a relative API path, and passes the CensorModel to the
        // view unchanged, so the view decides whether the nickname is acceptable.
        HttpRequestManager.getInst().doGet("https://censor-api.example/api/censor/check", HttpParamsBuilder().putParams("content", nickName).build(), object : SimpleCallBack<CensorModel>(this) {
            override fun onRequestSuccess(data: CensorModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                bindData(CHECK_NICKNAME, data, null)
            }

            override fun onFailed(errCode: Int, resp: BaseNetModel<*>?) {
                super.onFailed(errCode, resp)
                bindData("error", null, null)
            }
        }, TypeTokenWrapper.getNetModelType(CensorModel::class.java))
    }

    /**
     * The endpoint defaults to the login path and can be overridden. A response counts as success
     * only when its code is null or empty. A non-empty code is a business error, even though the
     * HTTP request succeeded.
     */
    fun authLogin(data: Map<String, Any>, login: String = "api/login/login1", listener: LoginBackListener? = null) {
        HttpRequestManager.getInst().doPost(login, data, object : SimpleCallBack<LoginResultInfo>(this) {
            override fun onRequestSuccess(data: LoginResultInfo?, successMsg: String?) {
                data?.apply {
                    if (code.isNullOrEmpty()) {
                        bindData(LOGIN, null, null)
                        CommonConst.UPDATE_HEADER = true
                        // The push alias is set only when a uid is present.
                        loginInfo?.uid?.let { JpushUtil.setAlias(mContext, it) }
                        CommonCache.getInstance().saveLoginInfo(loginInfo)
                        CommonCache.getInstance().saveDeviceInfo(deviceInfo)
                        CommonCache.getInstance().saveAccountInfo(accountInfo)
                        SimpleIMManager.getInst().loginIM()
                        RealmHelper.getInstance().initRealm(data.loginInfo.uid)
                        if (isNew == 1) {
                            GrowingIO.getInstance().track("personal_uid_suc")
                        }
                        // A non-empty nickname marks registration as complete. Finish events go to
                        // the login and welcome screens before home opens. Otherwise the user is
                        // sent to LoginInfoActivity, and the listener hears backSuccess in both
                        // cases.
                        if (accountInfo != null && !accountInfo.nickname.isNullOrEmpty()) {
                            //已注册成功
                            EventDispatcher.getInstance().postEvent("event_login", "finish")
                            EventDispatcher.getInstance().postEvent("event_welcome", "finish")
                            mContext?.startActivity<HomeActivity>()
                        } else {
                            //去个人信息补全页面
                            mContext?.startActivity<LoginInfoActivity>()
                        }
                        listener?.backSuccess()
                    } else {
                        ToastUtils.show(data.message)
                        // Only code "40501" combined with a non-null device list binds
                        // CHECK_DEVICE, with the list as the third argument; every other error
                        // code just shows the message.
                        if ("40501" == data.code && data.loginDeviceList != null) bindData(CHECK_DEVICE, null, data.loginDeviceList as List<IBaseModel>)
                        listener?.backFailed()
                    }
                }
            }

            // A transport failure notifies only the listener; the view gets no "error" bind here.
            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                listener?.backFailed()
            }
        }, TypeTokenWrapper.getNetModelType(LoginResultInfo::class.java))
    }

    /**
     * An older login flow that routes by the registration steps the server reports, instead of by
     * nickname alone. It has no listener parameter.
     */
    @Deprecated("old")
    fun authCodeLogin(data: Map<String, Any>): Unit {


        HttpRequestManager.getInst().doPost("api/login/login1", data, object : SimpleCallBack<LoginResultInfo>(this) {
            override fun onRequestSuccess(data: LoginResultInfo?, successMsg: String?) {
                data?.apply {
                    if (code.isNullOrEmpty()) {
                        bindData(LOGIN, null, null)
                        CommonConst.UPDATE_HEADER = true
                        JPushInterface.setAlias(mContext, 1, loginInfo.uid)
                        loginInfo?.uid?.let { JpushUtil.setAlias(mContext, it) }
                        CommonCache.getInstance().saveLoginInfo(loginInfo)
                        CommonCache.getInstance().saveDeviceInfo(deviceInfo)
                        CommonCache.getInstance().saveAccountInfo(accountInfo)
                        SimpleIMManager.getInst().loginIM()
                        RealmHelper.getInstance().initRealm(data.loginInfo.uid)
                        if (accountInfo != null) {
                            // Each step name present in regSteps clears its flag to 0, and any
                            // flag still equal to 1 picks the destination. For example, if
                            // regSteps holds "nickname", "avatar" and "gender" but userType is
                            // still 1, the user goes to UserTagActivity.
                            val allRegSteps = allRegSteps
                            if (accountInfo.regSteps.contains("nickname"))
                                allRegSteps.nickName = 0
                            if (accountInfo.regSteps.contains("avatar"))
                                allRegSteps.avatar = 0
                            if (accountInfo.regSteps.contains("gender"))
                                allRegSteps.gender = 0
                            if (accountInfo.regSteps.contains("user_type"))
                                allRegSteps.userType = 0
                            if (accountInfo.regSteps.contains("user_tags"))
                                allRegSteps.userTags = 0
                            // Basic info takes priority over tags. The "update" cache flag stays
                            // false while any step is pending and becomes true only on the home
                            // path.
                            if (allRegSteps.nickName == 1 || allRegSteps.avatar == 1 || allRegSteps.gender == 1) {
                                // 去完善基本信息
                                CommonCache.getInstance().saveBooleanCache("update", false)
                                mContext?.startActivity<UserInfoActivity>("mData" to accountInfo, "reg_step" to allRegSteps)
                            } else if (allRegSteps.userType == 1 || allRegSteps.userTags == 1) {
                                //去完善标签
                                CommonCache.getInstance().saveBooleanCache("update", false)
                                mContext?.startActivity<UserTagActivity>("mData" to accountInfo, "reg_step" to allRegSteps)

                            } else {
                                //注册成功
                                CommonCache.getInstance().saveBooleanCache("update", true)
                                mContext?.startActivity<HomeActivity>()
                                EventDispatcher.getInstance().postEvent("event_login", "finish")
                            }
                        } else {
                            // With no account info, only the step flags are passed to
                            // UserInfoActivity.
                            CommonCache.getInstance().saveBooleanCache("update", false)
                            //去完善基本信息
                            mContext?.startActivity<UserInfoActivity>("reg_step" to allRegSteps)
                        }
                    } else {
                        ToastUtils.show(data.message)
                        // Same device-list handling as authLogin, but there is no listener to
                        // notify.
                        if ("40501" == data.code && data.loginDeviceList != null) bindData(CHECK_DEVICE, null, data.loginDeviceList as List<IBaseModel>)
                    }
                }
            }

        }, TypeTokenWrapper.getNetModelType(LoginResultInfo::class.java))
    }

    /**
     * Dispatches on the avatar string's prefix. A string starting with "http" goes back as a
     * remote image, and an "android.resource" URI is saved as a local file. Anything else is
     * passed through as a local path.
     */
    fun checkAvatar(avatar: String, callBack: IImageBackListener) {
        if (avatar.startsWith("http")) {
            callBack.backHttpImage(avatar)
        } else if (avatar.startsWith("android.resource")) {
            //use system default avatar,save to local and return local path
            val bitmap = MediaStore.Images.Media.getBitmap(mContext.contentResolver, Uri.parse(avatar))
            // The bitmap is decoded on the calling thread before the stream starts; only the file
            // write below runs on the io scheduler.
            val path = FileUtils.getAppRootPath("BigBang") + "capture"
            // The saved file's path comes back on the main thread. If the save fails, the trace is
            // printed and the view gets "error", and the callback is never called.
            Observable.just(bitmap).map {
                FileUtils.saveBitmapToFile(path, "UserAvatar", bitmap)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ t -> callBack.backLocalImage(t) }, { e ->
                e.printStackTrace()
                bindData("error", null, null)
            })
        } else {
            callBack.backLocalImage(avatar)
        }
    }

    /**
     * Pure delegation to UpLoadManager; results arrive only through the given callback.
     */
    fun upLoadALiYun(avatar: String,callback: UploadCallBack){
        UpLoadManager.getInstance().uploadAvatar(avatar,callback)
    }

    /**
     * Both methods have empty defaults, so callers implement only the outcome they care about.
     */
    interface LoginBackListener {
        fun backSuccess() {}

        fun backFailed() {}
    }

    /**
     * Local teardown happens only after the server confirms logout. A logout event is posted, then
     * all activities are finished, the floating view is destroyed and the push alias is removed.
     */
    fun userLoginOut(): Unit {
        HttpRequestManager.getInst().doGet("api/login/logout", null, object : SimpleCallBack<Any>(this) {
            override fun onRequestSuccess(data: Any?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                EventDispatcher.getInstance().postEvent("event_go_login", "finish")
                SimpleActivityManager.finishAll()
                FloatViewManager.getInstance().destroyView()
                JpushUtil.deleteAlias(mContext)
            }
        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    /**
     * Sends the verification code and the new password together. Success binds SET_PSW, and a
     * transport failure binds "error" after the base handling.
     */
    fun setPsw(code: String?, password: String?) {
        HttpRequestManager.getInst().doPost("api/user/password", HttpParamsBuilder().putParams("code", code).putParams("password", password).build(), object : SimpleCallBack<Any>(this) {
            override fun onRequestSuccess(data: Any?, successMsg: String?) {
                bindData(SET_PSW, null, null)
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                bindData("error", null, null)
            }
        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

}
