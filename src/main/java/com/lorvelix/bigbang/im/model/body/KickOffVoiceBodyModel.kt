/*
 * Message body naming only the target user id of a voice kick-off.
 */
package com.lorvelix.bigbang.im.model.body

import com.lorvelix.im.sdk.model.IMBaseModel

class KickOffVoiceBodyModel(var to_uid: String?) : IMBaseModel
