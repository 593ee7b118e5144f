package com.lorvelix.bigbang.ui.listener

import com.lorvelix.bigbang.im.model.MsgExtraModel

/**
 * Browsable item: ids, name, two image URLs and extras; browseType is writable.
 */
interface IBrowseInfo {

    var browseType: Int

    fun getId(): String?

    fun getOwnerId(): String?

    fun getName(): String?

    fun getOriginUrl(): String?

    fun getNormalUrl(): String?

    fun getExtraInfo(): MsgExtraModel?

}

// Kotlin callers read these two as properties
val IBrowseInfo.normalUrl: String? get() = getNormalUrl()
val IBrowseInfo.extraInfo: MsgExtraModel? get() = getExtraInfo()
