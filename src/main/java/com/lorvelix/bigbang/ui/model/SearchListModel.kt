/*
 * Groups search results by kind: tags as strings, unions, user accounts and groups. Each list is
 * null until filled.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.im.model.UnionInfo
import com.lorvelix.bigbang.ui.model.login.AccountInfo

class SearchListModel :IBaseModel{
    var tag_list : List<String>? = null
    var union_list : List<UnionInfo>? = null
    var user_list : List<AccountInfo>? = null
    var group_list : List<GroupInfoModel>? = null
}
