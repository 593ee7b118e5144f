/*
 * After setManager's role update succeeds, posts event_set_group_manager with the dialog's mUid
 * and closes the dialog; once the view has detached, mDialog is null and no dismiss happens.
 */
package com.lorvelix.bigbang.ui.dialog

import com.lorvelix.bigbang.base.CommonDisposeCallBack
import com.lorvelix.bigbang.base.presenter.BaseLifecyclePresenter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.network.model.BaseNetModel

class SetManagerCallBack(val listener: SetManagerClickListener, presenter: BaseLifecyclePresenter?) : CommonDisposeCallBack<Any>(presenter) {
    override fun onSuccess(data: BaseNetModel<Any>) {
        EventDispatcher.getInstance().postEvent("event_set_group_manager", listener.dialog.mUid)
        listener.dialog.mDialog?.dismiss()
    }

}
