/*
 * Seeds the server through TestAccount: the cached account follows an author who has made a number
 * of text posts, then the app launches and opens its discover tab. The tab's feeds are told apart
 * by each RecyclerView's UGCListAdapter story type, found by walking the view tree. Scrolling a
 * feed to its last row and settling loads the next page, so with 21 posts the follow feed shows 20
 * and then all 21. Pulling to refresh brings the hot feed back to one page of 20.
 */
package com.lorvelix.bigbang.ui.fragment

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.StartProgram.Companion.launch
import com.lorvelix.bigbang.StartProgram.Companion.settle
import com.lorvelix.bigbang.StartProgram.Companion.tap
import com.lorvelix.bigbang.StartProgram.Companion.texts
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.activity.search.SearchActivity
import com.lorvelix.bigbang.ui.adapter.UGCListAdapter
import com.lorvelix.bigbang.ui.controller.ugc.UGCListController.Companion.STORY_TYPE_HOME
import com.lorvelix.bigbang.ui.controller.ugc.UGCListController.Companion.STORY_TYPE_HOME_FOLLOW
import com.lorvelix.bigbang.ui.ugc.browse.activity.UGCBroseActivity
import com.lorvelix.flycotablayout.SlidingTabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The discover tab's hot and follow feeds from the start, with their paging. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class DiscoverTabTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * 136 plus eight random digits; each call makes a new number, so the cached account and the
     * author differ.
     */
    private fun mobile() = "136" + (10000000..99999999).random()

    @Before
    fun freshDevice() = TestAccount.loggedOut()

    /** Someone with [posts] posts on their timeline, whom the cached account follows; the discover tab open. */
    private fun discoverTab(posts: Int): View {
        // The cached account is the one the app starts logged in as; the author is a separate
        // server login.
        val me = TestAccount.cacheLoggedIn(mobile(), "Hal")
        val author = TestAccount.login(mobile(), "author-phone")
        TestAccount.api("api/user/update", mapOf("nickname" to "Fay"), author)
        // Posts are text "post 0", "post 1" and so on, sent with to_user 1.
        repeat(posts) {
            TestAccount.api("api/story/add", mapOf("send_to" to """{"to_user":1}""",
                    "res" to """[{"type":1,"content":"post $it"}]"""), author)
        }
        // The follow is made as the cached account, whose login is turned into JSON for the API
        // helper.
        TestAccount.api("api/follow/follow", mapOf("fuid" to author.getAsJsonObject("login_info")["uid"].asString),
                Gson().toJsonTree(me).asJsonObject)
        val home = launch() as HomeActivity
        tap(home.findViewById(R.id.home_tab_discover))
        // The discover tab's fragment is tagged home_tab_1.
        return home.supportFragmentManager.findFragmentByTag("home_tab_1")!!.requireView()
    }

    /**
     * Picks the first list in the tab whose adapter's story type matches.
     */
    private fun feed(tab: View, type: Int): RecyclerView = lists(tab).first { (it.adapter as UGCListAdapter).mStoryType == type }

    /**
     * Collects RecyclerViews depth-first and doesn't look inside a RecyclerView itself.
     */
    private fun lists(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Scrolls to the end of the list as a fling would (the scroll settles), then the app's reply. */
    private fun scrollToEnd(list: RecyclerView) {
        // Scrolls to the last index, 19 for 20 rows; settle lets the scroll end and the next page
        // come back.
        list.smoothScrollToPosition(list.adapter!!.itemCount - 1)
        settle()
    }

    private fun openTab(tab: View, index: Int) =
            tap(tab.findViewById<SlidingTabLayout>(R.id.tl_top).getTitleView(index).parent as View)

    @Test
    fun followFeedPagesAndAPostOpens() {
        val tab = discoverTab(21)
        openTab(tab, 1)
        val follow = feed(tab, STORY_TYPE_HOME_FOLLOW)
        // The first page holds 20 of the 21 posts.
        assertEquals(20, follow.adapter!!.itemCount)
        assertTrue(texts(follow).contains("Fay"))
        scrollToEnd(follow)
        // the next page (the oldest post) is appended
        assertEquals(21, follow.adapter!!.itemCount)

        // Back at the top, child 0 is the first row.
        follow.scrollToPosition(0)
        settle()
        tap(follow.getChildAt(0))
        // The tapped post started the browse screen, read from the next started intent.
        assertEquals(UGCBroseActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The left icon starts search.
        tap(tab.findViewById(R.id.iv_left))
        assertEquals(SearchActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun hotFeedPaging() {
        val hot = feed(discoverTab(21), STORY_TYPE_HOME)
        assertEquals(20, hot.adapter!!.itemCount)
        // the bottom appends the next page; a pull to refresh starts again from the top
        scrollToEnd(hot)
        assertTrue(hot.adapter!!.itemCount > 20)
        // Walks up the parents to the nearest SmartRefreshLayout and pulls it.
        generateSequence(hot.parent) { it.parent }.filterIsInstance<SmartRefreshLayout>().first().autoRefresh()
        settle()
        // The refresh replaces the appended rows with the first page of 20.
        assertEquals(20, hot.adapter!!.itemCount)
    }
}
