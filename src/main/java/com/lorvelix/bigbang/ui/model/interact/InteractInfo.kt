/*
 * Describes an album of interaction photos with its creator, group and game ids, and is open for
 * subclassing. Because it goes through Java serialization, nested values must be serializable as
 * well.
 */
package com.lorvelix.bigbang.ui.model.interact

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.im.model.UserInfoModel
import com.lorvelix.im.sdk.model.IMBaseModel
import java.io.Serializable

open class InteractInfo: IBaseModel, IMBaseModel, Serializable{

    var album_id: String? = null
    var album_name: String? = null
    var album_type: String? = null
    var creater_info: UserInfoModel? = null
    var group_id: Long = 0
    var game_id: Long = 0
    var photo_list: List<InteractPhoto>? = null
}
