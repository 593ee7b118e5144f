/*
 * Describes one interaction media item: its duration, its aspect ratio (default 1.0), optional
 * background music and an optional attached InteractConfig.
 */
package com.lorvelix.bigbang.ui.model.interact

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import java.io.Serializable

class InteractPhoto: IBaseModel, Serializable {

    var res_type: Int = 0
    var res_content: String? = null
    var res_duration: Long = 0
    var res_ratio: Float = 1.0f
    var bgm: String? = null
    var config: InteractConfig? = null

}
