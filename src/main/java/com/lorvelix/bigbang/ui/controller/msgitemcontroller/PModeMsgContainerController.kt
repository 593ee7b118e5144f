/*
 * Container controller for P-mode group rows (type 600 and above) that reuses two other
 * controllers instead of drawing its own: a MineMsgContainerController for send status and a
 * PeerMsgContainerController for the peer-side container binding. bindView first sets the top
 * spacing from the previous message. It then applies send status only to the current user's own
 * messages. Last, it runs the peer binding only for full binds without payloads.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.text.TextUtils
import android.view.View

import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.listener.IDestroyListener
import com.lorvelix.bigbang.ui.listener.IMsgContainerController
import com.lorvelix.bigbang.ui.listener.IMsgProvider
import com.lorvelix.bigbang.ui.listener.IUserInfoProvider
import com.lorvelix.utils.CollectionUtils
import com.lorvelix.utils.ContextUtils
import com.lorvelix.utils.SystemTool

class PModeMsgContainerController(msgProvider: IMsgProvider) : IMsgContainerController, IDestroyListener {

    protected val mSendStatusController = MineMsgContainerController(msgProvider)

    protected val mAvatarController = PeerMsgContainerController(msgProvider)

    companion object {
        val MSG_SPACE = SystemTool.dip2px(ContextUtils.getContext(), 10f)
    }

    override fun match(type: Int): Boolean {
        return type >= 600
    }


    override fun bindView(itemView: View, userInfoProvider: IUserInfoProvider?, position: Int, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        setItemViewParams(itemView,position, msgModel)
        if (TextUtils.equals(msgModel.senderId,SimpleIMManager.getInst().myUid))
            mSendStatusController.setSendStatus(itemView,msgModel)
        if (CollectionUtils.isEmpty(payloads))
            mAvatarController.setContainerView(itemView,userInfoProvider,position,msgModel,payloads)
    }

    protected fun setItemViewParams(itemView: View,position : Int, msgModel: SimpleMsgModel) {
        // Negative positions leave the padding as it was.
        if (position<0) return
        val preMsg = SimpleIMManager.getInst().roomHandler.getPreMsgByPos(position)
        // Consecutive messages from the same sender get half the spacing
        if (preMsg!=null&&!TextUtils.equals(preMsg.senderId,"-1")){
            if (TextUtils.equals(preMsg?.senderId,msgModel.senderId))
                itemView.setPadding(0,MSG_SPACE/2 ,0,0)
            else itemView.setPadding(0, MSG_SPACE,0,0)
        }else itemView.setPadding(0,MSG_SPACE,0,0)
    }

    override fun onDestroy() {

    }
}
