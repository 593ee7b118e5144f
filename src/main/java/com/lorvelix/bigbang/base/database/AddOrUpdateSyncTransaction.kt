/*
 * Upserts the single object held by the sync function, logs, and sets the shared BooleanRef to
 * true while the transaction is still open.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.log.CommonLogger
import io.realm.Realm

internal class AddOrUpdateSyncTransaction(private val runnable:AddOrUpdateSyncFunction): Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.copyToRealmOrUpdate(runnable.beans)
        CommonLogger.d("Realm_Log success")
        runnable.result.element = true
    }
}
