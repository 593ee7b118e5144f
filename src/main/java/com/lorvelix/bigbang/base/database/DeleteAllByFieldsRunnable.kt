/*
 * Works like the single-field delete, except that each paramsMap entry is passed to helper.equalTo
 * before findAll runs.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack
import io.realm.RealmObject

/**
 * 带回调根据条件删除
 */
internal class DeleteAllByFieldsRunnable(private val helper: RealmHelper, val clazz: Class<RealmObject>, val paramsMap:Map<String,Any?>, val callBack: RealmResultCallBack?): Runnable{
    override fun run() {
        val query = helper.realm?.where(clazz)
        // An empty map adds no condition here, so findAll returns every row of the class and all
        // of them are deleted.
        paramsMap.forEach { map ->
            helper.equalTo(query,map.key,map.value)
        }
        val result = query?.findAll()
        // A null realm skips the transaction and reports onError to the callback.
        helper.realm?.let {
            it.executeTransaction(DeleteAllByFieldsTransaction(this,result))
        } ?: callBack?.onError()

    }

}
