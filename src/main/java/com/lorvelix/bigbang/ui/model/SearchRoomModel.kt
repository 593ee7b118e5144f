/*
 * Holds a nullable list of GroupInfoModel entries, null until something assigns it.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.im.model.GroupInfoModel

class SearchRoomModel : IBaseModel {
    var group_list: List<GroupInfoModel>? = null //搜索房间列表
}
