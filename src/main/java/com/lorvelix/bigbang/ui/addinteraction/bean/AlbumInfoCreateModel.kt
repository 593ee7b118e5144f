/*
 * Holds the single nullable album field that the reply is read into; it stays null if the reply
 * has none.
 */
package com.lorvelix.bigbang.ui.addinteraction.bean

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.ui.model.AlbumInfoModel

/**
 * Reply of api/album/add: the album just created.
 */
class AlbumInfoCreateModel : IBaseModel {
    var album_info: AlbumInfoModel? = null
}
