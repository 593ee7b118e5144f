/*
 * Serializable holder of three nullable string arrays, split into female, male and neutral lists.
 */
package com.lorvelix.bigbang.common.config.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel

import java.io.Serializable

class AvatarConfigModel : IBaseModel, Serializable {
    var female: Array<String>? = null
    var male: Array<String>? = null
    var neutral: Array<String>? = null
}
