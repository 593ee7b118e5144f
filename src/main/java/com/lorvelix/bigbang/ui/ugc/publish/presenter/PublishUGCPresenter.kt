/*
 * Sends a user-made story to the server and reports the outcome through bindData, under a string
 * key the view side matches on. add turns a UGCBean into request parameters and posts them to the
 * story-add endpoint; the reply is parsed as PublishUGCModel. A successful reply with a body is
 * forwarded with the endpoint path as its key, and a failure with ERROR.
 */
package com.lorvelix.bigbang.ui.ugc.publish.presenter

import android.app.Activity

import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.presenter.BaseLifecyclePresenter
import com.lorvelix.bigbang.ui.presenter.BasePoiSearchPresenter
import com.lorvelix.bigbang.ui.ugc.publish.bean.PublishUGCModel
import com.lorvelix.bigbang.ui.ugc.publish.bean.UGCBean
import com.lorvelix.bigbang.ui.ugc.publish.getDigest
import com.lorvelix.bigbang.ui.ugc.publish.getRes
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper

import org.json.JSONArray

class PublishUGCPresenter(activity: Activity):BasePoiSearchPresenter(activity) {

    companion object {
        /**
         * Key given to bindData on failure; success uses the endpoint path instead.
         */
        const val ERROR = "error"
    }

    fun add(ugcBean: UGCBean?) {
        // A null bean sends nothing and binds nothing, so the caller gets no callback.
        if (ugcBean != null) {
            // The resource list is written to JSON text with the client's parser and read back as
            // a JSONArray, so res goes in as an array value through putParams rather than through
            // putAsJson like send_to and digest.
            val jsonArray = JSONArray(HttpRequestManager.getInst().jsonParser.toJson(ugcBean.getRes()))
            HttpRequestManager.getInst().doPost("api/story/add", HttpParamsBuilder()
                    .putParams("story_type", ugcBean.story_type)
                    .putParams("tags", ugcBean.tags)
                    .putParams("poi", ugcBean.poi)
                    .putParams("geo_lng", ugcBean.geo_lng)
                    .putParams("geo_lat", ugcBean.geo_lat)
                    .putAsJson("send_to", ugcBean.sendTo)
                    .putParams("res", jsonArray)
                    .putAsJson("digest", ugcBean.getDigest())
                    .build(),
                    object : SimpleCallBack<PublishUGCModel>(this as BaseLifecyclePresenter) {
                        override fun onRequestSuccess(data: PublishUGCModel?, successMsg: String?) {
                            super.onRequestSuccess(data, successMsg)

                            // A success with a null body binds nothing, so the view is not told.
                            if(data != null) {
                                bindData("api/story/add", data, null)
                            }
                        }

                        override fun onRequestFailed(errCode: Int, errMsg: String?) {
                            super.onRequestFailed(errCode, errMsg)

                            // Binds ERROR with no data; the error code and message go only to the
                            // base callback.
                            bindData(ERROR, null, null)
                        }
                    }, TypeTokenWrapper.getNetModelType(PublishUGCModel::class.java))
        }
    }

    fun upLoad() {

    }


}
