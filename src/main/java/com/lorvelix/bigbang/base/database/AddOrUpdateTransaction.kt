/*
 * Transaction body that upserts one object passed in directly, with no callback or logging.
 */
package com.lorvelix.bigbang.base.database

import io.realm.Realm
import io.realm.RealmObject

internal class AddOrUpdateTransaction(private val bean:RealmObject): Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.copyToRealmOrUpdate(bean)
    }
}
