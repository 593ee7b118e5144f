/*
 * Sets each message row's top spacing and decides whether its timestamp header shows, before a
 * subclass fills in the row's content. bindView runs setItemViewParams first, which compares the
 * row with the previous message from the IMsgProvider to pick one of three pixel gaps. It then
 * calls checkTime, which uses the provider's last valid message to decide whether more than five
 * minutes have passed.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.listener.IDestroyListener
import com.lorvelix.bigbang.ui.listener.IMsgContainerController
import com.lorvelix.bigbang.ui.listener.IMsgProvider
import com.lorvelix.bigbang.ui.listener.IUserInfoProvider
import com.lorvelix.utils.ContextUtils
import com.lorvelix.utils.SystemTool

abstract class BaseMsgContainerController(protected val mMsgProvider: IMsgProvider):IMsgContainerController,IDestroyListener {

    /**
     * The spacings are converted from 8, 16 and 22 dp once, when the companion is first used, with
     * the context from ContextUtils.
     */
    companion object {
        val MSG_SPACE_AFTER_ME = SystemTool.dip2px(ContextUtils.getContext(), 8f)
        val MSG_SPACE_BETWEEN_TIPS = SystemTool.dip2px(
            ContextUtils.getContext(),
            16f
        )
        val MSG_SPACE_AFTER_OTHER = SystemTool.dip2px(
            ContextUtils.getContext(),
            22f
        )
    }

    override fun bindView(itemView: View, userInfoProvider: IUserInfoProvider?, position: Int, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        setItemViewParams(itemView,position,msgModel)
        setContainerView(itemView,userInfoProvider,position,msgModel,payloads)
    }

    override fun onDestroy() {

    }

    protected fun setItemViewParams(itemView: View,position: Int,msgModel: SimpleMsgModel){

        itemView.findViewById<TextView>(R.id.tv_time)?.apply {
            visibility = View.GONE
        }

        // The first row has no previous message, so it gets the small gap and always goes through
        // the time check. When getPreMsg returns null, the time stays hidden and the padding keeps
        // whatever value the recycled view had.
        if (position <= 0){
            itemView.setPadding(0, MSG_SPACE_AFTER_ME, 0, 0)
            checkTime(itemView, position, msgModel)
        }else{
            val preMsg = mMsgProvider.getPreMsg(position)
            if (preMsg != null && checkTimeAndPadding(itemView,msgModel,preMsg)){
                checkTime(itemView, position, msgModel)
            }else{
                itemView.findViewById<TextView>(R.id.tv_time)?.apply {
                    visibility = View.GONE
                }
            }
        }
    }

    // Sender id "-1" marks tip messages
    private fun checkTimeAndPadding(itemView: View,msgModel: SimpleMsgModel,lastMsg: SimpleMsgModel): Boolean {
        // Returns true when the row starts a new group and so needs a time check. Example with
        // timestamps in seconds: the previous row is from a peer at 1000 and this one from the
        // same peer at 1250, so the difference is 250, at most 300, giving an 8 dp gap and false.
        // At 1400 the difference is 400, giving 22 dp and true.
        if (TextUtils.equals(lastMsg.senderId,"-1")){
            if (TextUtils.equals(msgModel.senderId,"-1")){
                itemView.setPadding(0, MSG_SPACE_BETWEEN_TIPS, 0, 0)
            }else{
                itemView.setPadding(0, MSG_SPACE_AFTER_OTHER, 0, 0)
            }
            return true
        }else if (!TextUtils.equals(lastMsg.senderId, SimpleIMManager.getInst().myUid)) {
            if (msgModel.senderId == SimpleIMManager.getInst().myUid) {
                itemView.setPadding(0, MSG_SPACE_AFTER_OTHER, 0, 0)
                return true
            }else if (TextUtils.equals(lastMsg.senderId, msgModel.senderId) && msgModel.timeStamp - lastMsg.timeStamp <= 5 * 60) {
                itemView.setPadding(0, MSG_SPACE_AFTER_ME, 0, 0)
            } else {
                itemView.setPadding(0, MSG_SPACE_AFTER_OTHER, 0, 0)
                return true
            }
        }else if (msgModel.senderId == SimpleIMManager.getInst().myUid) {
            itemView.setPadding(0, MSG_SPACE_AFTER_ME, 0, 0)
        }else {
            itemView.setPadding(0, MSG_SPACE_AFTER_OTHER, 0, 0)
            return true
        }
        return false
    }

    private fun checkTime(itemView: View,position: Int, msgModel: SimpleMsgModel) {
        val lastValidMsg = mMsgProvider.getLastValidMsg(position)
        if (lastValidMsg != null) {
            // The time shows only when the gap to the provider's last valid message exceeds 300
            // seconds. With no such message, it shows for every row except tip rows.
            if (msgModel.timeStamp - lastValidMsg.timeStamp > 5 * 60) {
                showTime(itemView, msgModel)
            }
        }else if (!TextUtils.equals(msgModel.senderId,"-1")){
            showTime(itemView, msgModel)
        }
    }

    private fun showTime(itemView: View, msgModel: SimpleMsgModel) {
        itemView.findViewById<TextView>(R.id.tv_time)?.apply {
            visibility = View.VISIBLE
        }

        itemView.findViewById<TextView>(R.id.tv_time)?.apply {
            // Timestamps are held in seconds and multiplied by 1000 into milliseconds for the
            // formatter; with no timeHandler the text becomes null.
            text = SimpleIMManager.getInst().timeHandler?.getFormatTime(msgModel.timeStamp * 1000)
        }
    }

    abstract fun setContainerView(itemView: View, userInfoProvider: IUserInfoProvider?, position: Int, msgModel: SimpleMsgModel, payloads: List<Any>?)
}
