/*
 * Holds storage folder names, a flag that tells the request interceptor to rebuild its cached
 * headers, and the builder for those common headers.
 */
package com.lorvelix.bigbang.base.network.configuration

import androidx.collection.ArrayMap
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.ui.activity.login.extension.LoginUtils

object CommonConst {
    // 是否更新公共header缓存
    var UPDATE_HEADER = false

    const val PA_ROOT_DIRECTORY_PATH = "BigBang"
    const val CAPTURE_DIRECTORY_PATH = "capture"
    const val AUDIO_DIRECTORY_PATH = "audio"
    const val DOWNLOAD_DIRECTORY_PATH = "download"

    /**
     * Returns null while CommonCache has no device info; otherwise it combines that info with a
     * fixed app version and platform. Cached copies change only after UPDATE_HEADER is set.
     */
    fun getCommonPublicHeaders(): ArrayMap<String, String>? {
        CommonCache.getInstance().deviceInfo?.let {
            return ArrayMap<String, String>().apply {
                put("X-App-Uid", it.uid)
                put("X-App-Apptoken", it.serverToken)
                put("X-App-Imtoken", it.imToken)
                put("X-App-Deviceid", it.deviceID)
                put("X-App-Version", "1.0.24")
                put("X-App-Platform", "Android")
                put("X-App-Deviceinfo", LoginUtils.getDeviceInfo())
            }
        }
        return null;
    }
}
