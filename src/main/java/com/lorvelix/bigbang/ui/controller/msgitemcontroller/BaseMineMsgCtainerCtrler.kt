/*
 * Binds the send-state indicators of message rows in the type range below 300 and offers a retry
 * or delete menu when sending failed. setSendStatus switches the progress bar and the failed icon
 * according to the model's status. A tap on the failed icon hides the keyboard and opens an
 * ActionDialog, and the chosen entry is routed to the subclass's resendMsg or removeMsg.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.dialog.ActionDialog
import com.lorvelix.bigbang.ui.listener.IMsgProvider
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.utils.ContextUtils
import com.lorvelix.utils.SystemTool

abstract class BaseMineMsgCtainerCtrler(msgProvider: IMsgProvider) : BaseMsgContainerController(msgProvider) {

    /**
     * Claims every type under 300, the same range BaseMsgItemController binds through
     * bindMineItemView.
     */
    override fun match(type: Int): Boolean {
        return type < 300
    }

    /**
     * Status 0 hides both indicators, 1 shows only the progress bar and 2 shows only the failed
     * icon. Any other value leaves the views as an earlier bind set them. Each lookup is
     * null-safe, so a layout without either view is skipped.
     */
    fun setSendStatus(itemView: View, msgModel: SimpleMsgModel) {
        when(msgModel.status){
            0-> {
                itemView.findViewById<ProgressBar>(R.id.pb_progress)?.apply {
                    visibility = View.GONE
                }
                itemView.findViewById<ImageView>(R.id.iv_failed)?.apply {
                    visibility = View.GONE
                }
            }

            1 -> {
                itemView.findViewById<ProgressBar>(R.id.pb_progress)?.apply {
                    visibility = View.VISIBLE
                }
                itemView.findViewById<ImageView>(R.id.iv_failed)?.apply {
                    visibility = View.GONE
                }
            }

            2 -> {
                itemView.findViewById<ProgressBar>(R.id.pb_progress)?.apply {
                    visibility = View.GONE
                }
                itemView.findViewById<ImageView>(R.id.iv_failed)?.apply {
                    visibility = View.VISIBLE
                }

                // The click handler reads the message back from this tag rather than from the
                // enclosing call.
                itemView.findViewById<ImageView>(R.id.iv_failed)?.apply {
                    tag = msgModel
                }

                itemView.findViewById<ImageView>(R.id.iv_failed)?.apply {
                    setOnClickListener {
                        SystemTool.hideKeyBoard(ContextUtils.getActivityFromView(itemView))
                        showFailedMenu(itemView.context, it.tag as SimpleMsgModel)
                    }
                }
            }
        }
    }

    /**
     * Menu entries come from a string array, each wrapped with its index as its id; if the
     * resources are null the dialog opens with no entries. Position 0 resends and 1 removes, so
     * the array order must match; other positions do nothing.
     */
    private fun showFailedMenu(context: Context, msgModel: SimpleMsgModel) {
        val menus = context.resources?.getStringArray(R.array.operate_menu_msg_failed)
        val infos:MutableList<CommonDialogInfo> = ArrayList()
        menus?.apply {
            for (i in 0 until this.size) {
                infos.add(CommonDialogInfo(i,this[i]))
            }
        }
        ActionDialog(context,infos, object : ActionDialog.DialogActionListener {
            override fun onDialogActionBack(position: Int, data: Any?) {
                when(position) {
                    0->{
                        //重新发送
                        resendMsg(msgModel)
                    }

                    1-> {
                        //删除消息
                        removeMsg(msgModel)
                    }
                }
            }
        }
        ).show()
    }

    protected abstract fun resendMsg(msgModel: SimpleMsgModel)

    protected abstract fun removeMsg(msgModel: SimpleMsgModel)
}
