/*
 * Holds per-action counts for user edits, one CountModel each for creating a group and changing
 * avatar, gender or nickname.
 */
package com.lorvelix.bigbang.common.config.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel

import java.io.Serializable

class EditCountConfigModel : IBaseModel, Serializable {
    var user_create_group: CountModel? = null
    var user_update_avatar: CountModel? = null
    var user_update_gender: CountModel? = null
    var user_update_nickname: CountModel? = null


    /**
     * Holds a count for each period (day, week, month, year) plus a total, and any of them may be
     * null.
     */
    class CountModel : IBaseModel, Serializable {
        var day: Int? = null
        var month: Int? = null
        var total: Int? = null
        var week: Int? = null
        var year: Int? = null
    }
}
