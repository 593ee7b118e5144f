/*
 * Background transaction that queries all rows of the runnable's class and deletes them. An empty
 * result deletes nothing.
 */
package com.lorvelix.bigbang.base.database

import io.realm.Realm

/**
 * 删除所有数据库事务
 */
internal class DeleteAllAsyncTransaction(private val runnable: DeleteAllAsyncRunnable):Realm.Transaction{
    override fun execute(realm: Realm) {
       val beans = realm.where(runnable.clazz)?.findAll()
        beans?.deleteAllFromRealm()
    }

}
