/*
 * Single-object counterpart of the list sync function. It ignores the mapped value, upserts the
 * object supplied to the constructor in a blocking transaction, and returns true.
 */
package com.lorvelix.bigbang.base.database

import io.reactivex.functions.Function
import io.realm.RealmObject
import kotlin.jvm.internal.Ref

internal class AddOrUpdateSyncFunction(private val helper:RealmHelper,val beans:RealmObject?,val result:Ref.BooleanRef):Function<RealmObject,Boolean> {
    override fun apply(it: RealmObject): Boolean {
        helper.realm?.executeTransaction(AddOrUpdateSyncTransaction(this))

        return true
    }

}
