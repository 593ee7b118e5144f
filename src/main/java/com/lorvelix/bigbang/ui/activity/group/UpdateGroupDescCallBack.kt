/*
 * Completion handler for the intro update started by EditGroupDescActivity: on success it posts
 * event_group_desc_update carrying the new text, then finishes the editing screen.
 */
package com.lorvelix.bigbang.ui.activity.group

import com.lorvelix.bigbang.base.CommonDisposeCallBack
import com.lorvelix.bigbang.base.presenter.BaseLifecyclePresenter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.network.model.BaseNetModel

class UpdateGroupDescCallBack(private val desc: String?, presenter: BaseLifecyclePresenter?, private val activity: EditGroupDescActivity)
    :CommonDisposeCallBack<Any>(presenter){

    override fun onSuccess(t: BaseNetModel<Any>?) {
        EventDispatcher.getInstance().postEvent("event_group_desc_update", desc)
        activity.finish()
    }
}
