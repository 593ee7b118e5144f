/*
 * A stateless filter that passes only result sets whose asynchronous load has finished.
 */
package com.lorvelix.bigbang.base.database

import io.reactivex.functions.Predicate
import io.realm.RealmObject
import io.realm.RealmResults

object QueryAllByParamsPredicate : Predicate<RealmResults<out RealmObject>>{

    override fun test(t: RealmResults<out RealmObject>): Boolean {
        return t.isLoaded
    }

}
