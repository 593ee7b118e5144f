/*
 * count stays 0 when the reply omits it, the same as no new followers.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel

/**
 * Reply of api/follow/newfollowcount: how many accounts followed since the time sent.
 */
class NewFanCount : IBaseModel {
    var count: Int = 0
}
