/*
 * Requests the global configuration resource over HTTP and stores a successful result in
 * CommonCache. loadConfiguration sends a GET to the resource download path with the fixed res_key
 * and the caller's item keys. The callback receives the response parsed as ConfigurationModel
 * through the type token. The failure, start and end handlers are empty, so nothing happens on
 * those events.
 */
package com.lorvelix.bigbang.common.config

import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.config.model.ConfigurationModel
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.network.interfaces.DisposableCallBack
import com.lorvelix.network.interfaces.RequestCallBack

class ConfigurationHandler {
    /**
     * keys goes unchanged into the item_keys parameter, next to the fixed res_key value.
     */
    fun loadConfiguration(keys: String) {
        HttpRequestManager.getInst().doGet("api/res/download",
                HttpParamsBuilder().putParams("res_key", "s_global_config").putParams("item_keys", keys).build(),
                object : RequestCallBack<ConfigurationModel> {
                    override fun onFailed(errCode: Int, errMsg: String?) {
                    }

                    override fun onSuccess(data: ConfigurationModel?, successMsg: String?) {
                        // data may be null and is passed to saveConfigInfo as it is.
                        CommonCache.getInstance().saveConfigInfo(data)
                    }

                    override fun onRequestStart(disposableCallBack: DisposableCallBack?) {

                    }

                    override fun onRequestEnd() {
                    }

                }
                , TypeTokenWrapper.getNetModelType(ConfigurationModel::class.java))
    }
}
