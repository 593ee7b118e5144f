/*
 * Transaction body for the synchronous list runnable: it upserts the runnable's beans and logs a
 * debug line while the transaction is open.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.log.CommonLogger
import io.realm.Realm

internal class AddOrUpdateListTransaction(private val runnable:AddOrUpdateListRunnable): Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.copyToRealmOrUpdate(runnable.beans)
        CommonLogger.d("Realm_Log success")
    }
}
