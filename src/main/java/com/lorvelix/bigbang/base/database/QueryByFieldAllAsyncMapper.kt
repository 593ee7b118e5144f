/*
 * Copies the loaded, managed results out of the helper's Realm into a detached list. The consumer
 * can then use the objects without staying tied to that Realm.
 */
package com.lorvelix.bigbang.base.database

import io.reactivex.functions.Function
import io.realm.RealmObject
import io.realm.RealmResults

/**
 * 异步查询数据库，使用RX处理数据流，该节点是一个 Mapper ,使用 Function
 */
class QueryByFieldAllAsyncMapper(private val owner: QueryByFieldAllAsyncRunnable) : Function<RealmResults<out RealmObject>, List<RealmObject>?> {
    
    override fun apply(realmObjects: RealmResults<out RealmObject>): List<RealmObject>? {
        return owner.helper.realm?.copyFromRealm(realmObjects)
    }

}
