/*
 * Handles the per-user audit_notice_user action, the counterpart of the group-level audit handler.
 * The body is parsed into a SingleAuditBodyModel with the shared parser and posted as
 * event_single_audit_notice, a separate event from the group audit notice, on the EventDispatcher
 * singleton.
 */
package com.lorvelix.bigbang.im.message.handler

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.SingleAuditBodyModel
import com.lorvelix.log.CommonLogger

class SingleAuditHandler(parser: IMessageParser) : BaseMessageHandler<SingleAuditBodyModel>(parser) {
    val TAG = "IMLogic#" + javaClass.simpleName

    override fun parseBody(bodyStr: String?): SingleAuditBodyModel {
        return mMessageParser.parseMessageBody(bodyStr, SingleAuditBodyModel::class.java)
    }

    override fun getAction(): String {
        return "audit_notice_user"
    }

    /**
     * Returns false after logging when either argument is null. Otherwise it posts the parsed
     * audit body and returns true.
     */
    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: SingleAuditBodyModel?): Boolean {
        if (rawMsg == null || bodyModel == null) {
            CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }

        notifyAuditNewNotice(bodyModel)

        return true
    }

    private fun notifyAuditNewNotice(bodyModel: SingleAuditBodyModel) {
        EventDispatcher.getInstance().postEvent("event_single_audit_notice", bodyModel)
    }
}
