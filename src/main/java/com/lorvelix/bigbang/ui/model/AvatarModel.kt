/*
 * Pairs two image resource ints; both stay 0 when the empty constructor is used.
 */
package com.lorvelix.bigbang.ui.model

class AvatarModel {
    var avatar_res = 0 //全身图
    var avatar_half_res = 0//半身图

    constructor()

    constructor(avatar_res: Int, avatar_half_res: Int){
        this.avatar_res = avatar_res
        this.avatar_half_res = avatar_half_res
    }
}
