/*
 * Realm query callbacks for a list, one object or nothing; all are no-ops by default.
 */
package com.lorvelix.bigbang.base.database.callback

import io.realm.RealmObject

interface RealmQueryCallBack {
    fun backList(data: List<RealmObject>) {}
    fun backObject(data: RealmObject) {}
    fun backEmpty() {}
}
