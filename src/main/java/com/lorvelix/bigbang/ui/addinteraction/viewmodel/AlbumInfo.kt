/*
 * A send-media result that wraps an album detail model as its data.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel

import com.lorvelix.bigbang.ui.addinteraction.bean.AlbumInfoDetailModel

data class AlbumInfo(val data: AlbumInfoDetailModel) : SendMediaResult()
