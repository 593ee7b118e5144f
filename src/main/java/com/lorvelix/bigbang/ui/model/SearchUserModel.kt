/*
 * Holds a nullable list of AccountInfo entries, null until something assigns it.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.ui.model.login.AccountInfo

class SearchUserModel : IBaseModel {
    var user_list: List<AccountInfo>? = null //搜索用户列表
}
