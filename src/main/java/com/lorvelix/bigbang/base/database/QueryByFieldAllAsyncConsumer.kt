/*
 * Receives the detached list on the main thread and passes it to the callback. A null or empty
 * list is reported through backEmpty instead.
 */
package com.lorvelix.bigbang.base.database

import io.reactivex.functions.Consumer
import io.realm.RealmObject

/**
 * 异步查询数据库，使用RX处理数据流，该节点是一个 Consumer ,使用 Consumer
 */
class QueryByFieldAllAsyncConsumer(private val owner: QueryByFieldAllAsyncRunnable) : Consumer<List<RealmObject>?> {

    override fun accept(list: List<RealmObject>?) {
        if(null == list || 0 == list.size){
            owner.callBack?.backEmpty()
        } else {
            owner.callBack?.backList(list)
        }
    }

}
