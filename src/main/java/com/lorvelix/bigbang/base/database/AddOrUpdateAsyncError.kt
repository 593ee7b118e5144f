/*
 * Reports a failed asynchronous single-object upsert: it passes the failure to the runnable's
 * optional callback, then logs the throwable.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.log.CommonLogger
import io.realm.Realm

/**
 * 异步更新失败
 */
internal class AddOrUpdateAsyncError(private val runnable: AddOrUpdateAsyncRunnable): Realm.Transaction.OnError {
    override fun onError(error: Throwable) {
        runnable.callBack?.onError()
        CommonLogger.e("Realm_Log" , " error" , error)
    }
}
