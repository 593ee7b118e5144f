/*
 * Looks up the first object of one model class whose field equals a value, building the condition
 * through RealmHelper. It delivers either a detached copy or an empty signal to the callback on
 * the main thread. findFirstAsync returns a placeholder at once. The filter therefore waits for it
 * to load, and take(1) stops after that single result.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.RealmObject

/**
 * 查询某个 field 等于某个给定值的第一条数据，返回指定的对象，回调主线程
 */
class QueryByFieldFirstAsyncRunnable(val helper: RealmHelper,
                                     private val clazz: Class<out RealmObject>,
                                     private val fieldName: String,
                                     private val value: Any,
                                     val callBack: RealmQueryCallBack?) : Runnable{
    
    override fun run() {
        val where = helper.realm?.where(clazz)
        val query = helper.equalTo(where, fieldName, value)
        query?.findFirstAsync()
            ?.asFlowable()
            ?.filter(QueryByFieldFirstAsyncValidFilter())
            ?.take(1)
            ?.map(QueryByFieldFirstAsyncCopyMapper(this))
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(QueryByFieldFirstAsyncConsumer(this))

    }

}
