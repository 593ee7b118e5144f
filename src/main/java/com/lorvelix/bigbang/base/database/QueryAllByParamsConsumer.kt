/*
 * The final subscriber step of a parameterised query. It routes the copied list to the callback
 * held by step: backEmpty for null or empty, backList otherwise.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack
import io.reactivex.functions.Consumer
import io.realm.RealmObject

class QueryAllByParamsConsumer(
    private val step: QueryAllByParamsStep
) : Consumer<List<RealmObject>?> {

    override fun accept(list: List<RealmObject>?) {
        if (list == null || list.size == 0) {
            step.callBack?.backEmpty()
        } else {
            step.callBack?.backList(list)
        }
    }

}
