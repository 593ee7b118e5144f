/*
 * Bundles nullable member, group, owner and recommended-group records; each stays null until
 * assigned.
 */
package com.lorvelix.bigbang.im.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel

open class GroupModel : IBaseModel {
    var member_info: MemberInfo? = null
    var group_info: GroupInfoModel?= null
    var owner_info: OwnerInfo? = null
    var recommend_group_info: GroupInfoModel? = null
}
