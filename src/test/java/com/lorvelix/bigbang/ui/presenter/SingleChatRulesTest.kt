package com.lorvelix.bigbang.ui.presenter

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SessionItemModel
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.adapter.SingleChatAdapter
import com.lorvelix.bigbang.ui.model.login.LoginInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules single chat rests on: unread counting of a session, the order of server message ids. */
@RunWith(RobolectricTestRunner::class)
class SingleChatRulesTest {

    private fun msg(id: String, from: String, to: String, read: Int = 0) = SimpleMsgModel().setId(id).setSenderId(from)
            .setToId(to).setSessionType(1).setType(0).setContent("m$id").setRead(read).setTimeStamp(1_700_000_000).setTime("2023-11-14 22:13:20")

    @Before
    fun login() {
        TestAccount.loggedOut()
        CommonCache.getInstance().saveLoginInfo(LoginInfo().apply { uid = "me" })
    }

    @After
    fun tearDown() {
        TestAccount.dropIM()
        TestAccount.loggedOut()
    }

    @Test
    fun unreadCountsOnlyThePeersUnreadMessages() {
        val sessions = SimpleIMManager.getInst().sessionProcessor
        val total = mutableListOf<Int>()
        val listener = EventDispatcher.ObserverListener { _, obj -> total.add(obj as Int) }
        EventDispatcher.instance.observerForever("event_session_unread_plus", listener)
        fun session() = SessionItemModel.NAME_SESSION_ID.let {
            com.lorvelix.bigbang.base.database.RealmHelper.getInstance()
                    .queryByFieldFirst(SessionItemModel::class.java, it, "bob") as SessionItemModel
        }
        try {
            sessions.updateSessionByMessage(msg("101", "bob", "me"), true)
            sessions.updateSessionByMessage(msg("102", "bob", "me"), true)
            // read on arrival (the chat was open), and my own message: no unread
            sessions.updateSessionByMessage(msg("103", "bob", "me", read = 1), true)
            sessions.updateSessionByMessage(msg("104", "me", "bob"), false)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(2, session().mUnreadCnt)
            assertEquals("m104", session().mMsgContent)

            sessions.clearUnread(session())
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(0, session().mUnreadCnt)
            assertEquals(listOf(1, 1, -2), total)
        } finally {
            EventDispatcher.instance.removeObserver("event_session_unread_plus", listener)
        }
    }

    @Test
    fun pulledMessagesAfterTheLastShownOneAreAppendedInIdOrder() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val presenter = SingleChatPresenter(activity)
        presenter.mMsgList.addAll(listOf(msg("8", "bob", "me"), msg("9", "bob", "me")))
        val inserted = mutableListOf<Pair<Int, Int>>()
        presenter.mAdapter = SingleChatAdapter(activity, presenter.mMsgList).apply {
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(start: Int, count: Int) {
                    inserted.add(start to count)
                }
            })
        }
        // after a reconnect the pull holds the last shown message again and the new ones: "10"
        // comes after "9"
        SingleChatPresenter::class.java.getDeclaredMethod("handleLoadNewMsgSuccess", List::class.java,
                Boolean::class.javaPrimitiveType, String::class.java, ArrayList::class.java).apply { isAccessible = true }
                .invoke(presenter, listOf(msg("9", "bob", "me"), msg("10", "bob", "me"), msg("11", "bob", "me")),
                        true, "9", ArrayList<SimpleMsgModel>())

        assertEquals(listOf("8", "9", "10", "11"), presenter.mMsgList.map { it.id })
        assertEquals(listOf(2 to 2), inserted)
    }
}
