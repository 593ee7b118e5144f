/*
 * RxJava mapping step that ignores its input list and upserts the beans given at construction in a
 * blocking transaction. It returns true once executeTransaction returns, and the transaction also
 * sets result to true.
 */
package com.lorvelix.bigbang.base.database

import io.reactivex.functions.Function
import io.realm.RealmObject
import kotlin.jvm.internal.Ref

internal class AddOrUpdateListSyncFunction(private val helper:RealmHelper, val beans: List<RealmObject>?,val result:Ref.BooleanRef):Function<List<RealmObject>,Boolean> {
    override fun apply(it: List<RealmObject>): Boolean {
        helper.realm?.executeTransaction(AddOrUpdateListSyncTransaction(this))

        return true
    }

}
