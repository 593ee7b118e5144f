/*
 * Group control sender for the "set_photo_idx" action that turns string content into the integer
 * held by a SetPhotoIdBodyModel.
 */
package com.lorvelix.bigbang.im.message.sender.group

import com.lorvelix.bigbang.im.callback.IMessageParser
import com.lorvelix.bigbang.im.model.MsgExtraModel
import com.lorvelix.bigbang.im.model.body.SetPhotoIdBodyModel
import com.lorvelix.im.sdk.callback.IMPresenter

class SetPhotoIdSender(presenter: IMPresenter?, parser: IMessageParser) : BaseGroupCtlMsgSender<SetPhotoIdBodyModel>(presenter, parser) {


    /**
     * String content goes through toInt, so "3" gives SetPhotoIdBodyModel(3), while blank or
     * non-numeric text throws NumberFormatException. Any other type, null included, yields 0.
     */
    override fun buildMsgBodyModel(msgId: String?, myUid: String?, toUid: String?, msgContent: Any?, time: Long, extraModel: MsgExtraModel?): SetPhotoIdBodyModel {
        return if (msgContent is String) SetPhotoIdBodyModel(msgContent.toInt()) else SetPhotoIdBodyModel(0)
    }

    override fun getSendAction(): String {
        return "set_photo_idx"
    }

}
