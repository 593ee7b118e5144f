/*
 * Holds publish-screen state: single-fire events for content changes and the soft keyboard, upload
 * counters, and helpers that forward images to SendMediaRepository, write remote URLs into edit
 * items and remove images from a selection list.
 */
package com.lorvelix.bigbang.ui.ugc.publish

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorvelix.bigbang.common.SingleLiveEvent
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.common.view.xrichedito.EditItem
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.SendMediaResult

class PublishUGCViewModel : ViewModel() {
    //添加东西改变事件
    var mContentChangListener: SingleLiveEvent<Int> = SingleLiveEvent<Int>()

    var mOnSoftKeyboardListener: SingleLiveEvent<Int> = SingleLiveEvent<Int>()

    /**
     * Increased once for each image passed to sendMedia(info, position).
     */
    var mNeedUploadCount: Int = 0
    /**
     * Only ever reset to zero in this class, never increased.
     */
    var mUploadSucceed: Int = 0

    var mSendMediaResult: MutableLiveData<SendMediaResult> = MutableLiveData<SendMediaResult>()

    //发送媒体
    var mSendMediaRepository: SendMediaRepository = SendMediaRepository(mSendMediaResult)

    /**
     * @param info  图片信息
     */
    fun sendMedia(info: ImageInfo, position: Int) {
        mNeedUploadCount++
        mSendMediaRepository.sendMedia(info, position)
    }

    /**
     * Every image is sent with position 0, unlike the manager, which numbers from 1.
     */
    fun sendMedia(infos: MutableList<ImageInfo>?) {
        mNeedUploadCount = 0
        mUploadSucceed = 0
        infos?.let {
            for (info in it) {
                sendMedia(info, 0)
            }
        }
    }

    /**
     * 指定的媒体本地路径，添加上传后的远程url
     */
    fun setUrlToPath(path: String?, url: String?, mData: List<EditItem>?) {
        // Sets the URL on every item whose content equals the path, and does nothing on an empty
        // path or URL or a null list.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(url) && mData != null) {
            for (editItem in mData) {
                if (path == editItem.content) {
                    editItem.url = url
                }
            }
        }
    }

    /**
     * 删除列表中的值
     */
    fun delMedia(path: String?, selectImages: MutableList<ImageInfo>?) {
        // An empty path removes nothing.
        if (TextUtils.isEmpty(path)) return
        if (selectImages != null) {
            val size = selectImages.size
            // remove counts deletions so far, and subtracting it keeps the index on the shrunken
            // list: deleting A from [A, B, A] removes index 0 at i=0, reads B at index 0 for i=1,
            // then removes A at index 1 for i=2.
            var remove = 0
            for (i in 0 until size) {
                val info = selectImages.get(i - remove)
                if (path == info.path) {
                    selectImages.removeAt(i - remove)
                    remove++
                } else if (path == info.videoPath) {
                    selectImages.removeAt(i - remove)
                    remove++
                }
            }
        }
    }

}
