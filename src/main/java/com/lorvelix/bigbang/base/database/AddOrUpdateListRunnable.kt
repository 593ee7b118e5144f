/*
 * Upserts a list of objects on the helper's Realm synchronously, blocking the caller until
 * executeTransaction returns.
 */
package com.lorvelix.bigbang.base.database

import io.realm.RealmObject

internal class AddOrUpdateListRunnable(private val helper:RealmHelper,val beans:List<RealmObject>?):Runnable{
    override fun run() {
        helper.realm?.executeTransaction(AddOrUpdateListTransaction(this))
    }
}
