/*
 * A write transaction that deletes the first record of bean, or does nothing when bean is null.
 */
package com.lorvelix.bigbang.base.database

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults

class DeleteFirstTransaction(
    private val bean: RealmResults<RealmObject>?
) : Realm.Transaction {

    override fun execute(realm: Realm) {
        bean?.deleteFirstFromRealm()
    }

}
