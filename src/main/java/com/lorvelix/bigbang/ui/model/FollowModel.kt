/*
 * A Realm object keyed by accountId that holds a SimpleUserModel and a time; it is open so Realm
 * can subclass it.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.im.database.model.SimpleUserModel

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class FollowModel(
        @PrimaryKey var accountId: String? = null,
        var account: SimpleUserModel? = null,
        var time: Long = 0
): RealmObject() {
}
