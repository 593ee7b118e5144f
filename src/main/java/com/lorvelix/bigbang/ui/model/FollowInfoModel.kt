/*
 * Holds a follow record keyed by uid. The overloaded constructors set progressively more fields
 * and leave the rest null.
 */
package com.lorvelix.bigbang.ui.model

class FollowInfoModel {
    var uid: String?= null
    var source_type: Int? = null
    var source: String? = null
    var ctime: String? = null

    constructor(uid: String?) {
        this.uid = uid
    }

    constructor(uid: String?, source_type: Int?) {
        this.uid = uid
        this.source_type = source_type
    }

    /**
     * Takes source before source_type, unlike the two-argument form, so argument order differs
     * between these overloads.
     */
    constructor(uid: String?, source: String?, source_type: Int?) {
        this.uid = uid
        this.source = source
        this.source_type = source_type
    }

    constructor(uid: String?, source: String?, source_type: Int?, ctime: String?) {
        this.uid = uid
        this.source = source
        this.source_type = source_type
        this.ctime = ctime
    }
}
