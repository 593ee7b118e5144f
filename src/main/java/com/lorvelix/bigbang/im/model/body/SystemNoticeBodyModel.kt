/*
 * System notice body: an integer type plus a data block that holds the sender's user id.
 */
package com.lorvelix.bigbang.im.model.body

import com.lorvelix.im.sdk.model.IMBaseModel

/**
 * 系统通知消息
 */

class SystemNoticeBodyModel : IMBaseModel {
    var type: Int? = null
    var data: NoticeDataModel? = null

    class NoticeDataModel : IMBaseModel {
        var from_uid: String? = null
    }
}
