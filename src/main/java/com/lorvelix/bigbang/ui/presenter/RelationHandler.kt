/*
 * Drives one relation banner for a chat session. The show methods set its text and touch listeners
 * for a follow, mutual-follow or already-followed state. Touching the action sends a follow
 * request through the FollowManager singleton; mFollowListener then stores the returned relation
 * on the account, reports it to IRelationListener and switches the banner to a followed state.
 * Touching close hides the banner and saves a remark on the session. Every view call goes through
 * mRelationLayout?., so a null layout makes the show and hide methods do nothing.
 */
package com.lorvelix.bigbang.ui.presenter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.database.IMDataBaseHelper
import com.lorvelix.bigbang.im.database.model.SessionItemModel
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.manager.FollowManager
import com.lorvelix.bigbang.ui.model.FollowInfoModel
import com.lorvelix.bigbang.ui.model.SimpleCommonModel
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.utils.ToastUtils
import com.growingio.android.sdk.autoburry.VdsAgent

class RelationHandler(mAccountInfo: AccountInfo?, mSession: SessionItemModel?, mRelationLayout: View?, mIRelationListener: IRelationListener?) {

    private val mAccountInfo: AccountInfo? = mAccountInfo
    private val mSession: SessionItemModel? = mSession
    private val mRelationLayout: View? = mRelationLayout
    private val mIRelationListener: IRelationListener? = mIRelationListener

    /**
     * The banner is hidden first and the closed marker saved second, so the banner disappears even
     * when there is no session to save.
     */
    private val mCloseListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            hideRelation()
            setClose()
        }
    }

    private val mConcernBothListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            requestConcernBoth()
        }
    }

    private val mConcernPeerListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            requestConcernPeer()
        }
    }

    // Marks the relation tip as already shown for this session
    private fun setClose() {
        if (mSession != null) {
            mSession.mRemark = "concern_presented"
            // Writes the session with its new remark through IMDataBaseHelper. With a null session
            // nothing is stored and the banner is only hidden.
            IMDataBaseHelper.getInst().saveToDb(mSession, null)
        }
    }

    /**
     * Sends the same single follow request as the peer action.
     */
    private fun requestConcernBoth() {
        requestConcernPeer()
    }

    fun hideRelation() {
        mRelationLayout?.visibility = View.GONE
        // Reports the visibility change to VdsAgent after setting it. Each show method does the
        // same with VISIBLE.
        mRelationLayout?.let { VdsAgent.onSetViewVisibility(it, View.GONE) }
    }

    /**
     * Neither this method nor showConcernPeer resets the action colour, logo or background. A
     * layout already switched to a followed state therefore keeps its grey style if either is
     * called on it.
     */
    fun showConcernBothTip() {
        mRelationLayout?.visibility = View.VISIBLE
        mRelationLayout?.let { VdsAgent.onSetViewVisibility(it, View.VISIBLE) }
        mRelationLayout?.findViewById<TextView>(R.id.tv_relation)?.setText(R.string.txt_tip_concern_both)
        mRelationLayout?.findViewById<TextView>(R.id.tv_action)?.setText(R.string.txt_action_follow_each)
        mRelationLayout?.findViewById<LinearLayout>(R.id.layout_action)?.setOnTouchListener(mConcernBothListener)
        mRelationLayout?.findViewById<ImageView>(R.id.iv_close)?.setOnTouchListener(mCloseListener)
    }

    fun showConcernPeer() {
        mRelationLayout?.visibility = View.VISIBLE
        mRelationLayout?.let { VdsAgent.onSetViewVisibility(it, View.VISIBLE) }
        mRelationLayout?.findViewById<TextView>(R.id.tv_relation)?.setText(R.string.txt_tip_concern_peer)
        mRelationLayout?.findViewById<TextView>(R.id.tv_action)?.setText(R.string.txt_action_follow)
        mRelationLayout?.findViewById<LinearLayout>(R.id.layout_action)?.setOnTouchListener(mConcernPeerListener)
        mRelationLayout?.findViewById<ImageView>(R.id.iv_close)?.setOnTouchListener(mCloseListener)
    }

    /**
     * Shows the followed state by greying the action text, hiding its logo and swapping its
     * background. It also removes the action's touch listener so the action can send no more
     * requests, while close still works. followSuccess uses this state for relation "1".
     */
    fun showConcernedTip() {
        mRelationLayout?.visibility = View.VISIBLE
        mRelationLayout?.let { VdsAgent.onSetViewVisibility(it, View.VISIBLE) }
        mRelationLayout?.findViewById<TextView>(R.id.tv_relation)?.setText(R.string.txt_tip_concern_peer)
        // The !! is reached only after mRelationLayout and the tv_action lookup are non-null,
        // because a ?. call skips its argument when the receiver is null.
        mRelationLayout?.findViewById<TextView>(R.id.tv_action)?.setTextColor(mRelationLayout!!.context.getColor(R.color.c_C5C5C5))
        mRelationLayout?.findViewById<TextView>(R.id.tv_action)?.setText(R.string.txt_action_follow_it)
        mRelationLayout?.findViewById<ImageView>(R.id.iv_action_logo)?.visibility = View.GONE
        mRelationLayout?.findViewById<LinearLayout>(R.id.layout_action)?.setBackgroundResource(R.drawable.stroke_9b9b9b_round_corner_14)
        mRelationLayout?.findViewById<LinearLayout>(R.id.layout_action)?.setOnTouchListener(null)
        mRelationLayout?.findViewById<ImageView>(R.id.iv_close)?.setOnTouchListener(mCloseListener)
    }

    /**
     * Uses the same greyed state as showConcernedTip but with the follow-all action text.
     * followSuccess uses it for relation "3".
     */
    fun showConcernedBothTip() {
        mRelationLayout?.visibility = View.VISIBLE
        mRelationLayout?.let { VdsAgent.onSetViewVisibility(it, View.VISIBLE) }
        mRelationLayout?.findViewById<TextView>(R.id.tv_relation)?.setText(R.string.txt_tip_concern_peer)
        mRelationLayout?.findViewById<TextView>(R.id.tv_action)?.setTextColor(mRelationLayout!!.context.getColor(R.color.c_C5C5C5))
        mRelationLayout?.findViewById<TextView>(R.id.tv_action)?.setText(R.string.txt_action_follow_all)
        mRelationLayout?.findViewById<ImageView>(R.id.iv_action_logo)?.visibility = View.GONE
        mRelationLayout?.findViewById<LinearLayout>(R.id.layout_action)?.setBackgroundResource(R.drawable.stroke_9b9b9b_round_corner_14)
        mRelationLayout?.findViewById<LinearLayout>(R.id.layout_action)?.setOnTouchListener(null)
        mRelationLayout?.findViewById<ImageView>(R.id.iv_close)?.setOnTouchListener(mCloseListener)
    }

    /**
     * Without an account nothing is sent and no callback follows. The listener is set on the
     * singleton before follow() so that the result reaches this handler. The model carries the
     * account uid and the fixed value 2.
     */
    private fun requestConcernPeer() {
        if (mAccountInfo != null) {
            FollowManager.getInstance().setFollowListener(mFollowListener)
            FollowManager.getInstance().setAccount(mAccountInfo)
                    .setModel(FollowInfoModel(mAccountInfo.uid, 2)).follow()
        }
    }

    private fun checkRelation(relationModel: AccountInfo?) {
        when (relationModel?.relation) {
            "0" -> {

            }
            "1" -> {

            }
            "2" -> {

            }
            "3" -> {

            }
            else -> return
        }
    }

    var mFollowListener: FollowManager.FollowBackListener = object : FollowManager.FollowBackListener {
        override fun followSuccess(isFollow: Boolean, data: SimpleCommonModel?) {
            // The relation is stored and reported even when it is null, and the isFollow flag is
            // never read. Only "1" and "3" change the banner; any other value leaves it as it was.
            mAccountInfo?.relation = data?.relation
            mIRelationListener?.onRelationChanged(data?.relation)
            when (data?.relation) {
                "1" -> {
                    showConcernedTip()
                }
                "3" -> {
                    showConcernedBothTip()
                }
            }
        }

        override fun followFailed() {
            // On failure the banner and the stored relation stay unchanged, and only a toast is
            // shown.
            ToastUtils.show(R.string.txt_concern_failed_tip)
        }
    }

    /**
     * Receives each relation returned by a successful follow, possibly null, before the banner is
     * updated.
     */
    interface IRelationListener {
        fun onRelationChanged(newRelation: String?)
    }
}
