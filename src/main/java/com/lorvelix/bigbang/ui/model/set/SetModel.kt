/*
 * Wraps a single nullable UserSetting, which stays null until it is assigned.
 */
package com.lorvelix.bigbang.ui.model.set

import com.lorvelix.bigbang.base.interfaces.IBaseModel

class SetModel: IBaseModel {
    var user_setting: UserSetting? = null
}
