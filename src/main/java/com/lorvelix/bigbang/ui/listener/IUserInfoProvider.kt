/*
 * Delivers user info through an IUserInfoCallback, and returns a user's role directly as a
 * nullable string.
 */
package com.lorvelix.bigbang.ui.listener

import com.lorvelix.bigbang.im.callback.IUserInfoCallback

interface IUserInfoProvider {

    fun getUserInfoById(uid: String?, callback: IUserInfoCallback?)

    fun getUserRole(uid: String?): String?

}
