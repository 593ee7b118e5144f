/*
 * Holds one friend's profile fields as nullable strings, each left null when the reply omits it;
 * the sorting fields come from the LetterModel base.
 */
package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.ui.view.lettersort.LetterModel

/**
 * One friend (a mutual follow) of api/follow/friends; letter sorts it in the friend picker.
 */
class FriendModel : LetterModel(), IBaseModel {
    var uid: String? = null
    var nickname: String? = null
    var gender: String? = null
    var avatar: String? = null
    var relation: String? = null
}
