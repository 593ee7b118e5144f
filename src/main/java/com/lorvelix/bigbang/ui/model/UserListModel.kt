/*
 * Maps string keys to UserInfoModel entries; the map stays null until assigned.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.im.model.UserInfoModel

class UserListModel : IBaseModel {
    var accounts: Map<String, UserInfoModel>? = null
}
