/*
 * Runs the discover tab's search end to end under Robolectric against the test server. Before each
 * test a new account with a random number is cached as logged in, so launch() opens home. Tests
 * then make other accounts, groups and tags on the server through TestAccount and reach the screen
 * with launch, tap and next. They check the result rows, following a user, paging, and the word
 * history and recent groups that must outlive the activity. Each instance gets its own random
 * word, so searches rarely match accounts left by other tests.
 */
package com.lorvelix.bigbang.ui.activity.search

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.StartProgram
import com.lorvelix.bigbang.StartProgram.Companion.launch
import com.lorvelix.bigbang.StartProgram.Companion.next
import com.lorvelix.bigbang.StartProgram.Companion.settle
import com.lorvelix.bigbang.StartProgram.Companion.tap
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.bigbang.base.database.RealmHelper
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.im.model.SearchGroupInfo
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.activity.group.GroupCoverActivity
import com.lorvelix.bigbang.ui.controller.search.SearchHistoryController
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.ui.controller.search.SearchRecentController
import com.scwang.smart.refresh.layout.api.RefreshLayout
import io.realm.Sort
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Search from the discover tab, against the server stand-in's groups, users and topics. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class SearchJobTest {
    /**
     * JUnit makes a new instance for each test, so each test searches its own word, e.g.
     * "kiwi48213".
     */
    private val word = "kiwi" + (10000..99999).random()

    /**
     * loggedOut empties the cache but keeps the server configuration; cacheLoggedIn then makes and
     * caches an account with an 11-digit number, "13" plus nine digits.
     */
    @Before
    fun loggedIn() {
        TestAccount.loggedOut()
        TestAccount.cacheLoggedIn("13" + (100000000..999999999).random(), "Eve")
    }

    /** Another phone's account named after the word; with a group, it also owns one tagged with it. */
    private fun someone(name: String, group: Boolean = false): JsonObject {
        // The device id "phone-…" keeps this login apart from the cached one, which TestAccount
        // logs in as "test-<mobile>".
        val login = TestAccount.login("13" + (100000000..999999999).random(), "phone-$name")
        TestAccount.api("api/user/update", mapOf("nickname" to name), login)
        if (group) {
            val gid = TestAccount.api("api/group/add", mapOf("name" to "$name room", "act" to "create"), login)
                .getAsJsonObject("group_info").get("group_id").asString
            // The tag word+"fans" is the text the search lists as a topic on the all tab and on
            // tab 3.
            TestAccount.api("api/group/update", mapOf("group_id" to gid, "tags" to "${word}fans"), login)
        }
        return login
    }

    /** The discover tab's search screen. */
    private fun searchScreen(): SearchActivity {
        val home = launch() as HomeActivity
        tap(home.findViewById(R.id.home_tab_discover))
        // The fragment tagged home_tab_1 is the discover page; its iv_left view opens the search
        // screen.
        tap(home.supportFragmentManager.findFragmentByTag("home_tab_1")!!.requireView().findViewById(R.id.iv_left))
        return next() as SearchActivity
    }

    /** The discover tab's search, the word typed and sent from the keyboard. */
    private fun search(): SearchActivity {
        val screen = searchScreen()
        tap(screen.findViewById(R.id.edit_search))
        // Sending IME_ACTION_SEARCH through onEditorAction submits the way the keyboard's search
        // key does; settle runs before the results are read.
        screen.findViewById<EditText>(R.id.edit_search).apply { setText(word); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        settle()
        return screen
    }

    private fun page(screen: SearchActivity, tab: Int): RecyclerView {
        val pager = screen.findViewById<ViewPager>(R.id.vp_content)
        assertEquals(tab, pager.currentItem)
        // ViewPager's children are not kept in page order, so the page is found by position: each
        // page is one pager width wide, so page i starts at i*width. At w360dp and xxhdpi the
        // width is 1080 px, so tab 3's page has left 3240.
        return (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.currentItem * pager.width }
            .findViewById(R.id.circle_recycler_view)
    }

    /**
     * Only the laid-out children are returned, not every adapter item.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    @Test
    fun searchFindsGroupsUsersAndTopicsFollowsAndOpensAGroup() {
        // Ann's account yields all three expected texts: the user "<word>Ann", the group
        // "<word>Ann room" and the tag "<word>fans".
        val ann = someone("${word}Ann", group = true)
        val screen = search()
        val all = page(screen, 0)
        val texts = rows(all).flatMap { StartProgram.texts(it) }
        assertTrue(texts.toString(), texts.containsAll(listOf("${word}Ann room", "${word}Ann", "${word}fans")))

        tap(rows(all).first { "${word}Ann" in StartProgram.texts(it) }.findViewById(R.id.layout_follow))
        settle()
        // Ann's fans list, read as Ann, must hold exactly the cached account's uid.
        assertEquals(listOf(CommonCache.getInstance().accountInfo!!.uid), TestAccount.api("api/follow/fans", emptyMap(), ann)
            .getAsJsonArray("list").map { it.asJsonObject["account_info"].asJsonObject["uid"].asString })

        // The last row that has a search_more view is taken as the topics section; tapping it
        // moves the pager to tab 3.
        tap(rows(all).last { it.findViewById<View?>(R.id.search_more) != null }.findViewById(R.id.search_more))
        assertEquals(listOf("${word}fans"), rows(page(screen, 3)).flatMap { StartProgram.texts(it) })

        // tl_top is a SlidingTabLayout: its first child is the strip, and child i of the strip is
        // tab i, so this taps tab 0.
        tap((screen.findViewById<ViewGroup>(R.id.tl_top).getChildAt(0) as ViewGroup).getChildAt(0))
        tap(rows(page(screen, 0)).first { "${word}Ann room" in StartProgram.texts(it) })
        val cover = next()!!
        assertTrue(cover is GroupCoverActivity)
        // the search is remembered: the word in the history, the group among the recent results
        assertEquals(word, screen.historyController!!.mData[0])
        // The newest SearchGroupInfo by time must be the group just opened.
        assertEquals("${word}Ann room", RealmHelper.getInstance().getRealm()!!.where(SearchGroupInfo::class.java)
            .sort("time", Sort.DESCENDING).findFirst()!!.groupInfoModel!!.name)
    }

    @Test
    fun theHistoryKeepsTheLast20WordsNewestFirstForTheNextVisit() {
        launch()
        val visit = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val history = visit.get().historyController!!
        (1..21).forEach { history.addHistoryData("w$it") }
        history.addHistoryData("w5")
        // The first visit is paused and stopped before a second visit reads the history, so the
        // list has to outlive the activity.
        visit.pause().stop()
        settle()
        val kept = Robolectric.buildActivity(SearchActivity::class.java).setup().get().historyController!!.mData
        assertEquals(listOf("w5", "w21", "w20"), kept.take(3))
        assertEquals(listOf(20, 1, 0), listOf(kept.size, kept.count { it == "w5" }, kept.count { it == "w1" }))
    }

    @Test
    fun deletingTheOldestWordKeepsTheOthers() {
        val screen = searchScreen()
        val history = screen.historyController!!
        listOf("w1", "w2", "w3").forEach { history.addHistoryData(it) }
        // the keyboard opening on the search field shows the history
        screen.softKeyboardPop(0)
        settle()
        val list = screen.findViewById<RecyclerView>(R.id.recycle_history)
        // Newest first, the list is w3, w2, w1, so adapter position 2 holds w1.
        tap(list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById(R.id.delete_search_history))
        assertEquals(listOf("w3", "w2"), history.mData)
    }

    @Test
    fun theRecentGroupsKeepTheLatest20() {
        launch()
        for (i in 1..21) {
            SearchRecentController.recordGroupHistory(GroupInfoModel().apply { group_id = "g$i"; name = "G$i" })
            // The pause keeps each record's time apart, so "oldest" has a single answer when the
            // list is trimmed.
            Thread.sleep(2)
            settle()
        }
        val kept = RealmHelper.getInstance().getRealm()!!.where(SearchGroupInfo::class.java).findAll().map { it.gid }
        // Twenty-one groups recorded, twenty kept: only g1, the first recorded, is dropped.
        assertEquals((2..21).map { "g$it" }.toSet(), kept.toSet())
    }

    @Test
    fun aTabLoadsMoreResultsAPageAtATime() {
        // Twenty-five users named word+0 to word+24 make one full page of 20 and five more.
        repeat(25) { someone("$word$it") }
        val screen = search()
        // Tab 2 of the strip is the users page.
        tap((screen.findViewById<ViewGroup>(R.id.tl_top).getChildAt(0) as ViewGroup).getChildAt(2))
        val users = page(screen, 2)
        assertEquals(20, users.adapter!!.itemCount)
        val inserted = mutableListOf<Pair<Int, Int>>()
        users.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart to itemCount }
        })
        (users.parent as RefreshLayout).autoLoadMore()
        settle()
        assertEquals(25, users.adapter!!.itemCount)
        // The second page must arrive as a single insertion of 5 rows at position 20.
        assertEquals(listOf(20 to 5), inserted)
    }
}
