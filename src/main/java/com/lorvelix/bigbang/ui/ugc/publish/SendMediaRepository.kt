/*
 * Uploads one selected image, GIF or video per call and reports through the given LiveData and an
 * app-wide event. Successful uploads are cached by local path in mPathUrlMap, so repeated paths
 * succeed without re-uploading, and PublishVideoFragment reads the same map to fill missing urls.
 * Failures go to PublishUGCManager instead of the LiveData.
 */
package com.lorvelix.bigbang.ui.ugc.publish

import android.os.Looper
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.common.upload.UpLoadManager
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.CreateImageFragmentViewModel
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.SendMediaResult
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.UploadProgress
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.UploadSucceed
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.log.CommonLogger
import com.lorvelix.network.box.oss.interfaces.UploadCallBack

class SendMediaRepository(var mSendMediaResult: MutableLiveData<SendMediaResult>?) {


    //根据图片地址，找url，如果有。不需要上传
    var mPathUrlMap = mutableMapOf<String, String>()


    /**
     * video sends videoPath with null quality, image sends path at 60, gif sends path with null
     * quality; any other type does nothing.
     */
    fun sendMedia(info: ImageInfo, position: Int) {


        when (info.type) {
            "video" -> {

                compressAndSendImage(
                    null,
                    info.videoPath,
                    position,
                    R.string.txt_toast_video_error
                )

            }
            "image" -> {

                compressAndSendImage(60, info.path, position, R.string.txt_toast_image_error)
            }
            "gif" -> {

                compressAndSendImage(null, info.path, position, R.string.txt_toast_image_error)


            }

        }
    }

    private fun compressAndSendImage(
        quality: Int?,
        path: String,
        position: Int, errorInfo: Int

    ) {
        // A path that checkRealGif accepts is sent with null quality even when an "image" item
        // asked for 60.
        if (CreateImageFragmentViewModel.checkRealGif(path)) {
            upload(null, path, position, errorInfo)

        } else {
            upload(quality, path, position, errorInfo)
        }
    }

    fun upload(quality: Int?, path: String, position: Int, errorInfo: Int) {

        // A cached path skips the upload and any progress posts, reporting success at once with
        // the stored url.
        if (mPathUrlMap.containsKey(path)) {

            CommonLogger.d(
                "图像版",
                "position" + position + "  不需要上传成功" + "path" + path + " \n" + "uploadUrl " + mPathUrlMap + ".get(path) "
            )
            uploadSuccess(path, position, mPathUrlMap.get(path))
            return
        }

        UpLoadManager.getInstance().uploadCreateImg(quality, position.toString(), path,
            object : UploadCallBack {
                override fun onProgressChanged(progress: Float) {
                    mSendMediaResult?.postValue(UploadProgress(path, progress))

                }

                override fun onSuccess(uploadUrl: String?) {
                    // An empty url only shows the toast: nothing is cached, no success is posted
                    // and PublishUGCManager is not told.
                    if (TextUtils.isEmpty(uploadUrl)) {
                        ToastUtils.show(errorInfo)
                    } else {
                        // Cached before reporting so later calls for this path and getResult find
                        // it.
                        mPathUrlMap.put(path, uploadUrl!!)
                        CommonLogger.d(
                            "图像版",
                            "position" + position + "  上传成功" + "path" + path + " \n" + "uploadUrl " + uploadUrl
                        )
                        CommonLogger.d("图像版", mPathUrlMap.toString())
                        uploadSuccess(path, position, uploadUrl)


                    }

                }

                override fun onFailed(errCode: Int, errMsg: String?) {
                    CommonLogger.d("是不是主线程" + (Looper.myLooper() == Looper.getMainLooper()).toString())
                    // Sets PublishUGCManager's state to 3 and calls its failure callback if one is
                    // set; nothing is posted to mSendMediaResult.
                    PublishUGCManager.getInstance().setUploadState(3)
                    PublishUGCManager.getInstance().getPublishFailed()?.invoke()
                }

            })


    }

    fun uploadSuccess(path: String, position: Int, uploadUrl: String?) {
        // postValue delivers on the main thread, and if several posts land before it runs,
        // observers see only the last one.
        mSendMediaResult?.postValue(UploadSucceed(path, position, uploadUrl))
        EventDispatcher.getInstance()
            .postEvent("EVENT_UPLOAD_SUCESS", UploadSucceed(path, position, uploadUrl))

    }
}
