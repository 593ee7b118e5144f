/*
 * Builds a Realm query for one model class from a list of SearchParamItem conditions. It can also
 * limit and sort that query. It then runs the query asynchronously. Each item adds one comparison
 * and then an optional joiner, in list order. The results pass through a filter, keep only the
 * first emission and are mapped. They are then handed to a consumer on the Android main thread.
 */
package com.lorvelix.bigbang.base.database

import android.text.TextUtils
import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.Sort

/**
 * 通过 where 和条件查询对象，返回List对象，带分页，排序参数
 */
class QueryAllByParamsRunnable(val helper: RealmHelper,
                               private val clazz: Class<out RealmObject>,
                               private val params: List<*>,
                               private val pageSize: Int,
                               private val sortField: String,
                               private val sortOrder: Sort,
                               val callBack: RealmQueryCallBack) : Runnable {

    override fun run() {
        // If helper.realm is null, every safe call below is skipped and no callback is made.
        val where = helper.realm?.where(clazz)
        var query: RealmQuery<out RealmObject>? = where
        for (i in 0 until params.size) {
            // An element that is not a SearchParamItem throws ClassCastException here, before the
            // query runs.
            val paramItem = params[i] as SearchParamItem //强制转换的对象必须是SearchParamItem类型
            val value: Any = paramItem.getValue()
            val filed = paramItem.getField()
            val operateType: Int = paramItem.getOperateType()
            // Codes 1 to 6 go through the helper's comparison methods. Code 8 applies like to the
            // value cast to String. Code 9 uses the item's value list and value type. Code 7 and
            // any other code add no condition.
            when (operateType) {
                1 -> {
                    helper.equalTo(query, filed, value)
                }
                2 -> {
                    helper.notEqualTo(query, filed, value)
                }
                3 -> {
                    helper.greaterThan(query, filed, value)
                }
                4 -> {
                    helper.lessThan(query, filed, value)
                }
                5 -> {
                    helper.greaterThanOrEqualTo(query, filed, value)
                }
                6 -> {
                    helper.lessThanOrEqualTo(query, filed, value)
                }
                8 -> {
                    query?.like(filed, value as String)
                }
                9 -> {
                    val values = paramItem.getValues()
                    val valueType = paramItem.getValueType()
                    helper.inQuery(query, filed, values, valueType)
                }
                else -> {
                }
            }

            // 1: or, 2: and
            val combineType = paramItem.getCombineType()
            // A joiner set on item i links its condition to the condition of item i+1.
            when (combineType) {
                2 -> {
                    query?.and()
                }
                1 -> {
                    query?.or()
                }
                else -> {
                }
            }
        }

        // A pageSize of 1 or less applies no limit; 20, for example, caps the results at 20 rows.
        if(pageSize > 1){
            query?.limit(pageSize.toLong())
        }
        var result = query?.findAllAsync()
        // An empty sortField keeps Realm's default order. Sorting yields a new result set, so
        // result is reassigned.
        if(!TextUtils.isEmpty(sortField)) {
            result = result?.sort(sortField, sortOrder)
        }
        val realmResult = result

        // take(1) ends the stream after the first emission that passes the filter, so later data
        // changes do not call back again.
        realmResult
                ?.asFlowable()
                ?.filter(QueryAllByParamsFilter)
                ?.take(1)
                ?.map(QueryAllByParamsMapper(this))
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(QueryAllByParamsConsumer(this))
    }

}
