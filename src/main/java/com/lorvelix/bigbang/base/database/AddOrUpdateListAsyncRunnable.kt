/*
 * Starts an asynchronous batch upsert of a list of objects. The transaction reads beans from this
 * runnable, and the success and error handlers notify its callback.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack
import io.realm.RealmObject

/**
 * 带回调异步批量更新
 */
internal class AddOrUpdateListAsyncRunnable(private val helper: RealmHelper, val beans:List<RealmObject>?, val callBack: RealmResultCallBack?):Runnable{
    override fun run() {
        // When helper.realm is null, no transaction starts and the callback is never called.
        helper.realm?.executeTransactionAsync(AddOrUpdateListAsyncTransaction(this),AddOrUpdateListAsyncSuccess(this),AddOrUpdateListAsyncError(this))
    }
}
