/*
 * Transaction body that deletes the given prefetched results; null results make it do nothing.
 */
package com.lorvelix.bigbang.base.database

import io.realm.Realm
import io.realm.RealmResults

/**
 * 删除数据库事务
 */
internal class DeleteAllTransaction(private val beans:RealmResults<*>?): Realm.Transaction {
    override fun execute(realm: Realm) {
        beans?.deleteAllFromRealm()
    }
}
