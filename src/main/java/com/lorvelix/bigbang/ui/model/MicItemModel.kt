/*
 * Tracks one mic slot: its index, user id, mic, shield and speaker flags, and the view that shows
 * it.
 */
package com.lorvelix.bigbang.ui.model

import android.view.ViewGroup

class MicItemModel{
    var mIndex = 0
    var mUid: String?=null
    var mMicStatus = false
    var mIsShield = false
    var mSpeakerStatus = false
    var mItemView: ViewGroup?=null
    constructor(uid:String) {
        mUid = uid
    }
    constructor(index: Int) {
        mIndex = index
    }
    /**
     * Equality and hash depend only on mUid. Two items built from indexes alone both have a null
     * uid, so they compare equal even when their indexes differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MicItemModel

        if (mUid != other.mUid) return false

        return true
    }

    override fun hashCode(): Int {
        return mUid?.hashCode() ?: 0
    }


}
