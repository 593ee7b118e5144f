/*
 * Holds a mutable NoticeItem list plus total_count, kept as a String rather than a number.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.google.gson.annotations.SerializedName

data class Notice(
    @SerializedName("list")
    var list: MutableList<NoticeItem> = mutableListOf(),
    @SerializedName("total_count")
    val totalCount: String = ""
) : IBaseModel
