/*
 * Mirrors the configuration response, which has res_key and item_keys fields named like the
 * request parameters. res_info nests one typed section for each configuration item.
 */
package com.lorvelix.bigbang.common.config.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.common.appupdate.UpdateAppModel

import java.io.Serializable

class ConfigurationModel : IBaseModel, Serializable {

    var res_key: String? = null
    var item_keys: String? = null
    var res_info: ResInfoModel? = null

    /**
     * Every section is nullable and stays null when the response leaves it out, so callers must
     * check each one before use.
     */
    class ResInfoModel : IBaseModel, Serializable {
        var app_version: UpdateAppModel? = null
        var system_item_count_limit: EditCountConfigModel? = null
        var reg_choose_avatar_list: AvatarConfigModel? = null
        var sys_room_setting: RoomConfigModel? = null
        var content_hot_types_tags: HotTypeInfosModel? = null
    }
}
