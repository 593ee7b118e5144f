/*
 * Checks where the launch ends up from three cached states: no account, a cached login the server
 * accepts, and one whose server token it refuses. Each test begins logged out, and cacheLoggedIn
 * builds the cached account through the server's API before the launch.
 */
package com.lorvelix.bigbang

import android.widget.TextView
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.activity.login.LoginActivity
import com.lorvelix.bigbang.ui.activity.login.WelcomeActivity
import com.lorvelix.bigbang.ui.fragment.GroupContentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The program's start, from the manifest's Application and launcher. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartTest {

    @Before
    fun freshDevice() = TestAccount.loggedOut()

    @Test
    fun firstRunShowsWelcomeScreen() {
        val screen = StartProgram.launch()
        assertTrue(screen is WelcomeActivity)
        assertFalse(screen.isFinishing)
        assertTrue(screen.findViewById<TextView>(R.id.welcome_tv_enter).isShown)
        // the welcome video plays on the first entry only
        assertFalse(CommonCache.getInstance().getBooleanCache("first_enter", true))
    }

    @Test
    fun cachedAccountOpensMainScreenWithFourTabs() {
        TestAccount.cacheLoggedIn("13800000001", "Ann")
        val screen = StartProgram.launch() as HomeActivity
        val texts = StartProgram.texts(screen.window.decorView)
        // The texts go in as the failure message, so a failure shows what the screen did show. All
        // the names in tab_name_array must be among them.
        assertTrue(texts.toString(), texts.containsAll(screen.resources.getStringArray(R.array.tab_name_array).toList()))
        assertEquals(GroupContentFragment::class.java,
                screen.supportFragmentManager.findFragmentByTag("home_tab_0")!!.javaClass)
    }

    @Test
    fun aLoginTheServerNoLongerKnowsLeadsBackToLogin() {
        val login = TestAccount.cacheLoggedIn("13800000002", "Ben")
        // Only the cached device info changes, so the cached login still looks valid until the
        // server answers.
        login.deviceInfo.serverToken = "logged-out-elsewhere"
        CommonCache.getInstance().saveDeviceInfo(login.deviceInfo)
        // the main screen's first request is refused with 40303 (event_go_login)
        assertTrue(StartProgram.launch() is LoginActivity)
        // Going back to login must also clear the cached login info.
        assertEquals(null, CommonCache.getInstance().loginInfo)
    }
}
