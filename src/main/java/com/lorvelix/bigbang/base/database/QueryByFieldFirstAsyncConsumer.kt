/*
 * Passes the first matching object to the callback on the main thread. It reports empty when
 * nothing arrived or when the loaded placeholder is invalid because no row matched.
 */
package com.lorvelix.bigbang.base.database

import io.reactivex.functions.Consumer
import io.realm.RealmObject

/**
 * 异步查询数据库，使用RX处理数据流，该节点是一个 Consumer ,使用 Consumer
 */
class QueryByFieldFirstAsyncConsumer(private val owner: QueryByFieldFirstAsyncRunnable) : Consumer<RealmObject?> {
    
    override fun accept(realmObject: RealmObject?) {
        if(null != realmObject && realmObject.isValid) {
            owner.callBack?.backObject(realmObject)
        } else {
            owner.callBack?.backEmpty()
        }
    }

}
