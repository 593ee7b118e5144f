/*
 * Wraps the JSON "list" array of RelatedItem entries, defaulting to empty.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.google.gson.annotations.SerializedName

data class Related(@SerializedName("list") val list: List<RelatedItem> = listOf()) : IBaseModel
