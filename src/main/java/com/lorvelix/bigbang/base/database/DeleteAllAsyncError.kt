/*
 * Error handler for the asynchronous delete-all: it tells the runnable's optional callback that
 * the delete failed, then logs the throwable.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.log.CommonLogger
import io.realm.Realm

/**
 * 异步删除失败
 */
internal class DeleteAllAsyncError(private val runnable: DeleteAllAsyncRunnable): Realm.Transaction.OnError {
    override fun onError(error: Throwable) {
        runnable.callBack?.onError()
        CommonLogger.e("Realm_Log" , " error" , error)
    }
}
