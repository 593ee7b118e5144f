/*
 * Message body carrying a group's state: creation time, sender, subject, speaker ids, photo list,
 * game ids and several integer settings.
 */
package com.lorvelix.bigbang.im.model.body

import com.lorvelix.bigbang.ui.model.interact.InteractPhoto
import com.lorvelix.im.sdk.model.IMBaseModel

import java.util.ArrayList

class GroupInfoBodyModel : IMBaseModel {
    var ctime_ts: Long? = null
    var from: String? = null
    var game_config_ids: ArrayList<Int>? = null
    var group_id: String? = null
    var is_public: Int? = null
    var live_mode: Int? = null
    var subject: String? = null
    var speakers: ArrayList<String>? = null
    var photo_list: ArrayList<InteractPhoto>? = null
    /**
     * Defaults to 0, as channel_status does, while the other fields start as null.
     */
    var photo_idx: Int? = 0
    var game_id: Int? = null
    var channel_status: Int? = 0
}
