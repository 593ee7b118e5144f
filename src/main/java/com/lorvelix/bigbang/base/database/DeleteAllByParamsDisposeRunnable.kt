/*
 * Runs one delete on the helper's Realm: it narrows a query on clazz with the search params, loads
 * all matches and deletes them inside a transaction that also receives this runnable; with no
 * Realm, only the callback's onError runs.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack
import io.realm.RealmObject

/**
 * 带回调根据查询条件删除
 */
internal class DeleteAllByParamsDisposeRunnable(private val helper: RealmHelper, val clazz: Class<RealmObject>, val params: List<SearchParamItem>?, val callBack: RealmResultCallBack?) : Runnable {
    override fun run() {
        val query = helper.realm?.where(clazz)
        helper.buildQueryByParams(query, params)
        val result = query?.findAll()
        helper.realm?.let {
            it.executeTransaction(DeleteAllByParamsTransaction(this, result))
        } ?: callBack?.onError()
    }
}
