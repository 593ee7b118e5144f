/*
 * An Rx mapping step that ignores its Boolean input and queries every clazz record that matches
 * params through the helper. It hands those results, together with a follow-up runnable, to a
 * write transaction, and it always emits true.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack
import io.reactivex.functions.Function
import io.realm.RealmObject

class DeleteAllByParamsDisposeFunction(
    private val helper: RealmHelper,
    private val clazz: Class<RealmObject>,
    private val params: List<SearchParamItem>?,
    private val callBack: RealmResultCallBack?
) : Function<Boolean, Boolean> {

    override fun apply(it: Boolean): Boolean {
        val query = helper.realm?.where(clazz)
        helper.buildQueryByParams(query, params)
        val results = query?.findAll()
        // The elvis branch runs only when helper.realm is null, because otherwise the void
        // executeTransaction yields Unit; in that case callBack gets onError.
        helper.realm?.executeTransaction(DeleteAllByParamsTransaction(DeleteAllByParamsDisposeRunnable(helper, clazz, params, callBack), results))
                ?: callBack?.onError()
        return true
    }

}
