/*
 * Error handler for the asynchronous list upsert: it calls onError on the runnable's optional
 * callback, then logs the throwable under the Realm_Log tag.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.log.CommonLogger
import io.realm.Realm

/**
 * 异步更新失败
 */
internal class AddOrUpdateListAsyncError(private val runnable: AddOrUpdateListAsyncRunnable): Realm.Transaction.OnError {
    override fun onError(error: Throwable) {
        runnable.callBack?.onError()
        CommonLogger.e("Realm_Log" , " error" , error)
    }
}
