/*
 * An Rx mapping step that deletes the first clazz record that matches every pair in paramsMap. It
 * signals success by setting the shared result flag inside the transaction. It returns Unit after
 * a deletion, and null when there is no realm or no match; in those cases result is left
 * unchanged.
 */
package com.lorvelix.bigbang.base.database

import io.reactivex.functions.Function
import io.realm.Realm
import io.realm.RealmObject
import kotlin.jvm.internal.Ref

class DeleteByFieldsSyncFunction(
    private val helper: RealmHelper,
    private val clazz: Class<RealmObject>,
    private val paramsMap: Map<String, Any?>,
    private val result: Ref.BooleanRef
) : Function<Map<String, Any?>, Unit> {

    /**
     * The incoming map is never read; all filters come from paramsMap.
     */
    override fun apply(it: Map<String, Any?>): Unit? {
        val query = helper.realm?.where(clazz)
        for (entry in paramsMap.entries) {
            helper.equalTo(query, entry.key, entry.value)
        }
        return query
            ?.findFirst()
            ?.let {
                helper.realm?.executeTransaction(object : Realm.Transaction {
                    override fun execute(realm: Realm) {
                        it.deleteFromRealm()
                        // The flag changes inside execute, so a caller sees true only after
                        // executeTransaction has returned.
                        result.element = true
                    }
                })
            }
    }
}
