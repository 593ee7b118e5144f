/*
 * Lets a result set through only once its asynchronous query has finished loading. Emissions from
 * findAllAsync that are not yet loaded never reach the mapper.
 */
package com.lorvelix.bigbang.base.database

import io.reactivex.functions.Predicate
import io.realm.RealmObject
import io.realm.RealmResults

/**
 * 异步查询数据库，使用RX处理数据流，该节点是一个 Predicate ,用来过滤不符合使用的数据
 */
class QueryByFieldAllAsyncLoadedFilter : Predicate<RealmResults<out RealmObject>> {

    override fun test(realmObjects: RealmResults<out RealmObject>): Boolean {
        return realmObjects.isLoaded
    }

}
