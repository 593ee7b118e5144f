/*
 * Deletes prefetched results inside a transaction and notifies the callback of a
 * DeleteAllByParamsDisposeRunnable. The runnable and its callback may each be null.
 */
package com.lorvelix.bigbang.base.database

import io.realm.Realm
import io.realm.RealmResults

/**
 * 带回调根据条件删除更新
 */
internal class DeleteAllByParamsTransaction(private val runnable:DeleteAllByParamsDisposeRunnable?, private val result: RealmResults<*>?): Realm.Transaction {
    override fun execute(realm: Realm?) {
        result?.deleteAllFromRealm()
        runnable?.callBack?.onSuccess()
    }
}
