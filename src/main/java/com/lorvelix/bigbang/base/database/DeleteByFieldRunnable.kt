/*
 * Deletes the first clazz record whose field equals the String value, using Realm's own equalTo.
 * It reports onSuccess from inside the transaction, or onError when nothing matches or
 * helper.realm is null.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack
import io.realm.Realm
import io.realm.RealmObject

class DeleteByFieldRunnable(
    private val helper: RealmHelper,
    private val clazz: Class<RealmObject>,
    private val field: String,
    private val value: String,
    private val callBack: RealmResultCallBack?
) : Runnable {

    override fun run() {
        helper.realm?.where(clazz)?.equalTo(field, value)?.findFirst()?.let {
            helper.realm?.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    it.deleteFromRealm()
                    // onSuccess runs inside execute, before Realm commits the write.
                    callBack?.onSuccess()
                }
            })
        } ?: callBack?.onError()
    }

}
