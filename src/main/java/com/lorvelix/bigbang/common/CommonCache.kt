/*
 * Keeps one process-wide in-memory copy of device, login, account and configuration data on top of
 * BaseCache storage. Each getter fills its field from getCache on the first read that finds it
 * null. Each save method sets the field and writes through with saveCache, so later reads return
 * the saved object without another lookup. clearCache empties the storage and then the fields.
 */
package com.lorvelix.bigbang.common

import android.content.Context
import com.lorvelix.base.BaseCache
import com.lorvelix.bigbang.common.config.model.ConfigurationModel
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.model.login.DeviceInfo
import com.lorvelix.bigbang.ui.model.login.LoginInfo
import com.lorvelix.utils.ContextUtils

class CommonCache private constructor(context: Context, cacheFileName: String) : BaseCache(context, cacheFileName) {

    /**
     * If getCache yields null, the field stays null and the lookup repeats on every read. The
     * other three properties behave the same way.
     */
    var deviceInfo: DeviceInfo? = null
        get() {
            if (field == null) {
                field = getCache(DeviceInfo::class.java)
            }
            return field
        }

    var loginInfo: LoginInfo? = null
        get() {
            if (field == null) {
                field = getCache(LoginInfo::class.java)
            }
            return field
        }
    var accountInfo: AccountInfo? = null
        get() {
            if (field == null) {
                field = getCache(AccountInfo::class.java)
            }
            return field
        }
    var configModel: ConfigurationModel? = null
        get() {
            if (field == null) {
                field = getCache(ConfigurationModel::class.java)
            }
            return field
        }


    /**
     * A null argument is ignored, so neither the in-memory value nor the stored copy changes. The
     * other save methods follow the same rule.
     */
    fun saveDeviceInfo(deviceInfo: DeviceInfo?) {
        deviceInfo?.let {
            this.deviceInfo = it
            saveCache(it)
        }
    }

    fun saveLoginInfo(loginInfo: LoginInfo?) {
        loginInfo?.let {
            this.loginInfo = it
            saveCache(it)
        }
    }

    fun saveAccountInfo(accountInfo: AccountInfo?) {
        accountInfo?.let {
            this.accountInfo = it
            saveCache(it)
        }
    }

    fun saveConfigInfo(configModel: ConfigurationModel?) {
        configModel?.let {
            this.configModel = it
            saveCache(it)
        }
    }

    override fun clearCache() {
        super.clearCache()
        // The fields are nulled after super.clearCache so that the next read goes back to getCache
        // instead of returning the old object.
        deviceInfo = null
        loginInfo = null
        accountInfo = null
        configModel = null
    }

    private object SingletonHolder {
        val holder = CommonCache(ContextUtils.sApplicationContext, COMMON_CACHE)
    }

    companion object {
        const val COMMON_CACHE = "common_cache"

        @JvmStatic
        @get:JvmName("instance")
        val instance: CommonCache = SingletonHolder.holder
        @JvmStatic fun getInstance() = instance

    }
}
