/*
 * Wraps just a list of interaction photos, without the album details that InteractInfo carries.
 */
package com.lorvelix.bigbang.ui.model.interact

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.im.sdk.model.IMBaseModel
import java.io.Serializable

class InteractInfoSubmit : IBaseModel, IMBaseModel, Serializable {

    var photo_list: List<InteractPhoto>? = null

}
