/*
 * On kickMember success, posts event_remove_group_member with mUid, shows a toast naming the user
 * and dismisses the account dialog. It reads mAccountInfo, which is set because the menu leading
 * here is reached through touch listeners attached after initDialog assigns it.
 */
package com.lorvelix.bigbang.ui.dialog

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.CommonDisposeCallBack
import com.lorvelix.bigbang.base.presenter.BaseLifecyclePresenter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.network.model.BaseNetModel

class RemoveOutCallBack(val listener: RemoveOutActionListener, presenter: BaseLifecyclePresenter?) : CommonDisposeCallBack<Any>(presenter) {
    override fun onSuccess(data: BaseNetModel<Any>) {
        EventDispatcher.getInstance().postEvent("event_remove_group_member", listener.dialog.mUid)
        ToastUtils.show(listener.dialog.mContext?.resources?.getString(R.string.format_become_guest_tip, listener.dialog.mAccountInfo.nickname), R.mipmap.ic_toast_success)
        listener.dialog.mDialog?.dismiss()
    }
}
