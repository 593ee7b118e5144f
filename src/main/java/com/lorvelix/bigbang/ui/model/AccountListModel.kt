/*
 * Holds a list of UserModel entries, starting as an empty list.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.ui.model.login.UserModel

class AccountListModel {
    var list: List<UserModel> = arrayListOf()
}
