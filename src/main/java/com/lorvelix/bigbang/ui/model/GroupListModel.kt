/*
 * Holds groups as a list, a string-keyed map with nullable values, or a mutable list, each null
 * until set.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.im.model.GroupInfoModel

class GroupListModel :IBaseModel{
    var list : List<GroupInfoModel>? = null
    var groups : Map<String, GroupInfoModel?>? = null
    var group_list : MutableList<GroupInfoModel>? = null
}
