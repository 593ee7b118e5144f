/*
 * Audit result body with the same fields as AuditNoticeBodyModel, plus an optional extra block
 * holding two user ids.
 */
package com.lorvelix.bigbang.im.model.body

import com.lorvelix.im.sdk.model.IMBaseModel

/**
 * 审核返回消息
 */
class SingleAuditBodyModel : IMBaseModel {
    var audit_status = 0
    var res_type: String? = null
    var res_id: String? = null
    var message: String? = null
    var ex: AuditExtraModel? = null

    class AuditExtraModel : IMBaseModel {
        var uid: String? = null
        var to_uid: String? = null
    }
}
