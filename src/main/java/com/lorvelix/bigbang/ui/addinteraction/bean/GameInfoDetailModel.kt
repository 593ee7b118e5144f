/*
 * One nullable field holding the stored board; it stays null when the reply carries no
 * game_config.
 */
package com.lorvelix.bigbang.ui.addinteraction.bean

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.ui.model.interact.InteractInfo

/**
 * Reply of api/game/add and api/game/update: the room's board as the server stored it, with its
 * game_id.
 */
class GameInfoDetailModel : IBaseModel {
    var game_config: InteractInfo? = null
}
