/*
 * Groups two story lists with an account map and one optional account; the lists and the map start
 * empty rather than null.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.ui.ugc.browse.model.Account
import com.lorvelix.bigbang.ui.ugc.browse.model.StoryInfo

class StoryListModel : IBaseModel {
    var story_list: List<StoryInfo> = ArrayList<StoryInfo>()
    var list: List<StoryInfo> = ArrayList<StoryInfo>()
    var accounts: Map<String, Account> = mapOf<String, Account>()
    var account: Account? = null
}
