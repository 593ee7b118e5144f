/*
 * HomePresenter is created in getPresenter and holds the current tab and the unread chat count.
 * initViews wires the tab clicks and the event observers, then asks the presenter for data; its
 * "initTab" reply comes back through bind and picks the starting tab. selectTab and onNewIntent
 * both go through the presenter's current tab. The event observers keep the messages badge, and
 * the login state, in step with the rest of the app.
 */
package com.lorvelix.bigbang.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.SimpleActivityManager
import com.lorvelix.bigbang.base.activity.BaseFragmentActivity
import com.lorvelix.bigbang.base.fragment.BaseFragment
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.push.navigation.NavigationUtils
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.activity.login.LoginActivity
import com.lorvelix.bigbang.ui.presenter.HomePresenter
import com.lorvelix.bigbang.ui.presenter.LocalNoticePresenter
import com.lorvelix.bigbang.ui.presenter.ProfilePresenter
import com.lorvelix.bigbang.ui.view.CustomTabView
import com.lorvelix.bigbang.ui.view.floating.FloatViewManager
import com.lorvelix.flycotablayout.utils.UnreadMsgUtils
import com.lorvelix.flycotablayout.widget.MsgView

import org.jetbrains.anko.startActivity

/**
 * The main screen: four tabs (rooms, discover, messages, mine) built by HomePresenter, each tab's
 * fragment added once and shown again on return, and the messages tab's badge.
 */
class HomeActivity : BaseFragmentActivity() {

    /**
     * Assigned only in getPresenter; initViews, bind and getFragment read it, so getPresenter must
     * have run first or the lateinit access throws.
     */
    private lateinit var mHomePresenter: HomePresenter
    /**
     * The four tab views in the order room, discover, messages, mine; an index into this list is
     * the index that selectTab, initImage and the animations use.
     */
    private lateinit var mTabs: List<CustomTabView>

    override fun useDefaultTitle() = false

    override fun getContentLayoutId() = R.layout.layout_activity_home

    override fun getPresenter(): HomePresenter {
        mHomePresenter = HomePresenter(this)
        return mHomePresenter
    }

    override fun parseIntent() {
    }

    /**
     * Delegates to the presenter, which picks the fragment for its current tab.
     */
    override fun getFragment(): BaseFragment? = mHomePresenter.getFragment()

    override fun getFragmentArguments(): Bundle? = null

    override fun initViews() {
        mTabs = listOf(R.id.home_tab_room, R.id.home_tab_discover, R.id.home_tab_msg, R.id.home_tab_mine)
                .map { findViewById<CustomTabView>(it) }
        // A click passes only its index, so pushIntent stays null and a tap is never treated as
        // coming from a push.
        mTabs.forEachIndexed { index, tab -> tab.setOnClickListener { selectTab(index) } }
        observeEvents()
        mHomePresenter.loadData()
        // The user info is fetched only when a login is cached; with none, the call is skipped.
        CommonCache.getInstance().loginInfo?.let { mHomePresenter.getUserInfo(it.uid) }
        mHomePresenter.getNewFans()
    }

    override fun bind(viewType: String?, mainData: IBaseModel?, subData: MutableList<Any>?) {
        if ("initTab" == viewType) {
            mTabs.forEachIndexed { index, tab -> tab.initImage(index) }
            // When NavigationUtils.process marks the launching intent as ACTION_SINGLE, the screen
            // opens on the messages tab (index 2); otherwise it opens on rooms (index 0).
            selectTab(if (NavigationUtils.process(intent) == NavigationUtils.ACTION_SINGLE) 2 else 0, intent)
        }
    }

    /**
     * A tap on the tab in front posts "event_home_tab_reselect" with its index; another tab
     * plays the tab animations and brings its fragment to the front.
     */
    private fun selectTab(index: Int, pushIntent: Intent? = null) {
        // A null pushIntent is replaced by an empty Intent so process always gets an argument;
        // only an ACTION_SINGLE result counts as fromPush.
        val fromPush = NavigationUtils.process(pushIntent ?: Intent()) == NavigationUtils.ACTION_SINGLE
        val last = mHomePresenter.mCurTab
        // A tap on the tab already in front only announces the reselect. A push aimed at that same
        // tab still falls through to setCurTab and addFragment.
        if (last == index && !fromPush) {
            EventDispatcher.getInstance().postEvent("event_home_tab_reselect", index)
            return
        }
        // The animations run only on a real change; a negative last means no tab has been picked
        // yet, so there is none to close.
        if (last != index) {
            if (last >= 0) mTabs[last].closeAnim(last)
            mTabs[index].openAnim(index)
        }
        mHomePresenter.setCurTab(index, fromPush)
        // Each tab is tagged by its index, e.g. "home_tab_2" for messages.
        mHomePresenter.getFragment()?.let { addFragment(it, null, "home_tab_$index", false) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent current, so later reads of intent (as in bind) see the newest
        // intent rather than the launching one.
        setIntent(intent)
        if (NavigationUtils.process(intent) == NavigationUtils.ACTION_SINGLE) {
            // Only ACTION_SINGLE intents switch tabs here; any other intent leaves the current tab
            // as it is.
            selectTab(2, intent)
        }
    }

    private fun observeEvents() {
        val dispatcher = EventDispatcher.getInstance()
        dispatcher.observer("event_session_unread_plus", this, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                // The posted delta is added to the stored count, and the sum is clamped at zero: 3
                // plus -5 gives 0. A payload that is not an Int adds nothing.
                mHomePresenter.newMsg = maxOf(0, mHomePresenter.newMsg + (obj as? Int ?: 0))
                updateMsgBadge()
            }
        })
        dispatcher.observer("event_session_all_unread", this, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                // The count is replaced outright; a payload that is not an Int resets it to 0.
                mHomePresenter.newMsg = obj as? Int ?: 0
                updateMsgBadge()
            }
        })
        // One shared listener for events that only change the notice and fan dots: it redraws the
        // badge from the current state without touching the count.
        val badgeListener = object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                updateMsgBadge()
            }
        }
        dispatcher.observer("event_notice", this, badgeListener)
        dispatcher.observer("event_tab", this, badgeListener)
        dispatcher.observer("event_notice_fan_new", this, badgeListener)
        dispatcher.observer("event_show_floating", this, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                // this@HomeActivity is needed because a plain this here is the listener object.
                FloatViewManager.getInstance().show(this@HomeActivity)
            }
        })
        // 40303, 40304, 40397 and 40502 (the login is gone) and logging out lead back to login.
        dispatcher.observer("event_go_login", this, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                SimpleIMManager.getInst().logOutIM()
                // the server's configuration (fetched once per version) and the first entry
                // outlive the account: the next start shows the login screen
                val config = CommonCache.getInstance().configModel
                // The config is read before clearCache and saved right after; doing these steps in
                // the other order would lose it.
                CommonCache.getInstance().clearCache()
                CommonCache.getInstance().saveConfigInfo(config)
                CommonCache.getInstance().saveBooleanCache("first_enter", false)
                SimpleActivityManager.finishAll()
                // Anko's startActivity builds the Intent for LoginActivity from its type
                // parameter.
                startActivity<LoginActivity>()
            }
        })
    }

    /**
     * Unread chats show their count on the messages tab; with none, unread notices or new fans
     * show a dot.
     */
    private fun updateMsgBadge() {
        val badge = findViewById<MsgView>(R.id.home_msg_badge)
        when {
            // A chat count wins over the dot. With newMsg 4 the badge shows 4 even if notices are
            // unread; with newMsg 0 and one unread notice it shows the dot (count 0).
            mHomePresenter.newMsg > 0 -> UnreadMsgUtils.show(badge, mHomePresenter.newMsg)
            LocalNoticePresenter.unReadCount > 0 || ProfilePresenter.hasNewFan() -> UnreadMsgUtils.show(badge, 0)
            else -> badge.visibility = View.GONE
        }
    }
}
