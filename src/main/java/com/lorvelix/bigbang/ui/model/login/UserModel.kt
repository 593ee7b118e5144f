/*
 * Bundles a user's account, group and follow info plus an AccountInfo, all nullable. The
 * no-argument constructor leaves every field null, while the second constructor sets only
 * account_info.
 */
package com.lorvelix.bigbang.ui.model.login

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.ui.model.FollowInfoModel

class UserModel : IBaseModel {

    var account_info: SimpleUserModel? = null
    var group_info: GroupInfoModel? = null
    var follow_info: FollowInfoModel? = null
    var account: AccountInfo? = null

    constructor() {
    }

    constructor(account_info: SimpleUserModel?) {
        this.account_info = account_info
    }
}
