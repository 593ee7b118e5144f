/*
 * Persists a GroupInfoModel in Realm under groupId. The empty primary constructor serves Realm,
 * and the secondary constructor fills both fields.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.im.model.GroupInfoModel

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class GroupDiscoverModel(): RealmObject() {
    @PrimaryKey var groupId: String? = null
    var groupInfoModel: GroupInfoModel? = null

    constructor(groupId: String?, groupInfoModel: GroupInfoModel) : this() {
        this.groupId = groupId
        this.groupInfoModel = groupInfoModel
    }
}
