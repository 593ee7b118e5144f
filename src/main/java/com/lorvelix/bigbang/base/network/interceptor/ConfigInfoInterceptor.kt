/*
 * Watches responses for a resource-version header and reloads remote configuration when the value
 * changes. The last seen version is read from CommonCache at construction and kept in memory, so a
 * reload happens only when a response carries a different value. The configuration handler is
 * created lazily on the first reload.
 */
package com.lorvelix.bigbang.base.network.interceptor

import android.text.TextUtils
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.config.ConfigurationHandler
import com.lorvelix.log.CommonLogger
import com.lorvelix.network.interceptors.BaseInterceptor
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class ConfigInfoInterceptor : BaseInterceptor() {
    val TAG = "IMLogic#" + javaClass.simpleName
    var mConfigHandler: ConfigurationHandler? = null
    val KEY_CONFIG_VERSION = "configVersion"
    private var mLocalConfigVersion = CommonCache.getInstance().getStringCache(KEY_CONFIG_VERSION)

    private val configHandler: ConfigurationHandler?
        get() {
            if (mConfigHandler == null) {
                mConfigHandler = ConfigurationHandler()
            }
            return mConfigHandler
        }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = super.intercept(chain)
        val newVersion = original.header("X-App-Resver")
        // A missing header is ignored; with no cached version, any header value counts as new. The
        // version is saved before loading, so later responses carrying it do not start another
        // reload.
        if (newVersion != null && !TextUtils.equals(newVersion, mLocalConfigVersion)) {
            CommonCache.getInstance().saveStringCache(KEY_CONFIG_VERSION, newVersion)
            mLocalConfigVersion = newVersion
            loadConfig()
        }
        return original
    }


    private fun loadConfig() {
        CommonLogger.i(TAG, "loadConfig newVersion=" + mLocalConfigVersion)
        val handler = configHandler
        // The configuration keys are passed as one comma-separated string.
        handler?.loadConfiguration("content_hot_types_tags,reg_choose_tag_list,reg_choose_avatar_list,app_version,sys_room_setting")
    }
}
