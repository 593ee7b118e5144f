/*
 * Shows the user's one-to-one chat sessions in a tab, pairing a SingleSessionPresenter with a
 * SingleSessionListAdapter built from the presenter's session list. setViews attaches the
 * presenter, builds the adapter, hands it back to the presenter and starts loadData. The presenter
 * then reports through bind, which switches between the list and an animated empty placeholder.
 * Tapping a session stores it in the shared companion field mCurSession, opens the chat and stops
 * audit-notice handling. A "session out" event clears mCurSession when the ids match and resumes
 * audit handling, with mAuditListened keeping that observer registered at most once.
 */
package com.lorvelix.bigbang.ui.controller

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SessionItemModel
import com.lorvelix.bigbang.im.model.body.JoinFromInfoModel
import com.lorvelix.bigbang.im.model.body.SingleAuditBodyModel
import com.lorvelix.bigbang.ui.adapter.SingleSessionListAdapter
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.notification.NotificationUtil
import com.lorvelix.bigbang.ui.presenter.SingleSessionPresenter
import com.lorvelix.bigbang.ui.view.FrameAnimView
import com.lorvelix.bigbang.ui.view.RoundTextView
import com.lorvelix.bigbang.utils.AnimationUtil
import com.lorvelix.log.CommonLogger
import kotlinx.android.synthetic.main.layout_single_session_list_view.view.*

class SingleSessionTabController(val mActivity: FragmentActivity) : BaseTabViewController(mActivity) {
    private var TAG = "IMLogic#" + javaClass.simpleName
    private var mAdapter: SingleSessionListAdapter? = null

    private var mSingleSessionPresenter: SingleSessionPresenter? = null

    // Creates the presenter on first call, so attachView, bind and every later caller share one
    // instance; the cast widens it to the base presenter type the superclass expects.
    override fun getControPresenter():IPresenter<IBaseView<IBaseModel>>{
        if(mSingleSessionPresenter==null){
            mSingleSessionPresenter = SingleSessionPresenter(mActivity)
        }
        return mSingleSessionPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    companion object {
        /**
         * Kept in the companion object, so it is shared by every instance of this controller; it
         * holds the session last opened from the list until a matching session-out event sets it
         * back to null.
         */
        var mCurSession: SessionItemModel? = null
    }

    // True while mSingleAuditListener is registered with the dispatcher; both the register and
    // remove helpers check it, so the observer is never added twice or removed when absent.
    private var mAuditListened = false

    // Registered in setViews, removed when a chat is opened and registered again on a session-out
    // event; payloads that are not SingleAuditBodyModel are ignored.
    private val mSingleAuditListener = object : EventDispatcher.ObserverListener {
        override fun callback(event: String?, obj: Any?) {
            if (obj is SingleAuditBodyModel) {
                mSingleSessionPresenter?.handleSingleAudit(obj)
            }
        }
    }

    // Expects the clicked view's tag to be a SessionItemModel; a null view or any other tag does
    // nothing.
    private val mSessionClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val session = v?.tag
            if (session is SessionItemModel) {
                mCurSession = session
                val from = JoinFromInfoModel()
                from.type = 11
                SimpleIMManager.getInst().openChat(mActivity, session.mSessionId, from)
                // While the opened chat is active, audit notices no longer reach the presenter
                // until the session-out callback registers the listener again.
                removeSingleAuditListener()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        checkNotificationFunc()
    }

    // The adapter is created only when the presenter already has a session list and a context is
    // available; otherwise mAdapter stays null and the RecyclerView gets no adapter.
    override fun setViews() {
        getControPresenter().attachView(this)
        mSingleSessionPresenter?.apply {
            mSessionList?.let { list ->
                this@SingleSessionTabController.context?.let {
                    this@SingleSessionTabController.mAdapter = SingleSessionListAdapter(it, list)
                }
            }
        }
        mAdapter?.mItemClickListener = mSessionClickListener

        // The presenter receives the adapter before loadData, so the data it loads can update the
        // same adapter the RecyclerView displays.
        mSingleSessionPresenter?.mAdapter = mAdapter
        mSingleSessionPresenter?.loadData()

        rv.rv_session_list.layoutManager = LinearLayoutManager(context)
        rv.rv_session_list.adapter = mAdapter

        registerSessionOutListener()

        registerSingleAuditListener()
    }

    // Only acts when the list has at least one session; with no adapter or zero items, the banner
    // keeps its previous visibility. While notifications are off, each call sets a new touch
    // listener that replaces the previous one.
    private fun checkNotificationFunc() {
        if (mAdapter != null && mAdapter!!.itemCount > 0) {
            if (NotificationUtil.isNotificationEnable(mActivity)) {
                rv.layout_notification_open.visibility = View.GONE
            } else {
                rv.layout_notification_open.visibility = View.VISIBLE
                rv.layout_notification_open.findViewById<TextView>(R.id.tv_open_notification)?.setOnTouchListener(object : OnClickEffectTouchListener() {
                    override fun onTouchClick(v: View?) {
                        NotificationUtil.openNotification(mActivity)
                    }

                })
            }
        }
    }

    /**
     * 注册监听主动离群的监听
     */
    private fun registerSessionOutListener() {
        // Treats the payload as the session id String. Audit handling is re-registered on every
        // such event, whether or not the id matched mCurSession.
        EventDispatcher.getInstance().observer("event_session_out", mActivity, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                CommonLogger.i(TAG, "EventDispatcher receive event ession out")
                if (TextUtils.equals(mCurSession?.mSessionId, (obj as String))) {
                    mCurSession = null
                }
                registerSingleAuditListener()
            }
        })
    }

    private fun registerSingleAuditListener() {
        if (mAuditListened) return
        EventDispatcher.getInstance().observer("event_single_audit_notice", mActivity, mSingleAuditListener)
        mAuditListened = true
    }

    private fun removeSingleAuditListener() {
        if (mAuditListened) {
            EventDispatcher.getInstance().removeObserver("event_single_audit_notice", mSingleAuditListener)
            mAuditListened = false
        }
    }

    override fun onUserVisibleHint(isVisibleToUser: Boolean) {

    }

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_single_session_list_view
    }

    // Tags other than the presenter's list and empty tags are ignored.
    override fun bind(tag: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        if (tag == mSingleSessionPresenter?.TAG_SESSION_LIST) {
            showSession()
        }else if(tag == mSingleSessionPresenter?.TAG_SESSION_EMPTY){
            showEmptyView()
        }
    }


    private fun showEmptyView() {
        rv.v_space.visibility = View.GONE
        rv.rv_session_list.visibility = View.GONE
        rv.layout_empty.visibility = View.VISIBLE
        setEmptyView()
    }

    // Falls back to the empty view when there is no adapter or it has no items, even if the
    // presenter reported a list.
    private fun showSession() {
        if (mAdapter == null || mAdapter!!.itemCount <= 0) {
            showEmptyView()
        } else {
            // Stops the placeholder animation that setEmptyView started before the empty layout is
            // hidden.
            rv.findViewById<FrameAnimView>(R.id.group_av_anim)?.clearAnimation()
            rv.layout_empty.visibility = View.GONE
            rv.v_space.visibility = View.VISIBLE
            rv.rv_session_list.visibility = View.VISIBLE
            mAdapter?.notifyDataSetChanged()
            // Checked again here because the banner depends on itemCount, which is nonzero only
            // after data has arrived.
            checkNotificationFunc()
        }
    }

    private fun setEmptyView(){
        // Loads the frame sequence before startAnim runs; the empty-state action button is hidden
        // in this tab.
        rv.findViewById<FrameAnimView>(R.id.group_av_anim).setResIds(AnimationUtil.LOADING_EYE_ANIM, 50)
        rv.findViewById<TextView>(R.id.group_tv_empty)?.text = context?.getString(R.string.txt_tip_no_session)
        rv.findViewById<RoundTextView>(R.id.group_tv_empty_action)?.let { it.visibility = View.GONE }
        rv.findViewById<FrameAnimView>(R.id.group_av_anim)?.startAnim()
    }
}
