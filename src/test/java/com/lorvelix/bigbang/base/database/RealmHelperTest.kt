/*
 * Drives the logged-in user's database through RealmHelper and two readers built on it:
 * MyGroupManager's group list and IMDataBaseHelper's paged single-chat history. login runs before
 * each test and opens the database for a fixed account, which every call below needs. The group
 * test saves through addOrUpdate and waits on a latch for the listener. The history test saves
 * synchronously, then keeps running the main looper until the asynchronous callback fills the
 * page.
 */
package com.lorvelix.bigbang.base.database

import android.os.Looper
import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack
import com.lorvelix.bigbang.im.database.IMDataBaseHelper
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.im.model.body.SingleMsgBodyModel
import com.lorvelix.bigbang.ui.manager.MyGroupManager
import com.lorvelix.bigbang.ui.model.GroupMineModel
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.utils.ContextUtils
import io.realm.RealmObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The logged-in user's database as the app uses it through RealmHelper. */
@RunWith(RobolectricTestRunner::class)
class RealmHelperTest {

    @Before
    fun login() {
        // The database helpers read the application context from here, so it has to be set before
        // initRealm runs.
        ContextUtils.sApplicationContext = RuntimeEnvironment.getApplication()
        // as LoginPresenter does once the account is known
        RealmHelper.getInstance().initRealm("realm-helper-test")
    }

    /**
     * Builds a GroupMineModel keyed by id. Only the group test uses audit_stat, with 1 for a group
     * kept in the list and 0 for one left out.
     */
    private fun group(id: String, name: String, auditStat: Int) = GroupMineModel(id, GroupInfoModel().apply {
        group_id = id
        this.name = name
        audit_stat = auditStat
    })

    @Test
    fun myGroupsListTheSavedGroupsThatPassedReview() {
        RealmHelper.getInstance().addOrUpdate(group("g-1", "Hikers", 1))
        RealmHelper.getInstance().addOrUpdate(group("g-2", "Pending", 0))
        // Saving "g-1" again under a new name should replace the first row, so the list shows it
        // once as "Hikers Club". "g-2", saved with audit_stat 0, is not listed.
        RealmHelper.getInstance().addOrUpdate(group("g-1", "Hikers Club", 1))

        val latch = CountDownLatch(1)
        var groups: List<CommonDialogInfo> = emptyList()
        MyGroupManager.getInstance().getMyGroup(object : MyGroupManager.GroupBackListener {
            override fun backMyGroup(group: List<CommonDialogInfo>) {
                groups = group
                latch.countDown()
            }
        })
        // The listener may run on another thread. The latch, bounded at five seconds, keeps the
        // test from reading groups before the listener has set it.
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        // the "none" entry first, then each reviewed group once, as last saved
        assertEquals(listOf("0", "g-1"), groups.map { it.id })
        assertEquals("Hikers Club", groups[1].content)
    }

    /**
     * Builds a stored message from sender, receiver and timestamp. The timestamp also fills the
     * seconds of ctime, so time 10 gives "…10:00:10".
     */
    private fun message(id: String, from: String, to: String, time: Long) = SimpleMsgModel(BaseMsgModel<SingleMsgBodyModel>()
            .setBody(SingleMsgBodyModel().setToUid(to).setMessageId(id).setUid(from).setCtimeTs(time)
            .setCtime("2021-03-01 10:00:%02d".format(time)) as SingleMsgBodyModel))

    @Test
    fun singleChatHistoryIsThePageBeforeTheCursorOldestFirst() {
        val me = "u-me"
        val friend = "u-friend"
        // Of the eight messages, m3 and m6 involve "u-other", so they belong to other
        // conversations. Only m1, m2, m4, m5, m7 and m8 pass between me and friend.
        assertTrue(IMDataBaseHelper.getInst().saveListToDbSync(listOf(
                message("m1", me, friend, 10), message("m2", friend, me, 20), message("m3", me, "u-other", 25),
                message("m4", me, friend, 30), message("m5", friend, me, 40), message("m6", "u-other", me, 45),
                message("m7", me, friend, 50), message("m8", friend, me, 60))))

        var page: List<String>? = null
        // Cursor 60 and page size 3: messages with friend strictly before 60 are m1(10), m2(20),
        // m4(30), m5(40) and m7(50); m8 at 60 is excluded. The newest three are m4, m5 and m7,
        // returned oldest first.
        IMDataBaseHelper.getInst().getSingleChatMsgFromDBAsync(friend, 60, me, 1, 3, object : RealmQueryCallBack {
            override fun backList(data: List<RealmObject>) {
                page = data.map { (it as SimpleMsgModel).id }
            }

            override fun backEmpty() {
                page = emptyList()
            }
        })
        // Robolectric runs the main looper only when the test idles it. The loop therefore idles
        // it every 10 ms for up to five seconds, until backList or backEmpty sets page.
        val deadline = System.currentTimeMillis() + 5000
        while (page == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // only this conversation, strictly before the cursor, the newest three in time order
        assertEquals(listOf("m4", "m5", "m7"), page)
    }
}
