/*
 * Success handler for the asynchronous list upsert. After commit, it notifies the optional
 * callback and then logs.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.log.CommonLogger
import io.realm.Realm

/**
 * 异步更新成功
 */
internal class AddOrUpdateListAsyncSuccess(private val runnable: AddOrUpdateListAsyncRunnable): Realm.Transaction.OnSuccess {
    override fun onSuccess() {
        runnable.callBack?.onSuccess()
        CommonLogger.d("Realm_Log success")
    }
}
