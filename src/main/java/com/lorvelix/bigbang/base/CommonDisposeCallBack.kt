/*
 * Base request callback that hands each request's disposable to an optional presenter and turns
 * failed responses into login events, toasts or dialogs. Failures go to handleError, which first
 * acts on the error code and picks a message, then presents it according to the response's style
 * field. Subclasses supply fallback text through getErrMsg and a host through getActivity.
 */
package com.lorvelix.bigbang.base

import android.app.Activity
import android.text.TextUtils
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.presenter.BaseLifecyclePresenter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.network.core.SimplifyRequestCallBack
import com.lorvelix.network.interfaces.DisposableCallBack
import com.lorvelix.network.model.BaseNetModel

abstract class CommonDisposeCallBack<T>(private val mPresenter: BaseLifecyclePresenter?) :
    SimplifyRequestCallBack<T>() {

    override fun onRequestStart(disposableCallBack: DisposableCallBack?) {
        super.onRequestStart(disposableCallBack)
        // With a null presenter this call is skipped and nothing is registered.
        mPresenter?.addDisposableCallBack(disposableCallBack)
    }

    override fun onFailed(errCode: Int, resp: BaseNetModel<*>?) {
        handleError(errCode, resp)
    }

    /**
     * Fallback text used whenever the code did not set a message; returns empty by default.
     */
    open fun getErrMsg(code: Int): String {
        return ""
    }

    /**
     * A null resp skips all handling, so no event is posted and nothing is shown. Example: code
     * 40303 with style 200 posts the login event, then shows getErrMsg(40303) in a success-icon
     * toast, because only 40199 takes its message from the response.
     */
    protected fun handleError(errCode: Int, resp: BaseNetModel<*>?) {
        resp?.apply {
            var msg: String? = null
            // 40199 carries its own message, the other codes send the user back to login
            when (errCode) {
                40199 -> {
                    msg = message
                }
                40303 -> {
                    goLogin()
                }
                40304 -> {
                    goLogin()
                }
                40397 -> {
                    goLogin()
                    ToastUtils.show(message)
                }
                40502 -> {
                    goLogin()
                }
            }
            if (TextUtils.isEmpty(msg)) {
                msg = getErrMsg(errCode)
            }
            // style selects how the error is presented
            when (style) {
                300 -> {
                    // Dialog styles return early when getActivity gives null, which is the
                    // default, so nothing is shown unless a subclass overrides it.
                    val activity = getActivity() ?: return
                    val builder = CommonFragmentDialog.Builder()
                    builder.setLeftButton(
                        R.string.txt_not_yet,
                        null
                    )
                    builder.setRightButton(R.string.txt_authorize) { dialog, which ->
                        ToastUtils.show(R.string.txt_authorize)
                    }
                    builder.build().show(activity)
                }
                100 -> {
                    val activity = getActivity() ?: return
                    val builder = CommonFragmentDialog.Builder()
                    // Outside taps do not dismiss this dialog, and a title is set only when the
                    // response carries one.
                    builder.setCancelOutSide(false)
                    val t = title
                    if (t != null) {
                        builder.setTitle(t)
                    }
                    builder.setContent(msg).setRightButton(
                        R.string.txt_ok,
                        null
                    )
                    builder.build().show(activity)
                }
                200 -> {
                    ToastUtils.show(msg, R.mipmap.ic_toast_success)
                }
                210, 211 -> {
                    ToastUtils.show(msg, R.mipmap.ic_toast_failed)
                }
                212 -> {
                    ToastUtils.show(msg)
                }
            }
        }
    }

    /**
     * Only posts an event; any navigation is left to its subscribers.
     */
    private fun goLogin() {
        EventDispatcher.getInstance()
            .postEvent("event_go_login", "finish")
    }


    open fun getActivity(): Activity ? = null
}
