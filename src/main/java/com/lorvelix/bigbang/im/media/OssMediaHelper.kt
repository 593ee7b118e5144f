/*
 * Builds image and video URLs by appending OSS x-oss-process parameters, loads them into
 * ImageViews with Glide, and packs or unpacks video message content as JSON. Only addresses that
 * CommonUtil.isNetUrl accepts get parameters; any other string is returned unchanged. Video
 * messages carry a JSON object with videoPath and coverPath keys, which generateVideoMsgContent
 * writes and the two local-path getters read. getPlayUrl chooses between a raw http address and
 * that JSON.
 */
package com.lorvelix.bigbang.im.media

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lorvelix.bigbang.common.imageselector.model.ImageInfo
import com.lorvelix.bigbang.third.image.helper.ImageUtil
import com.lorvelix.bigbang.utils.CommonUtil
import org.json.JSONObject

class OssMediaHelper {

    companion object {

        /**
         * 加载视频缩略图
         * @param videoUrl      网络或者本地视频地址
         * @param section       加载某个点的关键帧
         * @param desireWidth   希望返回的大小 宽度
         * @param desireHeight  希望返回的大小 高度
         * @param containerView 容器
         */
        fun loadVideoCover(context: Context, videoUrl: String, section: Long, desireWidth: Int?, desireHeight: Int?, containerView: ImageView) {
            val videoCoverUrl = getVideoCoverUrl(videoUrl, section, desireWidth, desireHeight)
            Glide.with(context).load(videoCoverUrl).into(containerView)
        }

        /**
         * 生成视频消息内容，json字符串形式
         * @param info 视频信息，包括地址和视频最后一帧
         */
        fun generateVideoMsgContent(info: ImageInfo): String {
            val json = JSONObject()
            json.put("videoPath", info.videoPath)
            json.put("coverPath", info.path)
            return json.toString()
        }

        /**
         * 获取视频缩略图本地地址
         * @param rawContent 视频消息内容
         */
        fun getCoverImageLocal(rawContent: String): String {
            // optString returns an empty string when the key is absent, and input that is not JSON
            // makes the constructor throw JSONException.
            val videoJson = JSONObject(rawContent)
            return videoJson.optString("coverPath")
        }

        /**
         * 获取视频本地地址
         * @param rawContent 视频消息内容
         */
        fun getVideoPathLocal(rawContent: String): String {
            val videoJson = JSONObject(rawContent)
            return videoJson.optString("videoPath")
        }

        /**
         * 返回可以播放的视频地址
         * @param rawUrl 视频消息内容
         */
        fun getPlayUrl(rawUrl: String): String {
            // Any text starting with http in any letter case, https included, is played as is;
            // anything else is parsed as the video message JSON.
            if (rawUrl.toLowerCase().startsWith("http")) {
                return rawUrl
            }
            return getVideoPathLocal(rawUrl)
        }

        //缩略图尺寸
        fun loadThumbnail(srcUrl: String, desireWidth: Int, desireHeight: Int, containerView: ImageView) {
            // When ImageUtil.canUseReadModeByHeight accepts the size, the height becomes
            // desireWidth times RadioCanUseReadModeByHeight instead of desireHeight.
            val dh = if (ImageUtil.canUseReadModeByHeight(desireWidth, desireHeight)) ImageUtil.RadioCanUseReadModeByHeight * desireWidth else desireHeight
            Glide.with(containerView.context).load(getThumbnailUrl(srcUrl, desireWidth, dh)).into(containerView)
        }

        /**
         * 获取缩略图
         *
         * @param srcUrl        图片原地址
         * @param desireWidth   需求的宽度
         * @param desireHeight  按需需求高度
         */
        fun getThumbnailUrl(srcUrl: String, desireWidth: Int, desireHeight: Int?): String {
            if (!CommonUtil.isNetUrl(srcUrl)) {
                return srcUrl
            }
            // The parameters are appended with a bare "?", so srcUrl is expected to have no query
            // string. For example, width 200 and height 300 give
            // srcUrl?x-oss-process=image/resize,m_lfit,w_200,h_300, and a null height leaves out
            // the h_ part.
            val ossParams = StringBuilder(srcUrl)
            ossParams.append("?x-oss-process=image/resize,m_lfit")
            ossParams.append(",w_").append(desireWidth)
            desireHeight?.let {
                ossParams.append(",h_").append(it)
            }
            return ossParams.toString()
        }

        /**
         * 获取按百分比缩放的缩略图
         *
         * @param srcUrl        图片原地址
         * @param percent       百分比
         */
        fun getThumbnailUrlAndBlur(srcUrl: String, percent: Int): String {
            if (!CommonUtil.isNetUrl(srcUrl)) {
                return srcUrl
            }
            // For example, percent 50 gives srcUrl?x-oss-process=image/resize,p_50.
            val ossParams = StringBuilder(srcUrl).append("?x-oss-process=image/resize")
                    .append(",p_").append(percent)
            return ossParams.toString()
        }

        fun getVideoCoverUrl(videoUrl: String, section: Long, desireWidth: Int?, desireHeight: Int?): String {
            if (!CommonUtil.isNetUrl(videoUrl)) {
                return videoUrl
            }
            val ossParams = StringBuilder(videoUrl).append("?x-oss-process=video/snapshot")
                    .append(",t_").append(section)
                    .append(",f_jpg")
            // A width or height that is null, zero or negative is left out. For example, section
            // 1000, width null and height 200 give
            // videoUrl?x-oss-process=video/snapshot,t_1000,f_jpg,h_200,m_fast,ar_auto.
            if (desireWidth != null && desireWidth > 0) {
                ossParams.append(",w_").append(desireWidth)
            }
            if (desireHeight != null && desireHeight > 0) {
                ossParams.append(",h_").append(desireHeight)
            }
            ossParams.append(",m_fast")
            ossParams.append(",ar_auto")
            return ossParams.toString()
        }

    }

}
