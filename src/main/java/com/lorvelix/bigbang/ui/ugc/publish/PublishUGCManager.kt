/*
 * Publishes a user post in two stages: sendMedia(UGCBean) stores the bean and hands each selected
 * image to SendMediaRepository, and the listener registered in init counts "EVENT_UPLOAD_SUCESS"
 * events, writes each returned URL into the matching edit items and reports progress. When the
 * success count reaches the needed count, add() posts the bean to "api/story/add" and fires the
 * success or failure callback. One lazily created instance holds all counters, the bean and the
 * callbacks, so every publish shares them, and each sendMedia call resets them. uploadState is 1
 * while uploading, 0 after success and 3 after failure, and a value of 4 makes isCancel true,
 * which stops progress reports and the final post.
 */
package com.lorvelix.bigbang.ui.ugc.publish

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.common.view.xrichedito.EditItem
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.SendMediaResult
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.UploadSucceed
import com.lorvelix.bigbang.ui.ugc.publish.bean.PublishUGCModel
import com.lorvelix.bigbang.ui.ugc.publish.bean.UGCBean
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper

import org.json.JSONArray

class PublishUGCManager {

    companion object {
        /**
         * Created on first access, and Java callers reach the same object through getInstance().
         */
        @get:JvmName("instance")
        val instance by lazy { PublishUGCManager() }
        @JvmStatic fun getInstance() = instance
    }

    /**
     * Images expected for the current publish, and the divisor for progress.
     */
    private var mNeedUploadCount: Int = 0
    /**
     * Success events counted since the last sendMedia(list) reset.
     */
    private var mUploadSucceed: Int = 0
    private var mUGCBean: UGCBean? = null
    private var mProgresslistener: ((Float) -> Unit)? = null
    private var progress = 0f
    private var publishSucceed: (() -> Unit)? = null
    private var publishFailed: (() -> Unit)? = null
    private var uploadState = 0

    fun getMNeedUploadCount(): Int {
        return mNeedUploadCount
    }

    fun setMNeedUploadCount(mNeedUploadCount: Int) {
        this.mNeedUploadCount = mNeedUploadCount
    }

    fun getMUploadSucceed(): Int {
        return mUploadSucceed
    }

    fun setMUploadSucceed(mUploadSucceed: Int) {
        this.mUploadSucceed = mUploadSucceed
    }

    fun getMUGCBean(): UGCBean? {
        return mUGCBean
    }

    fun setMUGCBean(mUGCBean: UGCBean?) {
        this.mUGCBean = mUGCBean
    }

    fun getMProgresslistener(): ((Float) -> Unit)? {
        return mProgresslistener
    }

    fun setMProgresslistener(mProgresslistener: ((Float) -> Unit)?) {
        this.mProgresslistener = mProgresslistener
    }

    fun getPublishSucceed(): (() -> Unit)? {
        return publishSucceed
    }

    fun setPublishSucceed(publishSucceed: (() -> Unit)?) {
        this.publishSucceed = publishSucceed
    }

    fun getPublishFailed(): (() -> Unit)? {
        return publishFailed
    }

    fun setPublishFailed(publishFailed: (() -> Unit)?) {
        this.publishFailed = publishFailed
    }

    fun getUploadState(): Int {
        return uploadState
    }

    fun setUploadState(uploadState: Int) {
        this.uploadState = uploadState
    }

    /**
     * Passed into the SendMediaRepository below at construction.
     */
    var mSendMediaResult: MutableLiveData<SendMediaResult> = MutableLiveData()

    //发送媒体
    var mSendMediaRepository = SendMediaRepository(mSendMediaResult)

    init {
        // Registered once for the life of the singleton, so every UploadSucceed event on this key
        // counts toward whichever publish is current.
        EventDispatcher.getInstance().observerForever("EVENT_UPLOAD_SUCESS", object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                if (obj is UploadSucceed) {
                    mUploadSucceed++
                    progress = mUploadSucceed / mNeedUploadCount.toFloat()
                    // Gives the remote URL to every edit item whose content is this local path, so
                    // the posted bean carries URLs.
                    setUrlToPath(obj.path, obj.uploadUrl, mUGCBean?.editItemList)
                    showProgress()
                    // Only exact equality triggers the post, so any events past the count do not
                    // post again.
                    if (mUploadSucceed == mNeedUploadCount) {
                        uploadAllPic()
                    }
                }
            }

        })
    }

    private fun uploadAllPic() {
        // A cancelled publish never posts, even after all uploads finish.
        if (isCancel()) {
            return
        }
        add(mUGCBean)

    }

    private fun showProgress() {
        if (isCancel()) {
            return
        }
        mProgresslistener?.invoke(progress)
    }

    /**
     * getRes() is serialized with the network JSON parser and parsed back into a JSONArray, so
     * "res" goes out as an array and not as a quoted string.
     */
    fun add(ugcBean: UGCBean?) {
        if (ugcBean == null) {
            return
        }
        val res = HttpRequestManager.getInst().jsonParser.toJson(ugcBean.getRes())
        val array = JSONArray(res)
        HttpRequestManager.getInst()
                .doPost("api/story/add",
                        HttpParamsBuilder()
                                .putParams("story_type", ugcBean.story_type)
                                .putParams("tags", ugcBean.tags)
                                .putParams("poi", ugcBean.poi)
                                .putParams("geo_lng", ugcBean.geo_lng)
                                .putParams("geo_lat", ugcBean.geo_lat)
                                .putAsJson("send_to", ugcBean.sendTo)
                                .putParams("res", array)
                                .putAsJson("digest", ugcBean.getDigest()).build(),
                        object : SimpleCallBack<PublishUGCModel?>() {
                            override fun onRequestSuccess(data: PublishUGCModel?, successMsg: String?) {
                                super.onRequestSuccess(data, successMsg)
                                uploadState = 0
                                // A null model still resets the state but fires neither callback.
                                if (data != null) {
                                    publishSucceed?.invoke()
                                }
                            }

                            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                                super.onRequestFailed(errCode, errMsg)
                                uploadState = 3
                                publishFailed?.invoke()
                            }
                        },
                        TypeTokenWrapper.getNetModelType(PublishUGCModel::class.java)
                )
    }

    /**
     * If the bean or its image list is null, this returns with state 0 and no callback, while an
     * empty list still posts through sendMedia(list).
     */
    fun sendMedia(uGCBean: UGCBean?) {
        uploadState = 0
        this.mUGCBean = uGCBean
        if (mUGCBean?.getmSelectImages() == null) {
            return
        }
        sendMedia(this.mUGCBean?.getmSelectImages())
    }

    /**
     * @param info  图片信息
     * @param position 唯一标识
     */
    fun sendMedia(info: ImageInfo, position: Int) {
        // position is passed to the repository as the upload's identifier.
        mSendMediaRepository.sendMedia(info, position)
    }

    /**
     * Resets both counters before any upload starts, so events from this batch count from zero.
     */
    fun sendMedia(infos: MutableList<ImageInfo>?) {
        mNeedUploadCount = 0
        mUploadSucceed = 0
        uploadState = 1
        // With no images no success event will come, so the post happens at once.
        if (infos == null || infos.size == 0) {
            uploadAllPic()
            return
        }
        // Leaves mNeedUploadCount equal to infos.size.
        infos?.let {
            for (info in it) {
                mNeedUploadCount++
            }
        }
        // Positions start at 1, so three images get 1, 2 and 3.
        var index = 0
        infos?.let {
            for (info in it) {
                sendMedia(info, ++index)
            }
        }
    }


    /**
     * 指定的媒体本地路径，添加上传后的远程url
     */
    fun setUrlToPath(path: String?, url: String?, mData: List<EditItem>?) {
        // Does nothing on an empty path or URL or a null list, and updates every match, not only
        // the first.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(url) && mData != null) {
            for (editItem in mData) {
                if (path == editItem.content) {
                    editItem.url = url
                }
            }
        }
    }

}
