/*
 * Holds the room id, the leaving user's uid and the room's online count.
 */
package com.lorvelix.bigbang.im.model.body

import com.lorvelix.im.sdk.model.IMBaseModel

/**
 * Push of a user leaving the room ("exit_group"/group).
 */
class ExitGroupBodyModel : IMBaseModel {
    var group_id: String? = null
    var uid: String? = null
    var online_count = 0
}
