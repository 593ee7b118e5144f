/*
 * Wraps the single "user_record" object, falling back to a default UserRecord when missing.
 */
package com.lorvelix.bigbang.ui.ugc.browse.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.google.gson.annotations.SerializedName

data class Like(
    @SerializedName("user_record")
    val userRecord: UserRecord = UserRecord()
) : IBaseModel
