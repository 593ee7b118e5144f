/*
 * Message body carrying the photo index to set, like GroupInfoBodyModel.photo_idx.
 */
package com.lorvelix.bigbang.im.model.body

import com.lorvelix.im.sdk.model.IMBaseModel

class SetPhotoIdBodyModel(var photo_idx: Int) : IMBaseModel
