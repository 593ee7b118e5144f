/*
 * Finds every object of one model class whose field equals a string, calling Realm's equalTo
 * directly. The results go through the loaded filter, the copy mapper and the consumer, and the
 * consumer runs on the main thread.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.RealmObject

/**
 * 查询某个 field 等于某个给定值的多个数据，返回List，回调主线程
 */
class QueryByFieldAllAsyncRunnable(val helper: RealmHelper,
                                   private val clazz: Class<out RealmObject>,
                                   private val fieldName: String,
                                   private val value: String,
                                   val callBack: RealmQueryCallBack?) : Runnable{
    
    override fun run() {
        // If helper.realm is null, nothing runs. Because there is no take(1), each later change
        // Realm reports emits again.
        helper.realm?.where(clazz)?.equalTo(fieldName, value)?.findAllAsync()
            ?.asFlowable()
            ?.filter(QueryByFieldAllAsyncLoadedFilter())
            ?.map(QueryByFieldAllAsyncMapper(this))
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(QueryByFieldAllAsyncConsumer(this))
    }

}
