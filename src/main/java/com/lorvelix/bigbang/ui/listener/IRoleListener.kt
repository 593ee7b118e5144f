/*
 * Returns a user's role string for a possibly null uid; the result may be null.
 */
package com.lorvelix.bigbang.ui.listener

interface IRoleListener {

    fun getRole(uid: String?): String?
}
