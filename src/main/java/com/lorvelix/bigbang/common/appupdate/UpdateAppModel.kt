/*
 * Plain holder read by UpdateUtils; version_code defaults to 0 and the strings to null when no
 * value is sent.
 */
package com.lorvelix.bigbang.common.appupdate

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import java.io.Serializable

/**
 * The newest app version, from the configuration's app_version section.
 */
class UpdateAppModel : IBaseModel, Serializable {
    var version_code: Int = 0
    var version_name: String? = null
    var download_url: String? = null
}
