/*
 * Deletes the first clazz record whose fieldName equals value, matched through helper.equalTo so
 * value may be of any type or null. callBack gets onSuccess from inside the write transaction. It
 * gets onError when nothing matches or there is no realm.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack
import io.realm.Realm
import io.realm.RealmObject

class DeleteByFieldObjectRunnable(
    private val helper: RealmHelper,
    private val clazz: Class<RealmObject>,
    private val fieldName: String,
    private val value: Any?,
    private val callBack: RealmResultCallBack?
) : Runnable {

    override fun run() {
        // A null from helper.equalTo skips findFirst and leads straight to onError.
        helper.equalTo(helper.realm?.where(clazz), fieldName, value)?.findFirst()?.let {
            helper.realm?.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    it.deleteFromRealm()
                    callBack?.onSuccess()
                }
            })
        } ?: callBack?.onError()
    }

}
