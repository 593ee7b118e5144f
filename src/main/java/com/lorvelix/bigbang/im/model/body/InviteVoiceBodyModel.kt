/*
 * Message body naming only the target user id of a voice invite.
 */
package com.lorvelix.bigbang.im.model.body

import com.lorvelix.im.sdk.model.IMBaseModel

class InviteVoiceBodyModel(var to_uid: String?) : IMBaseModel
