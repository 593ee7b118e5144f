/*
 * Two nullable levels, the album and its detail; each stays null when the reply lacks it.
 */
package com.lorvelix.bigbang.ui.addinteraction.bean

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.ui.model.AlbumInfoModel
import com.lorvelix.bigbang.ui.model.interact.InteractInfo

/**
 * Reply of api/album/info: the album and its board. audit_detail is the version under review and
 * is shown in place of detail while it is present.
 */
class AlbumInfoDetailModel : IBaseModel {
    var album_info: AlbumInfoModel? = null
    var album_detail: AlbumDetail? = null

    /**
     * Nested so that detail and audit_detail are read from the same album_detail object of the
     * reply.
     */
    class AlbumDetail : IBaseModel {
        var detail: InteractInfo? = null
        var audit_detail: InteractInfo? = null
    }
}
