package com.lorvelix.bigbang.ui.activity.group

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.StartProgram
import com.lorvelix.bigbang.StartProgram.Companion.launch
import com.lorvelix.bigbang.StartProgram.Companion.next
import com.lorvelix.bigbang.StartProgram.Companion.tap
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.im.sdk.IMService
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.activity.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The group jobs (J12-J14) from the launcher through the real screens to the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class GroupJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun mobile() = "137" + (10000000..99999999).random()

    /** The IM manager is a process singleton: a fresh one, bound to the IM service as Android binds it. */
    private fun freshIm() = SimpleIMManager::class.java.getDeclaredField("sInst").apply { isAccessible = true }.set(null, null)

    @Before
    fun device() {
        TestAccount.loggedOut()
        freshIm()
        val service = Robolectric.buildService(IMService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, IMService::class.java),
            service.onBind(Intent(app, IMService::class.java)))
    }

    @After
    fun reset() {
        SimpleIMManager.getInst().logOutIM()
        TestAccount.loggedOut()
        freshIm()
    }

    /** A phone logged in here, its IM socket bound as the Application binds it for a cached account. */
    private fun loggedInHere(nickname: String) {
        TestAccount.cacheLoggedIn(mobile(), nickname)
        SimpleIMManager.getInst()
    }

    /** A group made on another phone by its owner; returns the owner's login and the group's info. */
    private fun groupElsewhere(vararg settings: Pair<String, String>): Pair<JsonObject, JsonObject> {
        val m = mobile()
        val owner = TestAccount.login(m, "owner-$m")
        TestAccount.api("api/user/update", mapOf("nickname" to "Owner$m"), owner)
        val group = TestAccount.api("api/group/add", mapOf("act" to "create", "name" to "Room$m", "group_type" to "1"), owner)
            .getAsJsonObject("group_info")
        if (settings.isNotEmpty()) TestAccount.api("api/group/change", mapOf("group_id" to group["group_id"].asString) + settings, owner)
        return owner to group
    }

    /** The shown row of a list that holds the text. */
    private fun row(root: View, text: String): View = views(root).first {
        it.parent is RecyclerView && it.isShown && text in StartProgram.texts(it)
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** From the main screen's rooms tab (discover list) to the group's cover. */
    private fun coverFromDiscoverList(group: JsonObject): GroupCoverActivity {
        val home = launch() as HomeActivity
        tap(row(home.window.decorView, group["name"].asString))
        return next() as GroupCoverActivity
    }

    @Test
    fun aGroupFromTheDiscoverListIsEnteredOverTheImSocket() {
        val (_, group) = groupElsewhere()
        loggedInHere("Eve")
        val cover = coverFromDiscoverList(group)
        val chat = next()
        println("CHAT " + chat + " " + StartProgram.texts(cover.window.decorView))
        assertTrue(chat is GroupChatActivity)
        assertTrue(cover.isFinishing)
        assertEquals(group["group_id"].asString, SimpleIMManager.getInst().roomHandler.groupInfo.group_id)
    }

    @Test
    fun aPrivateGroupIsAskedToJoinAndShowsApplied() {
        val (_, group) = groupElsewhere("is_public" to "0", "join_stat" to "0")
        loggedInHere("Fay")
        val cover = coverFromDiscoverList(group)
        println("COVER " + StartProgram.texts(cover.window.decorView))
        tap(cover.findViewById(R.id.style_common_shadow))
        println("COVER2 " + StartProgram.texts(cover.window.decorView))
        assertTrue(StartProgram.texts(cover.window.decorView).contains("已申请"))
        assertEquals(null, next())
    }
}
