/*
 * Builds the row view for one chat message by choosing layouts from a session type and a numeric
 * view type. getItemViewByType splits single chats from group chats. Each branch first inflates a
 * bubble container picked by the view-type range. It then either inflates a content layout into
 * that container's layout_item_content_container slot and returns the container, or ignores the
 * container and returns a standalone layout inflated straight against the parent. Every call
 * inflates new views, so nothing is kept or shared between calls.
 */
package com.lorvelix.bigbang.ui.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.ui.listener.IMsgItemViewProvider

class MsgItemViewFactory : IMsgItemViewProvider {


    /**
     * Any sessionType other than 1, including 0 or negative values, takes the group branch, which
     * also knows view types 101, 203, 401, 503, 600–602 and 801–803.
     */
    override fun getItemViewByType(inflater: LayoutInflater, sessionType: Int, parent: ViewGroup, viewType: Int): View {

        // session type 1 is a single chat, everything else a group chat
        if (sessionType == 1) {
            return getSingleChatItemViewByType(inflater, parent, viewType)
        } else {
            return getGroupChatItemViewByType(inflater, parent, viewType)
        }
    }

    private fun getSingleChatItemViewByType(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View {

        // view types from 300 on are peer messages, lower ones are own messages
        var baseContainer: View
        // Only the side is chosen here, because single chats have no range from 600: a view type
        // of 600 builds a peer container and, matching no case below, returns it with an empty
        // content slot.
        if (viewType >= 300) {
            baseContainer = getPeerSingleContainerView(inflater, parent)
        } else {
            baseContainer = getMineSingleContainerView(inflater, parent)
        }

        var resultView: View
        when (viewType) {
            0,
            300 -> {
                // Passing true attaches the content layout inside the container's slot. Inflate
                // then returns the slot, which is ignored, and the outer container is what the
                // caller gets.
                inflater.inflate(R.layout.layout_chat_item_text_view, baseContainer.findViewById<RelativeLayout>(R.id.layout_item_content_container), true)

                return baseContainer
            }
            1,
            301 -> {
                inflater.inflate(R.layout.layout_chat_item_image_view, baseContainer.findViewById<RelativeLayout>(R.id.layout_item_content_container), true)

                return baseContainer
            }
            2,
            302 -> {
                inflater.inflate(R.layout.layout_chat_item_video_view, baseContainer.findViewById<RelativeLayout>(R.id.layout_item_content_container), true)

                return baseContainer
            }
            // In single chats audio is the one content type whose layout differs by side: 3 takes
            // the mine audio layout and 303 the peer one.
            3 -> {
                inflater.inflate(R.layout.layout_chat_item_mine_audio_view, baseContainer.findViewById<RelativeLayout>(R.id.layout_item_content_container), true)

                return baseContainer
            }
            303 -> {
                inflater.inflate(R.layout.layout_chat_item_peer_audio_view, baseContainer.findViewById<RelativeLayout>(R.id.layout_item_content_container), true)

                return baseContainer
            }
            // From here on the container built above is not returned. Each case inflates a whole
            // row against parent with attachToRoot false, so parent only supplies layout params
            // and the view stays unattached for the caller to add.
            201 -> {
                resultView = inflater.inflate(R.layout.layout_chat_item_single_local_text_view, parent, false)

                return resultView
            }
            202 -> {
                resultView = inflater.inflate(R.layout.layout_chat_item_tip_view, parent, false)

                return resultView
            }
            // 501 and 502 reuse the layouts of 201 and 202.
            501 -> {
                resultView = inflater.inflate(R.layout.layout_chat_item_single_local_text_view, parent, false)
                return resultView
            }
            502 -> {
                resultView = inflater.inflate(R.layout.layout_chat_item_tip_view, parent, false)
                return resultView
            }
            // 9999 uses layout_simple_chat_footer_view here, while the group branch uses
            // layout_simple_footer_view.
            9999 -> {
                resultView = inflater.inflate(R.layout.layout_simple_chat_footer_view, parent, false)
                return resultView
            }
            else -> return baseContainer
        }
    }


    private fun getGroupChatItemViewByType(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View {

        // own messages below 300, peer messages from 300, p-mode messages from 600
        var baseContainer: View
        // The ranges nest: 600 and above take the p-mode container, 300–599 the peer container and
        // anything below 300 the mine container. For example, 301 gives a peer container with
        // image content, and 601 gives a p-mode container with p-mode content.
        if (viewType >= 300) {
            if (viewType >= 600) {
                baseContainer = getPModeContainerView(inflater, parent)
            } else {
                baseContainer = getPeerContainerView(inflater, parent)
            }
        } else {
            baseContainer = getMineContainerView(inflater, parent)
        }

        var resultView: View
        when (viewType) {
            0,
            300 -> {
                inflater.inflate(R.layout.layout_chat_item_text_view, baseContainer.findViewById<RelativeLayout>(R.id.layout_item_content_container), true)

                return baseContainer
            }
            1,
            301 -> {
                inflater.inflate(R.layout.layout_chat_item_image_view, baseContainer.findViewById<RelativeLayout>(R.id.layout_item_content_container), true)

                return baseContainer
            }
            2,
            302 -> {
                inflater.inflate(R.layout.layout_chat_item_video_view, baseContainer.findViewById<RelativeLayout>(R.id.layout_item_content_container), true)

                return baseContainer
            }
            // Unlike the single-chat branch, both sides share one audio layout.
            3,
            303 -> {
                inflater.inflate(R.layout.layout_chat_item_audio_view, baseContainer.findViewById<RelativeLayout>(R.id.layout_item_content_container), true)

                return baseContainer
            }
            // All three p-mode types share one content layout, so only their container differs
            // from the peer and mine cases.
            600,
            601,
            602 -> {
                inflater.inflate(R.layout.layout_chat_item_pmode_content_view, baseContainer.findViewById<RelativeLayout>(R.id.layout_item_content_container), true)

                return baseContainer
            }
            201 -> {
                resultView = inflater.inflate(R.layout.layout_chat_item_group_local_text_view, parent, false)

                return resultView
            }
            // 101 falls below 300 and 401 in the peer range, but both return the same standalone
            // tip layout as 202.
            101,
            202,
            401 -> {
                resultView = inflater.inflate(R.layout.layout_chat_item_tip_view, parent, false)

                return resultView
            }
            802 -> {
                resultView = inflater.inflate(R.layout.layout_chat_item_pmode_tip_view, parent, false)

                return resultView
            }
            203 -> {
                resultView = inflater.inflate(R.layout.layout_chat_item_group_topic_text_view, parent, false)

                return resultView
            }
            501 -> {
                resultView = inflater.inflate(R.layout.layout_chat_item_group_local_text_view, parent, false)
                return resultView
            }
            502 -> {
                resultView = inflater.inflate(R.layout.layout_chat_item_tip_view, parent, false)
                return resultView
            }
            503 -> {
                resultView = inflater.inflate(R.layout.layout_chat_item_group_topic_text_view, parent, false)
                return resultView
            }
            // 801 and 803 pair with 501 and 503 but use their own p-mode layouts, as 802 above
            // does for the tip.
            801 -> {
                resultView = inflater.inflate(R.layout.layout_chat_item_group_local_pmode_view, parent, false)
                return resultView
            }
            803 -> {
                resultView = inflater.inflate(R.layout.layout_chat_item_group_topic_pmode_view, parent, false)
                return resultView
            }
            9999 -> {
                resultView = inflater.inflate(R.layout.layout_simple_footer_view, parent, false)
                return resultView
            }
            else -> return baseContainer
        }
    }


    /**
     * Each container helper inflates against parent without attaching. The content cases look up
     * layout_item_content_container as a RelativeLayout in the returned view, so every container
     * layout needs that slot to receive content.
     */
    private fun getPeerContainerView(inflater: LayoutInflater, parent: ViewGroup): View {

        return inflater.inflate(R.layout.layout_chat_item_group_peer_view, parent, false)
    }

    private fun getPeerSingleContainerView(inflater: LayoutInflater, parent: ViewGroup): View {

        return inflater.inflate(R.layout.layout_chat_item_single_peer_view, parent, false)
    }

    private fun getPModeContainerView(inflater: LayoutInflater, parent: ViewGroup): View {

        return inflater.inflate(R.layout.layout_chat_item_group_pmode_view, parent, false)
    }

    private fun getMineContainerView(inflater: LayoutInflater, parent: ViewGroup): View {

        return inflater.inflate(R.layout.layout_chat_item_group_mine_view, parent, false)
    }

    private fun getMineSingleContainerView(inflater: LayoutInflater, parent: ViewGroup): View {

        return inflater.inflate(R.layout.layout_chat_item_single_mine_view, parent, false)
    }

}
