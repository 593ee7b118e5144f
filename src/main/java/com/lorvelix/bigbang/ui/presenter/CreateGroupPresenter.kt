/*
 * When its data loads, asks the server whether the user may create a group. On error 40199 it
 * shows a dialog built from the server's message and style. Address search and location requests
 * come from BasePoiSearchPresenter.
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity
import android.content.DialogInterface
import android.text.TextUtils
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.CommonDisposeCallBack
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.log.CommonLogger
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.network.model.BaseNetModel

/**
 * desc  : 创建页面初始化检查等等
 */

class CreateGroupPresenter(private val mActivity: Activity) : BasePoiSearchPresenter(mActivity) {

    private val TAG = "IMLogic#" + javaClass.simpleName

    override fun loadData() {
        checkCreateGroup()
    }

    private fun checkCreateGroup() {
        // A success is only logged.
        HttpRequestManager.getInst().doGet("api/check/addgroup", HttpParamsBuilder().build(), object : CommonDisposeCallBack<Any>(this) {
            override fun onSuccess(data: BaseNetModel<Any>?) {
                CommonLogger.i(TAG, "check create success")
            }

            override fun onFailed(errCode: Int, resp: BaseNetModel<*>?) {
                // Only 40199 opens a dialog, and this override ignores every other error code.
                if (errCode == 40199) { // 不满足创建条件
                    showTipDialog(resp?.message, resp?.style)
                }
            }
        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    /***
     * 通过Style确定弹框内容
     */
    private fun showTipDialog(tips: String?, style: Int?) {
        // Without a message no dialog is shown, whatever the style.
        if (TextUtils.isEmpty(tips)) {
            return
        }
        val builder = CommonFragmentDialog.Builder()
        builder.setContent(tips)

        // Style 100 gives one confirm button that closes the activity. Style 300 gives a "not yet"
        // button with no action and an authorize button that shows a toast. Any other style, or
        // null, shows the text with no buttons set here.
        when (style) {
            100 -> builder.setLeftButton(R.string.txt_confirm) { _, _ -> mActivity?.finish() }
            300 -> {
                builder.setLeftButton(R.string.txt_not_yet, null)
                builder.setRightButton(R.string.txt_authorize, DialogInterface.OnClickListener { _, _ -> ToastUtils.show(R.string.txt_authorize) })
            }
        }
        builder.build().show(mActivity)
    }
}
