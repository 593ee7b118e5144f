/*
 * Message body for an audit notice: a status code, a resource type and id, and text.
 */
package com.lorvelix.bigbang.im.model.body

import com.lorvelix.im.sdk.model.IMBaseModel

/**
 * 审核类消息
 */
class AuditNoticeBodyModel : IMBaseModel {
    var audit_status = 0
    var res_type: String? = null
    var res_id: String? = null
    var message: String? = null
}
