/*
 * Sends a create-group request with name, type, avatar and optional locale through a
 * CreateGroupHandler that is built on first use and then reused. Of all outcomes, only failure
 * code 40199 reaches the user, as a toast of the server's message.
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity

import com.lorvelix.bigbang.base.CommonDisposeCallBack
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.ui.model.CreateGroupModel
import com.lorvelix.bigbang.ui.model.LocaleInfoModel
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.network.model.BaseNetModel

/**
 * @description 创建群提示
 */
class GroupCreateRemindPresenter(private val mActivity: Activity): BasePresenter(mActivity) {

    private var mCreateHandler: CreateGroupHandler? = null

    /**
     * Creates the handler on the first call and keeps it in mCreateHandler, so every later
     * createGroup shares that one instance.
     */
    private fun getCreateHandler(): CreateGroupHandler? {
        if (mCreateHandler == null) {
            mCreateHandler = CreateGroupHandler()
        }
        return mCreateHandler
    }

    fun createGroup(name: String, groupType: Int, avatar: String, localeInfo: LocaleInfoModel?) {
        val handler = getCreateHandler() ?: return
        handler.createGroup(name, groupType, avatar, localeInfo, object : CommonDisposeCallBack<CreateGroupModel>(this) {

            override fun onSuccess(data: BaseNetModel<CreateGroupModel>?) {
                data?.data?.group_info
            }

            override fun onFailed(errCode: Int, resp: BaseNetModel<*>?) {
                // Any code other than 40199 is dropped without feedback.
                when (errCode) {
                    40199 -> ToastUtils.show(resp?.message)
                    else -> {}
                }
            }

        })
    }
}
