/*
 * Starts an asynchronous upsert of one object on the helper's Realm. The transaction and both
 * result handlers read this runnable's bean and callback.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack
import io.realm.RealmObject

/**
 * 带回调异步更新
 */
internal class AddOrUpdateAsyncRunnable(private val helper: RealmHelper, val bean:RealmObject?, val callBack: RealmResultCallBack?):Runnable{
    override fun run() {
        // If helper.realm is null, no transaction starts and the callback is never called.
        helper.realm?.executeTransactionAsync(AddOrUpdateAsyncTransaction(this),AddOrUpdateAsyncSuccess(this),AddOrUpdateAsyncError(this))
    }
}
