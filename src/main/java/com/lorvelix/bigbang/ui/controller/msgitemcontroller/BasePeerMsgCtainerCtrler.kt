/*
 * Lays out the sender side of a peer message item: it claims item types of 300 and above, decides
 * whether a message shows its avatar, and fills in the avatar, name and role icon. Subclasses call
 * isShowAvatar and then either showAvatar or hideAvatar. showAvatar tags the avatar and name views
 * with the sender id before setUserInfo requests the user. The asynchronous callback writes only
 * into views whose tag still matches, so a view bound to another sender in the meantime keeps that
 * sender's data.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.loadCImgByDeftBorder
import com.lorvelix.bigbang.im.callback.IUserInfoCallback
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.ui.listener.IMsgProvider
import com.lorvelix.bigbang.ui.listener.IUserInfoProvider
import com.lorvelix.bigbang.ui.view.RoundImageView

/**
 * 对方消息容器控制器
 */
abstract class BasePeerMsgCtainerCtrler(msgProvider: IMsgProvider) : BaseMsgContainerController(msgProvider) {

    val TAG = "IMLogic#${javaClass.simpleName}"

    override fun match(type: Int): Boolean {
        // A peer container accepts any type from 300 up; GroupMsgItemController strips the 300 to
        // find the content type, so 301 pairs this container with content type 1.
        return type >= 300
    }


    /**
     * 同一发送者 300 以内的连续消息不重复显示头像
     */
    protected fun isShowAvatar(position: Int, msgModel: SimpleMsgModel): Boolean {
        if (TextUtils.equals(msgModel.senderId, "-1")) {
            return false
        }
        // The previous message comes from the provider; if it has the same sender and the
        // timestamps differ by at most 300, the avatar is hidden, e.g. 1000 then 1250 hides it
        // while 1000 then 1301 shows it.
        if (position > 0) {
            val preMsg = mMsgProvider.getPreMsg(position)
            if (TextUtils.equals(preMsg?.senderId, msgModel.senderId)) {
                if (msgModel.timeStamp - preMsg?.timeStamp!! <= 300) {
                    return false
                }
            }
        }
        return true
    }

    fun showAvatar(itemView: View, userInfoProvider: IUserInfoProvider?, msgModel: SimpleMsgModel) {
        itemView.findViewById<RoundImageView>(R.id.iv_item_avatar)?.visibility = View.VISIBLE
        // This keyed tag and the plain tag on the name view are what the callback in setUserInfo
        // checks before writing.
        itemView.findViewById<RoundImageView>(R.id.iv_item_avatar)?.setTag(R.id.tag_user_avatar, msgModel.senderId)
        itemView.findViewById<LinearLayout>(R.id.layout_item_name)?.visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_item_name)?.setTag(msgModel.senderId)
        setUserInfo(userInfoProvider, msgModel.senderId, itemView)
    }

    fun hideAvatar(itemView: View) {
        itemView.findViewById<RoundImageView>(R.id.iv_item_avatar)?.visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.layout_item_name)?.visibility = View.GONE
        // Also hides the role icon, which showAvatar does not touch; setRole decides its
        // visibility.
        itemView.findViewById<ImageView>(R.id.iv_item_role)?.visibility = View.GONE
    }

    fun setUserInfo(userInfoProvider: IUserInfoProvider?, uid: String, itemView: View) {
        userInfoProvider?.getUserInfoById(uid, object : IUserInfoCallback {
            override fun onGetUserSucceed(user: SimpleUserModel?) {
                if (user != null) {
                    val ivAvatar = itemView.findViewById<RoundImageView>(R.id.iv_item_avatar)
                    val avatarTag = ivAvatar?.getTag(R.id.tag_user_avatar)
                    // A null tag is accepted too, so views never tagged by showAvatar are still
                    // filled.
                    if (avatarTag == null || TextUtils.equals(avatarTag as? String, uid)) {
                        ivAvatar?.loadCImgByDeftBorder(user.avatar)
                    }
                    val tvName = itemView.findViewById<TextView>(R.id.tv_item_name)
                    val nameTag = tvName?.tag
                    if (nameTag == null || TextUtils.equals(nameTag as? String, uid)) {
                        tvName?.text = user.nickname
                    }
                }
            }

            // On failure the avatar and name keep whatever they already showed.
            override fun onGetUserFailed(code: Int, errMsg: String?) {
            }
        })
    }

    /**
     * "9"：群主  "2"：管理员
     */
    fun setRole(role: String?, ivRole: ImageView) {
        ivRole.visibility = View.VISIBLE
        when {
            TextUtils.equals(role, "9") -> ivRole.setImageResource(R.mipmap.ic_group_owner)
            TextUtils.equals(role, "2") -> ivRole.setImageResource(R.mipmap.ic_group_manager)
            else -> ivRole.visibility = View.GONE
        }
    }


}
