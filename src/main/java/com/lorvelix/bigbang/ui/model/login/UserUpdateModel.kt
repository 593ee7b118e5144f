/*
 * Wraps a single nullable AccountInfo, which stays null until a caller sets it.
 */
package com.lorvelix.bigbang.ui.model.login

import com.lorvelix.bigbang.base.interfaces.IBaseModel

class UserUpdateModel : IBaseModel {
    var account_info: AccountInfo? = null
}
