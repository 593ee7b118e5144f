/*
 * Passes the placeholder from findFirstAsync only after its query has loaded. A loaded object can
 * still be invalid when nothing matched.
 */
package com.lorvelix.bigbang.base.database

import io.reactivex.functions.Predicate
import io.realm.RealmObject

/**
 * 异步查询数据库，使用RX处理数据流，该节点是一个 Predicate ,用来过滤不符合使用的数据
 */
class QueryByFieldFirstAsyncValidFilter : Predicate<RealmObject> {

    override fun test(realmObject: RealmObject): Boolean {
        return realmObject.isLoaded
    }

}
