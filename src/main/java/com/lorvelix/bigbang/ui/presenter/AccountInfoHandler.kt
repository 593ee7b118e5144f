/*
 * Opens an account dialog for one user and sends the dialog's actions back to GroupChatPresenter.
 * showAccountInfo fills the builder with the user's role and a mic flag from the IM room handler.
 * One shared listener turns each action code into a presenter request.
 */
package com.lorvelix.bigbang.ui.presenter

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.dialog.AccountDialog

class AccountInfoHandler(private val mActivity: FragmentActivity, private val mPresenter: GroupChatPresenter) {

    val mMyUid: String = SimpleIMManager.getInst().myUid

    /**
     * Codes other than 6004, 6005 and 6006 fall through the when and do nothing.
     */
    private val mAccountListener: AccountDialog.DialogAccountListener = object : AccountDialog.DialogAccountListener {
        override fun onDialogAction(action: Int, uid: String) {
            when(action) {
                6004 -> mPresenter.requestExitMic(uid)
                6005 -> mPresenter.requestMicInvite(uid)
                6006 -> mPresenter.showActionMenu(uid)
            }
        }
    }

    fun showAccountInfo(uid: String) {
        val builder = AccountDialog.Builder(mActivity)
        builder.setUid(uid)
        builder.setAccountListener(mAccountListener)
        builder.setRole(SimpleIMManager.getInst().roomHandler.userInfoProvider.getUserRole(uid))
        var mic = SimpleIMManager.getInst().roomHandler.isOnMic(uid)
        // For yourself the flag is your own mic state. For anyone else it is true only when they
        // are on mic and you own the room, so a non-owner viewing an on-mic user gets false.
        if (TextUtils.equals(mMyUid, uid)) builder.setMic(mic)
        else builder.setMic(if (mic) SimpleIMManager.getInst().roomHandler.isOwner(mMyUid) else false)
        builder.build()
    }
}
