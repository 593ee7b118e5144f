/*
 * Wraps one optional GroupInfoModel, which is null until assigned.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.im.model.GroupInfoModel

class CreateGroupModel {
    var group_info: GroupInfoModel? = null
}
