/*
 * Wraps a list of FriendModel entries, empty until assigned.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel

class FriendListModel : IBaseModel {
    var list: List<FriendModel> = arrayListOf()
}
