/*
 * Transaction body for the synchronous list function: it upserts the beans, logs, and sets the
 * shared result ref to true, all before Realm commits.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.log.CommonLogger
import io.realm.Realm

internal class AddOrUpdateListSyncTransaction(private val runnable:AddOrUpdateListSyncFunction): Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.copyToRealmOrUpdate(runnable.beans)
        CommonLogger.d("Realm_Log success")
        runnable.result.element = true
    }
}
