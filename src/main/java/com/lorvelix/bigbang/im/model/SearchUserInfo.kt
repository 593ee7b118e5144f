/*
 * Realm record pairing a user's account model with a time value; uid is the primary key, so there
 * is one row per user id.
 */
package com.lorvelix.bigbang.im.model

import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SearchUserInfo() : RealmObject() {

    var accountInfo: SimpleUserModel? = null
    var time: Long? = 0
    @PrimaryKey
    var uid: String? = null

    /**
     * Convenience constructor that sets all three fields; Realm still needs the no-arg one.
     */
    constructor(accountInfo: SimpleUserModel, time: Long, uid: String) : this() {
        this.accountInfo = accountInfo
        this.time = time
        this.uid = uid
    }

}
