/*
 * A mapping step that detaches loaded results from Realm by copying them through the step's
 * helper. It yields null when that helper has no realm.
 */
package com.lorvelix.bigbang.base.database

import io.reactivex.functions.Function
import io.realm.RealmObject
import io.realm.RealmResults

class QueryAllByParamsMapFunction(
    private val step: QueryAllByParamsStep
) : Function<RealmResults<out RealmObject>, List<RealmObject>?> {

    override fun apply(t: RealmResults<out RealmObject>): List<RealmObject>? {
        return step.helper.realm?.copyFromRealm(t)
    }

}
