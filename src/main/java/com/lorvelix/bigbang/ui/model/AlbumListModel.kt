/*
 * Groups an album list with String-keyed maps of accounts and albums, plus a list of title types.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.im.model.UserInfoModel

class AlbumListModel : IBaseModel{
    var list: List<AlbumInfoModel> = arrayListOf()
    var accounts: Map<String, UserInfoModel> = hashMapOf()
    var albums: MutableMap<String, AlbumInfoModel> = hashMapOf()
    var type_list: List<AlbumTitleTypeModel> = arrayListOf()

}
