/*
 * Handles a successful asynchronous single-object upsert by notifying the optional callback and
 * then writing a debug log line.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.log.CommonLogger
import io.realm.Realm

/**
 * 异步更新成功
 */
internal class AddOrUpdateAsyncSuccess(private val runnable: AddOrUpdateAsyncRunnable): Realm.Transaction.OnSuccess {
    override fun onSuccess() {
        runnable.callBack?.onSuccess()
        CommonLogger.d("Realm_Log success")
    }
}
