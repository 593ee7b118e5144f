/*
 * Wraps the two JPushInterface alias calls; both pass the same fixed sequence number, so results
 * for setting and removing cannot be told apart by it.
 */
package com.lorvelix.bigbang.common.push.utli

import android.content.Context
import cn.jpush.android.api.JPushInterface

/**
 * The push alias is the account's uid, so the server can push to one account; it is set at login
 * and removed at logout.
 */
object JpushUtil {
    private const val SEQUENCE = 1

    fun setAlias(context: Context?, uid: String) {
        JPushInterface.setAlias(context, SEQUENCE, uid)
    }

    fun deleteAlias(context: Context?) {
        JPushInterface.deleteAlias(context, SEQUENCE)
    }
}
