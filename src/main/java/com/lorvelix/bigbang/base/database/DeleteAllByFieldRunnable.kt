/*
 * Deletes, synchronously, the rows of a class that match one field and value. It builds a query on
 * the helper's Realm, passes it to helper.equalTo, finds the matches, and then runs the delete
 * transaction.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack
import io.realm.RealmObject

/**
 * 带回调根据条件删除
 */
internal class DeleteAllByFieldRunnable(private val helper: RealmHelper, val clazz: Class<RealmObject>, val field:String, val value:Any?, val callBack: RealmResultCallBack?): Runnable{
    override fun run() {
        val query = helper.realm?.where(clazz)
        helper.equalTo(query,field,value)
        val result = query?.findAll()
        // A null realm means the query was never built, so the callback gets onError instead.
        helper.realm?.let {
            it.executeTransaction(DeleteAllByFieldTransaction(this,result))
        } ?: callBack?.onError()

    }

}
