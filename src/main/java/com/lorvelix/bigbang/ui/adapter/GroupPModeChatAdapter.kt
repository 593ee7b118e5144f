/*
 * Assigns view types for this chat mode, offsetting every message type by 600 whatever the sender,
 * and makes the content area of type 1 or 2 messages open their content through showBrowser.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel

import java.util.ArrayList

class GroupPModeChatAdapter(mContext: Context, mMsgList: ArrayList<SimpleMsgModel>?) : BaseGroupChatAdapter(mContext, mMsgList) {

    override fun getItemViewType(position: Int): Int {
        // A message of type 1 gets 601. The footer position equal to the list size gets 9999, and
        // a null list gives -1.
        return mMsgList?.let { list ->
            when {
                // footer
                list.size == position -> 9999
                else -> {
                    // all messages in this mode are offset by 600
                    list[position].type + 600
                }
            }
        } ?: -1
    }

    override fun initHolder(itemView: View) {
        super.initHolder(itemView)
        // The handler reads the message from itemView.tag only when a click happens, so it acts on
        // whatever model the recycled holder carries at that moment. A tag that is not a
        // SimpleMsgModel makes the click do nothing.
        itemView.findViewById<RelativeLayout>(R.id.layout_item_content_container)?.let { it.setOnClickListener { view ->
            if (itemView.tag is SimpleMsgModel) {
                val item = itemView.tag as SimpleMsgModel
                if (item.type == 1 || item.type == 2)
                    showBrowser(view, item.content)
            }
        } }
    }

}
