/*
 * Runs on Realm's background thread and upserts the runnable's bean. It inserts the bean or
 * overwrites the row with the same primary key.
 */
package com.lorvelix.bigbang.base.database

import io.realm.Realm

/**
 * 异步更新事务操作
 */
internal class AddOrUpdateAsyncTransaction(private val runnable: AddOrUpdateAsyncRunnable): Realm.Transaction {

    override fun execute(realm: Realm) {
        realm.copyToRealmOrUpdate(runnable.bean)
    }
}
