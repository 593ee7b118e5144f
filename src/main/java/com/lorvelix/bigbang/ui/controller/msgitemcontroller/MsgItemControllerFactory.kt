/*
 * Turns a view type code into a newly built message item controller that pairs a container
 * controller (own, peer or P-mode layout) with a content controller (text, image, tip and so on).
 * Single and group chats have separate tables. An unknown code yields null, so callers must handle
 * that case. Each call constructs fresh controller objects, so rows share nothing unless the
 * caller caches the result.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import com.lorvelix.bigbang.ui.listener.IMsgItemController
import com.lorvelix.bigbang.ui.listener.IMsgProvider

class MsgItemControllerFactory {

    /**
     * Single-chat table. Each peer code is the matching own-side code plus 300: text 0 becomes
     * 300, image 1 becomes 301, chat source 101 becomes 401, local text 201 becomes 501 and tip
     * 202 becomes 502.
     */
    fun getMsgItemController(viewType: Int, msgProvider: IMsgProvider): IMsgItemController? {
        return when (viewType) {
            0 -> {
                SingleMsgItemController(SingleMineMsgCtainerCtrler(msgProvider), TextMsgContentController())
            }
            1 -> {
                SingleMsgItemController(SingleMineMsgCtainerCtrler(msgProvider), ImageMsgContentController())
            }
            2 -> {
                SingleMsgItemController(SingleMineMsgCtainerCtrler(msgProvider), VideoMsgContentController())
            }
            3 -> {
                SingleMsgItemController(SingleMineMsgCtainerCtrler(msgProvider), AudioMsgContentController())
            }
            101 -> {
                SingleMsgItemController(SingleMineMsgCtainerCtrler(msgProvider), ChatSourceContCtler())
            }

            300 -> {
                SingleMsgItemController(SinglePeerMsgCtainerCtrler(msgProvider), TextMsgContentController())
            }
            301 -> {
                SingleMsgItemController(SinglePeerMsgCtainerCtrler(msgProvider), ImageMsgContentController())
            }
            302 -> {
                SingleMsgItemController(SinglePeerMsgCtainerCtrler(msgProvider), VideoMsgContentController())
            }
            303 -> {
                SingleMsgItemController(SinglePeerMsgCtainerCtrler(msgProvider), AudioMsgContentController())
            }
            401 -> {
                SingleMsgItemController(SinglePeerMsgCtainerCtrler(msgProvider), ChatSourceContCtler())
            }

            201 -> {
                SingleMsgItemController(SingleMineMsgCtainerCtrler(msgProvider), LocalTextMsgContentController())
            }

            501 -> {
                SingleMsgItemController(SinglePeerMsgCtainerCtrler(msgProvider), LocalTextMsgContentController())
            }

            202 -> {     
                SingleMsgItemController(SingleMineMsgCtainerCtrler(msgProvider), SingleTipMsgContCtrler())
            }

            502 -> {
                SingleMsgItemController(SinglePeerMsgCtainerCtrler(msgProvider), SingleTipMsgContCtrler())
            }
            else -> {
                return null
            }
        }
    }


    /**
     * Group-chat table. It uses the group container controllers and adds topic messages (203 own,
     * 503 peer) and a P-mode family: 600 to 602 are the plain codes 0 to 2 plus 600, and 801 to
     * 803 are 201 to 203 plus 600. Chat source codes 101 and 401 have no branch here and return
     * null.
     */
    fun getGroupMsgItemController(viewType: Int, msgProvider: IMsgProvider): IMsgItemController? {
        return when (viewType) {
            0 -> {
                GroupMsgItemController(MineMsgContainerController(msgProvider), TextMsgContentController())
            }
            1 -> {
                GroupMsgItemController(MineMsgContainerController(msgProvider), ImageMsgContentController())
            }
            2 -> {
                GroupMsgItemController(MineMsgContainerController(msgProvider), VideoMsgContentController())
            }
            3 -> {
                GroupMsgItemController(MineMsgContainerController(msgProvider), AudioMsgContentController())
            }
            203 -> {
                GroupMsgItemController(MineMsgContainerController(msgProvider), TopicMsgContentController())
            }

            300 -> {
                GroupMsgItemController(PeerMsgContainerController(msgProvider), TextMsgContentController())
            }
            301 -> {
                GroupMsgItemController(PeerMsgContainerController(msgProvider), ImageMsgContentController())
            }
            302 -> {
                GroupMsgItemController(PeerMsgContainerController(msgProvider), VideoMsgContentController())
            }
            303 -> {
                GroupMsgItemController(PeerMsgContainerController(msgProvider), AudioMsgContentController())
            }
            503 -> {
                GroupMsgItemController(PeerMsgContainerController(msgProvider), TopicMsgContentController())
            }


            // Local text keeps the same 201/501 own/peer pair as the single table.
            201 -> {
                GroupMsgItemController(MineMsgContainerController(msgProvider), LocalTextMsgContentController())
            }

            501 -> {
                GroupMsgItemController(PeerMsgContainerController(msgProvider), LocalTextMsgContentController())
            }

            // Group tips use TipMsgContentController, while the single table uses
            // SingleTipMsgContCtrler for the same codes 202 and 502.
            202 -> {
                GroupMsgItemController(MineMsgContainerController(msgProvider), TipMsgContentController())
            }

            502 -> {
                GroupMsgItemController(PeerMsgContainerController(msgProvider), TipMsgContentController())
            }

            // Most P-mode codes share one PModeMsgContainerController for both senders. It checks
            // the sender per message to decide on send status, so these codes need no own/peer
            // split.
            600 -> {
                GroupMsgItemController(PModeMsgContainerController(msgProvider), PModeTextMsgContentController())
            }

            601 -> {
                GroupMsgItemController(PModeMsgContainerController(msgProvider), PModeImageMsgContentController())
            }

            602 -> {
                GroupMsgItemController(PModeMsgContainerController(msgProvider), PModeVideoMsgContentController())
            }

            801 -> {
                GroupMsgItemController(PModeMsgContainerController(msgProvider), PModeLocalMsgContentController())
            }

            802 -> {
                GroupMsgItemController(PModeMsgContainerController(msgProvider), PModeTipMsgContentController())
            }
            803 -> {
                GroupMsgItemController(PeerMsgContainerController(msgProvider), PModeTopicMsgContentController())
            }

            else -> {
                return null
            }
        }
    }
}
