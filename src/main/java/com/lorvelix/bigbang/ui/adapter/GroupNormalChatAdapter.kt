/*
 * Maps each chat row to a view type, giving the current user's messages their raw type and other
 * senders' messages the type plus 300.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.text.TextUtils

import com.lorvelix.bigbang.im.database.model.SimpleMsgModel

import java.util.ArrayList

class GroupNormalChatAdapter(mContext: Context, mMsgList: ArrayList<SimpleMsgModel>?) : BaseGroupChatAdapter(mContext, mMsgList) {

    /**
     * A position equal to the list size is the footer slot, and a null list yields -1. For
     * example, a type 2 message from another sender gets 302, while the same message from mMyUid
     * gets 2.
     */
    override fun getItemViewType(position: Int): Int {
        return mMsgList?.let { list ->
            when {
                // footer
                list.size == position -> 9999
                else -> {
                    val item = list[position]
                    // messages from others are offset by 300
                    if (TextUtils.equals(item.senderId, mMyUid)) item.type else item.type + 300
                }
            }
        } ?: -1
    }
}
