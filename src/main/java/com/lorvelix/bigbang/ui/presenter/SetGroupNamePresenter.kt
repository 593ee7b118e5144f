/*
 * Handles group creation from a name screen: an empty name is rejected with a toast, and a valid
 * name is checked or submitted through a CreateGroupHandler built on first use. The presenter can
 * also send text to a censor endpoint and upload an avatar through UpLoadManager. checkGroupName
 * only validates and then opens GroupCreateRemindActivity with the raw form fields.
 * requestCreateGroup creates the group, posts it as an event, opens the same screen with the new
 * group id and then finishes the activity. Both success paths do nothing once the activity is
 * finishing.
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.CommonDisposeCallBack
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.common.upload.UpLoadManager
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.activity.group.GroupCreateRemindActivity
import com.lorvelix.bigbang.ui.model.CensorModel
import com.lorvelix.bigbang.ui.model.CreateGroupModel
import com.lorvelix.bigbang.ui.model.LocaleInfoModel
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.box.oss.interfaces.UploadCallBack
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.network.interfaces.IDisposableCallBack
import com.lorvelix.network.model.BaseNetModel
import com.umeng.analytics.MobclickAgent

class SetGroupNamePresenter(val mActivity: Activity) : BasePresenter(mActivity) {

    private val TAG = "IMLogic#" + javaClass.simpleName
    /**
     * This is created by getCreateHandler on first use and reused for every later check or create
     * call.
     */
    private var mCreateHandler: CreateGroupHandler? = null

    fun requestCreateGroup(name: String, groupType: Int, avatar: String, localeInfo: LocaleInfoModel?) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(R.string.tip_set_group_name)
            return
        }

        getCreateHandler().createGroup(name, groupType, avatar, localeInfo, object : CommonDisposeCallBack<CreateGroupModel?>(this) {
            override fun onFailed(errCode: Int, resp: BaseNetModel<*>?) {
                // Only error code 40199 shows the server's message; any other failure shows
                // nothing from this callback.
                if (errCode == 40199) {
                    ToastUtils.show(resp?.message)
                }
            }

            override fun onSuccess(data: BaseNetModel<CreateGroupModel?>?) {
                if (mActivity == null || mActivity.isFinishing)
                    return
                // In analytics, groupType 1 is logged as the normal-room event and every other
                // value as the other creation event.
                if (groupType == 1) {
                    MobclickAgent.onEvent(mActivity, "event_click_creatnormalroom_success")
                } else {
                    MobclickAgent.onEvent(mActivity, "event_click_creatspotroom_success")
                }

                if (data?.data?.group_info != null) {
                    val info = data.data!!.group_info!!
                    // The returned group info gets role "9" before it is posted as
                    // event_new_group, so listeners receive it with that role already set.
                    info.role = "9"
                    EventDispatcher.getInstance().postEvent("event_new_group", info)
                    val intent = Intent()
                    intent.setClass(mActivity, GroupCreateRemindActivity::class.java)
                    // Only the new group id is passed, unlike checkGroupName, which passes the
                    // whole form.
                    intent.putExtra("groupInfo", data.data!!.group_info!!.group_id)
                    mActivity.startActivity(intent)
                    mActivity.finish()
                }
            }
        })
    }

    /**
     * The caller's callback receives the CensorModel response directly. For an empty name the
     * method returns after the toast and never calls it.
     */
    fun checkCensorWord(name: String, callBack: IDisposableCallBack) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(R.string.tip_set_group_name)
            return
        }
        val params = HttpParamsBuilder().putParams("content", name).build()
        HttpRequestManager.sInst.doGet("https://audit.service.example/api/censor/check", params, callBack, TypeTokenWrapper.getNetModelType(CensorModel::class.java))
    }

    fun checkGroupName(name: String, groupType: Int, avatar: String, localeInfo: LocaleInfoModel?) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(R.string.tip_set_group_name)
            return
        }

        getCreateHandler().checkGroupName(name, groupType, avatar, localeInfo, object : CommonDisposeCallBack<CreateGroupModel?>(this) {
            override fun onSuccess(data: BaseNetModel<CreateGroupModel?>?) {
                if (mActivity == null || mActivity.isFinishing) {
                    return
                }

                //跳转创建群加入提醒界面
                val intent = Intent()
                intent.setClass(mActivity, GroupCreateRemindActivity::class.java)
                // The form fields are passed on unsubmitted, so the remind screen receives the
                // same name, type, avatar and locale; localeInfo may be null.
                intent.putExtra("name", name)
                intent.putExtra("group_type", groupType)
                intent.putExtra("avatar", avatar)
                intent.putExtra("group_locale", localeInfo)
                mActivity.startActivity(intent)
            }

            override fun onFailed(errCode: Int, resp: BaseNetModel<*>?) {
                if (errCode == 40199) {
                    ToastUtils.show(resp?.message)
                }
            }

        })
    }

    private fun getCreateHandler(): CreateGroupHandler {
        if (mCreateHandler == null)
            mCreateHandler = CreateGroupHandler()
        return mCreateHandler!!
    }

    fun uploadAvatar(avatar: String, callBack: UploadCallBack) {
        UpLoadManager.getInstance().uploadAvatar(avatar, callBack)
    }


    override fun loadData() {
    }
}
