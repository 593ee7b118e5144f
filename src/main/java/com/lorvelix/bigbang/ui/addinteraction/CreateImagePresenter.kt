/*
 * Sends the album and game requests for the image-creation screens. The companion functions are
 * static helpers: they build a parameter map and post it with a SimpleCallBack supplied by the
 * caller, parsing the response as GameInfoDetailModel or AlbumInfoDetailModel. The instance
 * methods post album add and update requests with their own callbacks and report the outcome
 * through bindData. They use the caller's tag on success and ERROR on failure, so the view tells
 * results apart by tag.
 */
package com.lorvelix.bigbang.ui.addinteraction

import android.app.Activity
import android.text.TextUtils

import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.ui.addinteraction.bean.AlbumInfoCreateModel
import com.lorvelix.bigbang.ui.addinteraction.bean.AlbumInfoDetailModel
import com.lorvelix.bigbang.ui.addinteraction.bean.GameInfoDetailModel
import com.lorvelix.bigbang.ui.model.interact.InteractInfo
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper

import org.json.JSONArray

class CreateImagePresenter(activity: Activity) : BasePresenter(activity) {

    companion object {
        const val TAG_SUBMIT_NAME = "TAG_SUBMIT_NAME"
        const val TAG_SUBMIT_NAME_UPDATE = "TAG_SUBMIT_NAME_UPDATE"

        const val ERROR = "error" //请求失败
        const val SUBMIT_NAME = "name"
        const val SUBMIT_THUMBNAIL = "thumbnail" //合集/游戏 缩略图
        const val SUBMIT_DETAIL = "detail"
        const val SUBMIT_GROUP_ID = "group_id"
        const val SUBMIT_ALBUM_ID = "album_id"
        const val SUBMIT_ALBUM_NAME = "album_name"
        const val SUBMIT_ALBUM_TYPE = "album_type"

        /**
         * 更新游戏信息
         */
        fun <T> upDateGame(interactInfo: InteractInfo, group_id: String, album_id: String?, game_id: String, callBack: SimpleCallBack<T>) {
            var paramsBlder = HttpParamsBuilder()
            // album_id is optional here; a null or empty value leaves the key out rather than
            // sending it blank.
            if (null != album_id && !"" .equals(album_id)) {
                paramsBlder.putParams(SUBMIT_ALBUM_ID, album_id)
            }
            // The photo list is serialised with the shared JSON parser and parsed back into a
            // JSONArray, so the params hold an array object instead of its text. The list must
            // serialise to a JSON array; if it yields something else, such as null, the JSONArray
            // constructor throws JSONException and no request is sent.
            var photo_list = HttpRequestManager.getInst().jsonParser.toJson(interactInfo.photo_list)
            var jsonArr = JSONArray(photo_list)
            paramsBlder.putParams("game_id", game_id)
                    .putParams(SUBMIT_GROUP_ID, group_id)
                    .putParams("photo_list", jsonArr)
            val params: MutableMap<String, Any> = paramsBlder.build()

            HttpRequestManager.getInst().doPost("api/game/update",
                    params, callBack, TypeTokenWrapper.getNetModelType(GameInfoDetailModel::class.java))
        }

        /**
         * 创建游戏
         */
        fun <T> addGame(interactInfo: InteractInfo, group_id: String, album_id:String ,callBack: SimpleCallBack<T>) {
            val paramsBlder = HttpParamsBuilder()
            // album_id cannot be null in this function, so only the empty check is needed before
            // adding it.
            if (!album_id.isEmpty()) {
                paramsBlder.putParams(SUBMIT_ALBUM_ID, album_id)
            }
            val photo_list = HttpRequestManager.getInst().jsonParser.toJson(interactInfo.photo_list)
            val jsonArr = JSONArray(photo_list)
            // Each optional field is added only when present, so empty creater_info, album_type or
            // album_name keys are never sent.
            if (null!=interactInfo.creater_info ){
                paramsBlder.putAsJson("creater_info", interactInfo.creater_info)
            }
            if (!TextUtils.isEmpty(interactInfo.album_type)){
                paramsBlder.putParams("album_type", interactInfo.album_type)
            }
            if (!TextUtils.isEmpty(interactInfo.album_name)){
                paramsBlder.putParams("album_name", interactInfo.album_name)
            }
            if ( !TextUtils.isEmpty(album_id) ){
                paramsBlder.putParams("album_id", album_id)
            }
            paramsBlder.putParams(SUBMIT_GROUP_ID, group_id)
                    .putParams("photo_list", jsonArr)
            val params: MutableMap<String, Any> = paramsBlder.build()
            HttpRequestManager.getInst().doPost("api/game/add",
                    params, callBack, TypeTokenWrapper.getNetModelType(GameInfoDetailModel::class.java))
        }

        /**
         * 查询合集信息
         */
        fun <T> getAlbumInfo(album_id: String, callBack: SimpleCallBack<T>) {
            val params: MutableMap<String, Any> = HttpParamsBuilder()
                    .putParams(SUBMIT_ALBUM_ID, album_id)
                    .build()

            HttpRequestManager.getInst().doPost("api/album/info",
                    params, callBack, TypeTokenWrapper.getNetModelType(AlbumInfoDetailModel::class.java))
        }
    }

    //新建相册
    fun createAlbum(data: Map<String, Any>, tag: String) {
        // On success, the parsed AlbumInfoCreateModel is passed on under the caller's tag. On
        // failure, the base handling runs first and then ERROR is bound with no data, so the view
        // sees a failed create and a failed update the same way.
        HttpRequestManager.getInst().doPost("api/album/add", data,
                object : SimpleCallBack<AlbumInfoCreateModel>(this) {
                    override fun onRequestSuccess(data: AlbumInfoCreateModel?, successMsg: String?) {
                        bindData(tag, data,null)
                    }

                    override fun onRequestFailed(errCode: Int, errMsg: String?) {
                        super.onRequestFailed(errCode, errMsg)
                        bindData(ERROR, null,null)
                    }
                }, TypeTokenWrapper.getNetModelType(AlbumInfoCreateModel::class.java))
    }

    //更新相册
    fun updateAlbum(data: Map<String, Any>, tag: String) {
        // The response is parsed as AlbumInfoCreateModel, but onRequestSuccess discards it and
        // only signals the tag.
        HttpRequestManager.getInst().doPost("api/album/update", data,
                object : SimpleCallBack<Any>(this) {
                    override fun onRequestSuccess(data: Any?, successMsg: String?) {
                        bindData(tag, null, null)
                    }

                    override fun onRequestFailed(errCode: Int, errMsg: String?) {
                        super.onRequestFailed(errCode, errMsg)
                        bindData(ERROR, null, null)
                    }
                }, TypeTokenWrapper.getNetModelType(AlbumInfoCreateModel::class.java))
    }

    object Type {
        const val REQUEST_CODE = 10
    }
}
