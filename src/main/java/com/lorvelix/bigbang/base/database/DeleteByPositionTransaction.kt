/*
 * A write transaction that deletes the record at position in beans, or does nothing when beans is
 * null.
 */
package com.lorvelix.bigbang.base.database

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults

class DeleteByPositionTransaction(
    private val beans: RealmResults<RealmObject>?,
    private val position: Int
) : Realm.Transaction {

    override fun execute(realm: Realm) {
        beans?.deleteFromRealm(position)
    }

}
