/*
 * Runs the process-wide set-up once, in a fixed order: the context holder, the network layer with
 * its common config, Realm, LubanUtils, then one lifecycle handler for every activity, before the
 * cached login decides whether the IM manager starts.
 */
package com.lorvelix.bigbang

import com.lorvelix.base.BaseApplication
import com.lorvelix.bigbang.base.SimpleActivityLifecycleHandler
import com.lorvelix.bigbang.base.network.core.CommonNetConfig
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.common.LubanUtils
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.utils.ContextUtils
import io.realm.Realm

/**
 * The app's Application, named in the manifest: the set-up the code expects before the first
 * screen.
 */
class BigBangApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // Stored right after super.onCreate and before the calls below, so code they run can
        // already reach the context through ContextUtils.
        ContextUtils.sApplicationContext = this
        HttpRequestManager.getInst().initNetWorker(CommonNetConfig())
        // Realm must be initialised before any Realm instance is opened, such as by the database
        // helpers.
        Realm.init(this)
        LubanUtils.init(this)
        registerActivityLifecycleCallbacks(SimpleActivityLifecycleHandler())
        // With a cached account the IM service is bound at once and logs in.
        if (CommonCache.getInstance().loginInfo != null) {
            // Only the call matters here; the returned instance is not kept.
            SimpleIMManager.getInst()
        }
    }
}
