/*
 * Binds a whole row for one message type, choosing between partial refreshes and full binds and
 * between peer and own rows. bindView checks the payload list first and then the type: 300 and
 * above takes the peer path and anything lower the mine path. So types from 600 up are peer here,
 * unlike in BaseMsgContentController. Subclasses also get send-status toggling, a retry tap on the
 * failed icon and asynchronous avatar loading.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.loadCImgByDeftBorder
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.IUserInfoCallback
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.ui.listener.IDestroyListener
import com.lorvelix.bigbang.ui.listener.IMsgItemController
import com.lorvelix.bigbang.ui.listener.IUserInfoProvider
import com.lorvelix.utils.CollectionUtils

abstract class BaseMsgItemController:IMsgItemController,IDestroyListener {
    override fun bindView(itemView: View, type: Int, userInfoProvider: IUserInfoProvider?, position: Int, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        // A null or empty payload list means a full rebind; otherwise only the payload hooks run,
        // and these do nothing unless overridden.
        if (!CollectionUtils.isEmpty(payloads)){
            bindViewWithPayload(itemView,type, msgModel, payloads!!)
        }else{
            if (type >= 300){
                bindPeerItemView(itemView, msgModel)
            }else{
                bindMineItemView(itemView, msgModel)
            }
        }
    }

    override fun onDestroy() {
    }

    override fun match(type: Int): Boolean {
        return type == getMsgType()
    }

    /**
     * Without an override, tapping the failed icon has no effect.
     */
    open fun resendMsg(msgModel: SimpleMsgModel) {
    }

    /**
     * Same status mapping as BaseMineMsgCtainerCtrler, but the lookups are not null-checked, so
     * the layout must contain both pb_progress and iv_failed. A tap on the failed icon resends at
     * once instead of opening a menu.
     */
    open fun setSendStatus(itemView: View, msgModel: SimpleMsgModel) {
        when(msgModel.status){
            0-> {
                itemView.findViewById<ImageView>(R.id.iv_failed).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.pb_progress).apply {
                    visibility = View.GONE
                }
            }

            1 -> {
                itemView.findViewById<ImageView>(R.id.iv_failed).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.pb_progress).apply {
                    visibility = View.VISIBLE
                }
            }

            2 -> {
                itemView.findViewById<ProgressBar>(R.id.pb_progress).apply {
                    visibility = View.GONE
                }
                itemView.findViewById<ImageView>(R.id.iv_failed).apply {
                    visibility = View.VISIBLE
                }

                itemView.findViewById<ImageView>(R.id.iv_failed).apply {
                    tag = msgModel
                }

                itemView.findViewById<ImageView>(R.id.iv_failed).apply {
                    setOnClickListener {
                        resendMsg(it.tag as SimpleMsgModel)
                    }
                }
            }
        }
    }

    /**
     * The avatar is set from the callback whenever getUserById answers. A null user passes a null
     * avatar to the loader, and a failure leaves the view untouched.
     */
    open fun loadAvatar(uid: String, avatarView: ImageView) {
        SimpleIMManager.getInst().getUserById(uid, object : IUserInfoCallback{
            override fun onGetUserSucceed(user: SimpleUserModel?) {
                avatarView.loadCImgByDeftBorder(user?.avatar)
            }

            override fun onGetUserFailed(code: Int, errMsg: String?) {

            }
        })
    }

    private fun bindViewWithPayload(itemView: View,type: Int, msgModel: SimpleMsgModel, payloads: List<Any>) {
        if (type >= 300){
            bindPeerItemViewWithPayload(itemView, msgModel, payloads)
        }else{
            bindMineItemViewWithPayload(itemView, msgModel, payloads)
        }
    }

    open fun bindPeerItemViewWithPayload(itemView: View, msgModel: SimpleMsgModel, payloads: List<Any>){}

    open fun bindMineItemViewWithPayload(itemView: View, msgModel: SimpleMsgModel, payloads: List<Any>){}

    abstract fun getMsgType(): Int

    abstract fun bindPeerItemView(itemView: View, msgModel: SimpleMsgModel)

    abstract fun bindMineItemView(itemView: View, msgModel: SimpleMsgModel)
}
