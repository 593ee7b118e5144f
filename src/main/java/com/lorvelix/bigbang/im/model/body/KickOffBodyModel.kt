/*
 * Message body naming a target user id, plus an online count.
 */
package com.lorvelix.bigbang.im.model.body

import com.lorvelix.im.sdk.model.IMBaseModel

class KickOffBodyModel(var to_uid: String?) : IMBaseModel {
    var online_count = 0
}
