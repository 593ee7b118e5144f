/*
 * Message body carrying one integer live-mode value to set.
 */
package com.lorvelix.bigbang.im.model.body

import com.lorvelix.im.sdk.model.IMBaseModel

class SetLiveModeBodyModel(var live_mode: Int) : IMBaseModel
