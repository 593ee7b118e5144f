/*
 * Deletes the first clazz record that satisfies every field-to-value pair in paramsMap. callBack
 * gets onSuccess inside the transaction, or onError when nothing matches or there is no realm.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack
import io.realm.Realm
import io.realm.RealmObject

class DeleteByFieldsRunnable(
    private val helper: RealmHelper,
    private val clazz: Class<RealmObject>,
    private val paramsMap: Map<String, Any?>,
    private val callBack: RealmResultCallBack?
) : Runnable {

    override fun run() {
        val query = helper.realm?.where(clazz)
        // The value returned by equalTo is dropped, so conditions count only through changes made
        // to query itself. An empty map leaves the query unfiltered, which deletes the first clazz
        // record.
        for (entry in paramsMap.entries) {
            helper.equalTo(query, entry.key, entry.value)
        }
        query?.findFirst()?.let {
            helper.realm?.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    it.deleteFromRealm()
                    callBack?.onSuccess()
                }
            })
        } ?: callBack?.onError()
    }

}
