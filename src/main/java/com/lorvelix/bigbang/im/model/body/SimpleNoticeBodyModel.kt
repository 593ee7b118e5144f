/*
 * Holds a notice's type and its data; one data class serves both kinds, so is_public stays 0 for a
 * role change.
 */
package com.lorvelix.bigbang.im.model.body

import com.lorvelix.im.sdk.model.IMBaseModel

/**
 * Room notice ("notice"/group): type "change_role" with data {uid, role} or "change_setting" with
 * data {is_public}.
 */
class SimpleNoticeBodyModel : IMBaseModel {
    var type: String? = null
    var data: NoticeDataModel? = null

    class NoticeDataModel : IMBaseModel {
        var uid: String? = null
        var role: String? = null
        var is_public: Int = 0
    }
}
