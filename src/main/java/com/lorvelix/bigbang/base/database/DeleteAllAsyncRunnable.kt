/*
 * Starts an asynchronous deletion of every stored row of the given class. The success and error
 * handlers send the outcome to the runnable's optional callback.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack
import io.realm.RealmObject

/**
 * 带回调异步删除
 */
internal class DeleteAllAsyncRunnable(private val helper: RealmHelper, val clazz: Class<RealmObject>, val callBack: RealmResultCallBack?):Runnable{
    override fun run() {
        helper.realm?.executeTransactionAsync(DeleteAllAsyncTransaction(this),DeleteAllAsyncSuccess(this),DeleteAllAsyncError(this))

    }

}
