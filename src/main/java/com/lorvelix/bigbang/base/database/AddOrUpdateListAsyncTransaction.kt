/*
 * Background transaction body that upserts every object in the runnable's beans list within a
 * single commit.
 */
package com.lorvelix.bigbang.base.database

import io.realm.Realm

/**
 * 异步更新事务操作
 */
internal class AddOrUpdateListAsyncTransaction(private val runnable: AddOrUpdateListAsyncRunnable): Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.copyToRealmOrUpdate(runnable.beans)
    }
}
