/*
 * Turns an incoming body string into an AuditNoticeBodyModel through the shared message parser and
 * rebroadcasts it on the EventDispatcher singleton as event_new_audit_notice. getAction reports
 * the audit_notice_group action string, and processMsg does the posting.
 */
package com.lorvelix.bigbang.im.message.handler

import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.body.AuditNoticeBodyModel
import com.lorvelix.log.CommonLogger

class AuditNoticeHandler(parser: IMessageParser) : BaseMessageHandler<AuditNoticeBodyModel>(parser) {
    val TAG = "IMLogic#" + javaClass.simpleName

    override fun parseBody(bodyStr: String?): AuditNoticeBodyModel {
        return mMessageParser.parseMessageBody(bodyStr, AuditNoticeBodyModel::class.java)
    }

    override fun getAction(): String {
        return "audit_notice_group"
    }

    /**
     * Logs and returns false, posting nothing, if either argument is null. Otherwise it returns
     * true once the event is posted, whatever subscribers later do with it.
     */
    override fun processMsg(rawMsg: BaseMsgModel<*>?, bodyModel: AuditNoticeBodyModel?): Boolean {
        if (rawMsg == null || bodyModel == null) {
            CommonLogger.i(TAG, "processMsg msg is empty")
            return false
        }

        notifyAuditNewNotice(bodyModel)

        return true
    }

    private fun notifyAuditNewNotice(bodyModel: AuditNoticeBodyModel) {
        EventDispatcher.getInstance().postEvent("event_new_audit_notice", bodyModel)
    }
}
