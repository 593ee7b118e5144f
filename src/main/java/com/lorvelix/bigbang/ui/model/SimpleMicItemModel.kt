/*
 * Tracks one mic slot: online, voice and mic flags, an index and an occupant uid, with each
 * constructor setting the index, the uid or both.
 */
package com.lorvelix.bigbang.ui.model

class SimpleMicItemModel {
    var mOnline = false
    var mVoiceOn = false
    var mMicStatus = true
    var mIndex: Int = 0
    var mUid: String? = null

    constructor(mIndex: Int) {
        this.mIndex = mIndex
    }

    constructor(uid: String) {
        mUid = uid
    }

    constructor(uid: String, index: Int) {
        mIndex = index
        mUid = uid
    }


    /**
     * Equality looks only at mUid, so index and flags are ignored, and two items whose uids are
     * both null compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SimpleMicItemModel
        if (!(mUid == other.mUid)) return false

        return true
    }

    override fun hashCode(): Int {
        // A null uid hashes to 0, which matches equals.
        return mUid.hashCode()
    }

}
