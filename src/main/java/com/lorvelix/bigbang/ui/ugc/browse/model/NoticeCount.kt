/*
 * Holds a notice total and the last notice id, both defaulting to zero.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.google.gson.annotations.SerializedName

data class NoticeCount(
        @SerializedName("last_notice_id")
        val lastNoticeId: Int = 0,
        @SerializedName("total_count")
        val totalCount: Int = 0
)
