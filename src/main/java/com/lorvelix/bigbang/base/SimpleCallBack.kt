/*
 * Callback that unwraps the response into data and message and offers empty success and failure
 * hooks.
 */
package com.lorvelix.bigbang.base

import com.lorvelix.bigbang.base.presenter.BaseLifecyclePresenter
import com.lorvelix.network.model.BaseNetModel

open class SimpleCallBack<T>(
    presenter: BaseLifecyclePresenter? = null
) : CommonDisposeCallBack<T>(presenter) {
    override fun onSuccess(data: BaseNetModel<T>?) {
        onRequestSuccess(data?.data, data?.message)
    }

    override fun onFailed(errCode: Int, resp: BaseNetModel<*>?) {
        // Shared error handling runs before the failure hook, so login events and toasts happen
        // even if a subclass overrides nothing.
        super.onFailed(errCode, resp)
        onRequestFailed(errCode, resp?.message)
    }

    open fun onRequestSuccess(data: T?, successMsg: String?) {
    }

    open fun onRequestFailed(errCode: Int, errMsg: String?) {
    }
}
