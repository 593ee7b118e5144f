/*
 * Fetches channel data with GET requests and passes each result to bindData, keyed by the endpoint
 * path. getCircleRecommend parses the response as LoginInfo and passes it as the second argument.
 * getMyCircleList passes union_list as the third argument, and only when the list has entries. A
 * failed request in either method shows its error message as a toast.
 */
package com.lorvelix.bigbang.ui.presenter

import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.ui.model.SearchUnionModel
import com.lorvelix.bigbang.ui.model.login.LoginInfo
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper

class CircleContentPresenter : BasePresenter() {

    // 获取频道推荐数据
    fun getCircleRecommend(id: String, start: Int, limit: Int) {

        // The id is sent as union_id, and start and limit are sent as given.
        HttpRequestManager.sInst.doGet("api/union/grouplist", HttpParamsBuilder()
                .putParams("union_id", id)
                .putParams("start", start)
                .putParams("limit", limit)
                .build(), object : SimpleCallBack<LoginInfo>(this) {
            override fun onRequestSuccess(data: LoginInfo?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                // The data is bound even when it is null.
                bindData("api/union/grouplist", data, null)
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)

                // A toast appears only when the server gives a message.
                errMsg?.apply { ToastUtils.show(this) }
            }
        }, TypeTokenWrapper.getNetModelType(LoginInfo::class.java))
    }

    //获取我加入的频道列表
    fun getMyCircleList(start: Int, limit: Int) {

        HttpRequestManager.sInst.doGet("api/union/mylist", HttpParamsBuilder()
                .putParams("start", start)
                .putParams("limit", limit)
                .build(), object : SimpleCallBack<SearchUnionModel>(this) {
            // This override does not call super. A null or empty union_list binds nothing.
            override fun onRequestSuccess(data: SearchUnionModel?, successMsg: String?) {

                data?.union_list?.let {
                    if (it.size > 0) {
                        bindData("api/union/mylist", null, it)
                    }
                }
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)

                errMsg?.apply { ToastUtils.show(this) }
            }
        }, TypeTokenWrapper.getNetModelType(SearchUnionModel::class.java))
    }
}
