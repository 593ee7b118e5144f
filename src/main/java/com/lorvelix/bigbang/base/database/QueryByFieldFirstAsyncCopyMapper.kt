/*
 * Replaces a found, managed object with a detached copy from the helper's Realm. An invalid
 * object, meaning no row matched, passes through unchanged, so the consumer reports empty.
 */
package com.lorvelix.bigbang.base.database

import io.reactivex.functions.Function
import io.realm.RealmObject

/**
 * 异步查询数据库，使用RX处理数据流，该节点是一个 Mapper ,使用 Function
 */
class QueryByFieldFirstAsyncCopyMapper(private val owner: QueryByFieldFirstAsyncRunnable) : Function<RealmObject, RealmObject?> {
    
    override fun apply(realmObject: RealmObject): RealmObject? {
        var newObject: RealmObject? = realmObject
        if(realmObject.isValid) {
            newObject = owner.helper.realm?.copyFromRealm(realmObject)
        }
        return newObject
    }

}
