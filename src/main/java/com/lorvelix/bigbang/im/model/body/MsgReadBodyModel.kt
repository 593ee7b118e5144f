/*
 * Read receipt body holding the sender's user id and the message id.
 */
package com.lorvelix.bigbang.im.model.body

import com.lorvelix.im.sdk.model.IMBaseModel

class MsgReadBodyModel(var from_uid: String?,
                       var message_id: String?) : IMBaseModel
