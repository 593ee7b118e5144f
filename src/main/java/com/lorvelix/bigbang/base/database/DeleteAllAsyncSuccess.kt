/*
 * Success handler for the asynchronous delete-all. After commit, it calls onSuccess on the
 * callback and logs a debug line.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.log.CommonLogger
import io.realm.Realm

/**
 * 异步删除成功
 */
internal class DeleteAllAsyncSuccess(private val runnable: DeleteAllAsyncRunnable): Realm.Transaction.OnSuccess {
    override fun onSuccess() {
        runnable.callBack?.onSuccess()
        CommonLogger.d("Realm_Log success")
    }
}
