/*
 * Fetches album data with HTTP GET and passes each result to the view through
 * BasePresenter.bindData, keyed by one of the companion constants. Each method stands alone: it
 * builds parameters, sends one request and reshapes the response in its SimpleCallBack before
 * binding it. Some list responses carry an item list plus separate albums and accounts maps, so
 * the callbacks join the maps onto each item. The hot and guess lists may also post the category
 * list as an event. Failures of the hot and recommended lists bind the literal key "error".
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.model.UserInfoModel
import com.lorvelix.bigbang.ui.addinteraction.bean.AlbumInfoDetailModel
import com.lorvelix.bigbang.ui.model.AlbumHotTypeModel
import com.lorvelix.bigbang.ui.model.AlbumInfoModel
import com.lorvelix.bigbang.ui.model.AlbumListModel
import com.lorvelix.bigbang.ui.model.SimpleCommonModel
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper

class AlbumPresenter(activity: Activity) : BasePresenter(activity) {

    companion object {
        const val ALBUM_MY_LIST = "my_list"
        const val ALBUM_HOT_LIST = "hot_list"
        const val ALBUM_RECOMMEND_LIST = "recommend_list"
        const val ALBUM_GUESS_LIST = "guess_list"
        const val ALBUM_LIKE = "album_like"
        const val ALBUM_UN_LIKE = "album_un_like"
        const val ALBUM_IS_PUBLIC = "album_is_public"
        const val ALBUM_HOT_TYPE = "hot_type"
        const val ALBUM_HOT_TITLE = "hot_title"
        const val ALBUM_DELETE = "album_delete"
        const val ALBUM_INFO = "album_info"
    }
    /** 我的专辑列表  */
    fun getMyAlbumList() {
        // Needs no parameters. The result is a flat list in which header rows with title_type
        // -1000 are mixed in among album rows.
        HttpRequestManager.getInst().doGet("api/album/mylist", null, object : SimpleCallBack<AlbumListModel>(this) {
            override fun onRequestSuccess(data: AlbumListModel?, successMsg: String?) {
                if (data != null) {
                    val resultList = ArrayList<AlbumInfoModel>()
                    for (albumModel in data.list) {
                        // data.list holds per-user flags and data.albums holds the album details
                        // keyed by album_id. The safe cast yields null when an id has no matching
                        // entry, and run then skips that item.
                        val albumInfoModel = data.albums.get(albumModel.album_id) as? AlbumInfoModel
                        albumInfoModel?.run {
                            is_owner = albumModel.is_owner
                            is_use = albumModel.is_use
                            is_like = albumModel.is_like
                            // The owner's profile comes from the accounts map keyed by the album's
                            // uid.
                            user_info = data.accounts.get(uid) as UserInfoModel?
                            resultList.add(this)
                        }
                    }
                    if (resultList.size > 0) {
                        // The follow header goes in before the first album the user does not own.
                        // For example, [own, own, followed] gives index 2, which becomes [own,
                        // own, header, followed].
                        var resultIndex = resultList.indexOfFirst { it.is_owner == "0" }
                        if (resultIndex != -1) {
                            val followTitle = AlbumInfoModel()
                            followTitle.title_type = -1000
                            followTitle.name = mContext.getString(R.string.txt_follow_use)
                            resultList.add(resultIndex, followTitle)
                        }
                        // This runs after the follow insert, so the index stays correct. Inserting
                        // at 0 first would shift resultIndex by one. If every album is followed,
                        // index 0 now holds the follow header.
                        if (resultList[0].is_owner == "1") {
                            val createTitle = AlbumInfoModel()
                            createTitle.title_type = -1000
                            createTitle.name = mContext.getString(R.string.txt_my_create)
                            createTitle.is_owner = "1"
                            // Continuing the example, the list ends as [create header, own, own,
                            // follow header, followed].
                            resultList.add(0, createTitle)
                        }
                    }
                    // The cached count includes header rows. In the example three albums are
                    // stored as 5.
                    CommonCache.getInstance().saveIntCache("my_album_list", resultList.size)
                    // When data is null nothing is bound, and the cache is left unchanged.
                    bindData(ALBUM_MY_LIST, null, resultList as List<IBaseModel>)
                }
            }
        }, TypeTokenWrapper.getNetModelType(AlbumListModel::class.java))
    }

    /** 最热专辑中分类  */
    fun getAlbumHotType() {
        HttpRequestManager.getInst().doGet("api/album/hotype", null, object : SimpleCallBack<AlbumHotTypeModel>(this) {
            override fun onRequestSuccess(data: AlbumHotTypeModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                data?.run {
                    // Binds the category list with no extra processing, and nothing is bound when
                    // data is null.
                    this@AlbumPresenter.bindData(ALBUM_HOT_TYPE, null, list)
                }
            }
        }, TypeTokenWrapper.getNetModelType(AlbumHotTypeModel::class.java))
    }

    /** 最热专辑上面小标题 */
    fun getAlbumHotTitle(requestData: Map<String, Any>){
        HttpRequestManager.getInst().doGet("api/album/list", requestData, object : SimpleCallBack<AlbumListModel>(this) {
            override fun onRequestSuccess(data: AlbumListModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                // A null response or a null type_list binds an empty list, so the receiver always
                // gets a list.
                if (data?.type_list == null) {
                    bindData(ALBUM_HOT_TITLE, null, ArrayList())
                } else {
                    bindData(ALBUM_HOT_TITLE, null, data?.type_list)
                }
            }
        }, TypeTokenWrapper.getNetModelType(AlbumListModel::class.java))
    }

    /** 最热专辑列表  */
    fun getAlbumList(requestData: Map<String, Any>){
        HttpRequestManager.getInst().doGet("api/album/list", requestData, object : SimpleCallBack<AlbumListModel>(this) {
            override fun onRequestSuccess(data: AlbumListModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                if (data == null) return
                // The titles are posted only when the request's type_id equals the empty string. A
                // missing key makes get return null, which does not match.
                if ("" == requestData.get("type_id")) {
                    EventDispatcher.getInstance().postEvent("event_album_title", data.type_list)
                }
                val resultList = ArrayList<AlbumInfoModel>()
                for (albumModel in data.list) {
                    // Here each list item is already a full AlbumInfoModel, so only the owner's
                    // profile is joined from accounts.
                    albumModel.user_info = data.accounts[albumModel.uid] as UserInfoModel?
                    resultList.add(albumModel)
                }
                bindData(ALBUM_HOT_LIST, null, resultList as List<IBaseModel>);
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                // The key "error" is a literal, not a companion constant, and it is shared with
                // getRecommendAlbumList, so one receiver cannot tell which request failed.
                bindData("error", null, null)
            }
        }, TypeTokenWrapper.getNetModelType(AlbumListModel::class.java))
    }

    /** 推荐专辑列表  */
    fun getRecommendAlbumList() {
        HttpRequestManager.getInst().doGet("api/album/recommend", null, object : SimpleCallBack<AlbumListModel>(this) {
            override fun onRequestSuccess(data: AlbumListModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                if (data?.list == null) {
                    bindData(ALBUM_RECOMMEND_LIST, null, ArrayList())
                }
                // When list is null, the branch above has already bound an empty list and let does
                // not run, so exactly one bind happens in either case.
                data?.list?.let { bindData(ALBUM_RECOMMEND_LIST, null, it) }
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                bindData("error", null, null)
            }
        }, TypeTokenWrapper.getNetModelType(AlbumListModel::class.java))
    }

    /** 猜你喜欢专辑列表  */
    fun getAlbumGuessList(requestData: Map<String, Any>){
        HttpRequestManager.getInst().doGet("api/album/guess", requestData, object : SimpleCallBack<AlbumListModel>(this) {
            override fun onRequestSuccess(data: AlbumListModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                if (data == null) return
                // Unlike getAlbumList, this also needs a non-empty type_list before it posts the
                // event.
                if ((data.type_list?.size ?: 0) > 0 && "" == requestData["type_id"]) {
                    EventDispatcher.getInstance().postEvent("event_album_title", data.type_list)
                }
                val resultList = ArrayList<AlbumInfoModel>()
                for (albumModel in data.list) {
                    albumModel.user_info = data.accounts[albumModel.uid] as UserInfoModel?
                    albumModel.title_type = -1001
                    resultList.add(albumModel)
                }
                bindData(ALBUM_GUESS_LIST, null, resultList as List<IBaseModel>)
            }
        }, TypeTokenWrapper.getNetModelType(AlbumListModel::class.java))
    }

    //收藏专辑
    fun albumLike(albumId: String?) {
        // A null albumId is passed to the parameter builder as is.
        val requestData = HttpParamsBuilder().putParams("album_id", albumId).build()
        HttpRequestManager.getInst().doGet("api/album/like", requestData, object : SimpleCallBack<Any>(this) {
            override fun onRequestSuccess(data: Any?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                // The response body is ignored. Success binds only the ALBUM_LIKE key, with no
                // model and no list.
                bindData(ALBUM_LIKE, null, null)
            }
        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    //取消收藏专辑
    fun albumUnLike(albumId: String?) {
        val requestData = HttpParamsBuilder().putParams("album_id", albumId).build()
        HttpRequestManager.getInst().doGet("api/album/unlike", requestData, object : SimpleCallBack<Any>(this) {
            override fun onRequestSuccess(data: Any?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                // As with albumLike, only the key signals success, so the receiver must already
                // know which album it acted on.
                bindData(ALBUM_UN_LIKE, null, null)
            }
        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    //专辑设置为公开或私人
    fun albumPublic(albumId: String?, is_public: String) {
        // is_public is sent as the caller passes it, with no check here.
        val requestData = HttpParamsBuilder().putParams("album_id", albumId).putParams("is_public", is_public).build()
        HttpRequestManager.getInst().doGet("api/album/public", requestData, object : SimpleCallBack<Any>(this) {
            override fun onRequestSuccess(data: Any?, successMsg: String?) {
                bindData(ALBUM_IS_PUBLIC, null, null);
            }
        }, TypeTokenWrapper.getNetModelType(Any::class.java))

    }

    //获取专辑详情
    fun getAlbumInfo(albumId: String?) {
        val requestData = HttpParamsBuilder().putParams("album_id", albumId).build()
        HttpRequestManager.getInst().doGet("api/album/info", requestData, object : SimpleCallBack<AlbumInfoDetailModel>(this) {
            override fun onRequestSuccess(data: AlbumInfoDetailModel?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                data?.run {
                    // The detail is passed as the model argument instead of the list argument,
                    // unlike the list methods.
                    bindData(ALBUM_INFO, data, null)
                }
            }
        }, TypeTokenWrapper.getNetModelType(AlbumInfoDetailModel::class.java))
    }

    fun albumDelete(albumId: String?) {
        val requestData = HttpParamsBuilder().putParams("album_id", albumId).build()
        HttpRequestManager.getInst().doGet("api/album/delete", requestData, object : SimpleCallBack<Any>(this) {
            override fun onRequestSuccess(data: Any?, successMsg: String?) {
                // albumId is wrapped in SimpleCommonModel so the receiver can tell which album was
                // deleted.
                bindData(ALBUM_DELETE, SimpleCommonModel(albumId), null)
            }
        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }
}
