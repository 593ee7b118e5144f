/*
 * Finds every object of one model class whose field equals a value of any type, building the
 * condition through RealmHelper. The async results go through the loaded filter, the copy mapper
 * and the consumer. The consumer runs on the main thread.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.RealmObject

/**
 * 查询某个 field 等于某个给定值的多个数据，返回List，回调主线程，使用RealmHelper
 */
class QueryByFieldAllAsyncHelperRunnable(val helper: RealmHelper,
                                         private val clazz: Class<out RealmObject>,
                                         private val fieldName: String,
                                         private val value: Any,
                                         val callBack: RealmQueryCallBack?) : Runnable{
    
    override fun run() {
        val where = helper.realm?.where(clazz)
        val query = helper.equalTo(where, fieldName, value)
        // There is no take(1), so each change Realm reports to these results emits again and can
        // reach the callback again.
        query?.findAllAsync()
            ?.asFlowable()
            ?.filter(QueryByFieldAllAsyncHelperLoadedFilter())
            ?.map(QueryByFieldAllAsyncHelperMapper(this))
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(QueryByFieldAllAsyncHelperConsumer(this))
    }

}
