/*
 * Transaction body for the single-field delete: it removes the prefetched matches, then calls
 * onSuccess while the transaction is still open.
 */
package com.lorvelix.bigbang.base.database

import io.realm.Realm
import io.realm.RealmResults

/**
 * 带回调根据给定条件删除更新
 */
internal class DeleteAllByFieldTransaction(private val runnable: DeleteAllByFieldRunnable,private val result:RealmResults<*>?): Realm.Transaction {
    override fun execute(realm: Realm) {
        result?.deleteAllFromRealm()
        runnable.callBack?.onSuccess()
    }
}
