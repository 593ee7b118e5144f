/*
 * Wraps a list of AlbumTitleTypeModel entries, empty until assigned.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel

class AlbumHotTypeModel : IBaseModel{

    var list: List<AlbumTitleTypeModel> = arrayListOf()
}
