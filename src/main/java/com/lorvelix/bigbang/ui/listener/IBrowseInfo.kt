/*
 * Describes a browsable item by type, ids, name, urls and message extra info. Extension properties
 * map browseType, normalUrl and extraInfo onto the getters and the setter.
 */
package com.lorvelix.bigbang.ui.listener

import com.lorvelix.bigbang.im.model.MsgExtraModel

interface IBrowseInfo {

    fun getBrowseType(): Int

    fun setBrowseType(type: Int)

    fun getId(): String?

    fun getOwnerId(): String?

    fun getName(): String?

    fun getOriginUrl(): String?

    fun getNormalUrl(): String

    fun getExtraInfo(): MsgExtraModel?

}

// Kotlin callers use these as properties
var IBrowseInfo.browseType: Int
    get() = getBrowseType()
    set(value) = setBrowseType(value)
val IBrowseInfo.normalUrl: String get() = getNormalUrl()
val IBrowseInfo.extraInfo: MsgExtraModel? get() = getExtraInfo()
