/*
 * Realm record pairing a group's info model with a time value; gid is the primary key, so each
 * group id appears in at most one row.
 */
package com.lorvelix.bigbang.im.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SearchGroupInfo() : RealmObject() {

    @PrimaryKey
    var gid: String? = null
    var groupInfoModel: GroupInfoModel? = null
    var time: Long? = 0

    constructor(groupInfoModel: GroupInfoModel, time: Long, gid: String) : this() {
        this.groupInfoModel = groupInfoModel
        this.time = time
        this.gid = gid
    }

}
