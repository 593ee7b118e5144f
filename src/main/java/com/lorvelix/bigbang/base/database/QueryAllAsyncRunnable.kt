/*
 * Loads every clazz record asynchronously and reports a detached copy to callBack on the Android
 * main thread. The async results flow through a Flowable. The filter drops result sets that are
 * not yet loaded, firstOrError keeps the first loaded one, and copyFromRealm turns it into a plain
 * list before the thread switch. A null or empty list and any stream error all lead to backEmpty.
 */
package com.lorvelix.bigbang.base.database

import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Predicate
import io.realm.RealmObject
import io.realm.RealmResults

class QueryAllAsyncRunnable(
    private val helper: RealmHelper,
    private val clazz: Class<RealmObject>,
    private val callBack: RealmQueryCallBack?
) : Runnable {

    override fun run() {
        helper.realm
            ?.where(clazz)
            ?.findAllAsync()
            ?.asFlowable()
            ?.filter(object : Predicate<RealmResults<RealmObject>> {
                override fun test(t: RealmResults<RealmObject>): Boolean {
                    // A result set from findAllAsync can be emitted before its query finishes;
                    // without this check, firstOrError could take that unfinished set.
                    return t.isLoaded
                }
            })
            ?.firstOrError()
            ?.map { results -> helper.realm?.copyFromRealm(results) }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ list ->
                if (list == null || list.size == 0) {
                    callBack?.backEmpty()
                } else {
                    callBack?.backList(list)
                }
            }, { callBack?.backEmpty() })
    }

}
