/*
 * Drives the login flows end to end under Robolectric: each test launches the app, taps through
 * the real activities, and checks which screen it lands on, what toast appears and what the login
 * cache holds. The helpers build on one another. authCodeScreen clears the first-run flag, types
 * this test's number, agrees to the policy and returns the code screen. enterCode then submits a
 * code that TestAccount reports for the same number. Logins made through TestAccount on other
 * devices set up the server's state before the app starts, and reset runs before and after every
 * test so that the cache and the countdown start clean in any test order.
 */
package com.lorvelix.bigbang.ui.activity.login

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.StartProgram.Companion.toast
import com.lorvelix.bigbang.StartProgram
import com.lorvelix.bigbang.StartProgram.Companion.launch
import com.lorvelix.bigbang.StartProgram.Companion.next
import com.lorvelix.bigbang.StartProgram.Companion.settle
import com.lorvelix.bigbang.StartProgram.Companion.tap
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.ui.activity.HomeActivity
import com.lorvelix.bigbang.ui.manager.CountDownManager
import com.lorvelix.bigbang.ui.view.CustomTitleView
import com.lorvelix.bigbang.ui.view.authcode.AuthCodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The account jobs from the launcher through the real screens to the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AccountJobsTest {
    /** a number of its own for each test: the server stand-in keeps its accounts between tests */
    private val mobile = "139" + (10000000..99999999).random()

    /** singletons that outlive a test: the login cache, the countdown */
    @Before
    @After
    fun reset() {
        // Runs both before and after each test, so a test that fails midway still leaves no cached
        // login for the next one.
        TestAccount.loggedOut()
        // Restores the countdown length that every test expects to start from, since the manager's
        // value outlives a single test.
        CountDownManager.mDownTime = 60
    }

    /**
     * Grants the phone-state and storage permissions before each test, so no screen in these flows
     * is left waiting on a permission request.
     */
    @Before
    fun grant() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)

    /**
     * Reads a string resource, so an expected toast follows the app's own strings instead of a
     * copied text.
     */
    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * Asks TestAccount for the code sent to this test's number, joined as one string with the
     * prefix placed in front; a test that picks another country passes that country's prefix
     * instead.
     */
    private fun smsCode(code: String = "0086"): String = TestAccount.smsCode("$code$mobile")

    /** This number logged in on another phone; returns the login reply. */
    private fun loginElsewhere(device: String): JsonObject = TestAccount.login("0086$mobile", device)

    /** Not the first run: the launcher, then the number typed on the login screen, to the code screen. */
    private fun authCodeScreen(country: String? = null): Activity {
        // Marking the first run as done makes launch() open LoginActivity instead of the
        // WelcomeActivity that the first-run test expects.
        CommonCache.getInstance().saveBooleanCache("first_enter", false)
        val login = launch()
        assertTrue(login is LoginActivity)
        // Only when a country is named: opens the country list, taps the first row whose texts
        // contain the name, and hands the list's result back to the login screen by hand, because
        // Robolectric does not deliver activity results by itself.
        country?.let { name ->
            tap(login.findViewById(R.id.login_tv_country))
            val countries = next()!!
            val list = countries.findViewById<RecyclerView>(R.id.sort_recycler_view)
            tap((0 until list.childCount).map { list.getChildAt(it) }.first { name in StartProgram.texts(it) })
            shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent,
                Activity.RESULT_OK, shadowOf(countries).resultIntent)
            // The login screen must show the countryCode extra that the list returned, which
            // proves that the result was read.
            assertEquals(shadowOf(countries).resultIntent.getStringExtra("countryCode"),
                login.findViewById<TextView>(R.id.login_tv_country).text.toString())
        }
        login.findViewById<EditText>(R.id.login_et_mobile).setText(mobile)
        tap(login.findViewById(R.id.info_tv_next))
        // The first tap is refused until the policy is agreed, and the toast shows that this check
        // comes before any request.
        assertEquals(text(R.string.tip_policy_agree), toast())
        // Tapping the first child of the policy container lets the second tap on next go through
        // to the code screen.
        tap(login.findViewById<ViewGroup>(R.id.login_policy_container).getChildAt(0))
        tap(login.findViewById(R.id.info_tv_next))
        return next()!!.also { assertTrue(it is AuthCodeActivity) }
    }

    /**
     * Types the whole code into the code view's edit box and submits it; whatever screen or toast
     * follows is left for the caller to check.
     */
    private fun enterCode(auth: Activity, code: String) {
        auth.findViewById<AuthCodeView>(R.id.auth_cv).editText.setText(code)
        tap(auth.findViewById(R.id.auth_tv_next))
    }

    @Test
    fun firstRunOneKeyLoginUnavailableFallsBackToTheLoginScreen() {
        // With no first-run flag saved, the launcher opens the welcome screen.
        val welcome = launch()
        assertTrue(welcome is WelcomeActivity)
        tap(welcome.findViewById(R.id.welcome_tv_enter))
        val login = next()!!
        assertTrue(login is LoginActivity)
        // The login screen is opened with a sim extra of "0" on this fallback path, and the
        // welcome screen finishes behind it.
        assertEquals("0", login.intent.getStringExtra("sim"))
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun newNumberLogsInBySmsAndCompletesItsProfileAfterARefusedNickname() {
        // Choosing the Hong Kong row changes the prefix, so the code is fetched with "0852" to
        // match the full number that the app sent.
        val auth = authCodeScreen("Hong Kong")
        enterCode(auth, smsCode("0852"))
        val info = next()!!
        assertTrue(info is LoginInfoActivity)
        // A new number reaches the profile form already logged in, and the login cache and the
        // account cache must agree on the uid.
        val uid = CommonCache.getInstance().loginInfo!!.uid
        assertEquals(uid, CommonCache.getInstance().accountInfo!!.uid)

        // Picks the second avatar in the picker and saves it; the picker's result is then handed
        // back to the form by hand.
        tap(info.findViewById(R.id.login_iv_avatar))
        val avatars = next()!!
        tap(avatars.findViewById<RecyclerView>(R.id.intro_recycler_view).getChildAt(1))
        tap(avatars.findViewById<CustomTitleView>(R.id.title_layout).rightText())
        shadowOf(info).receiveResult(shadowOf(info).nextStartedActivityForResult.intent,
            Activity.RESULT_OK, shadowOf(avatars).resultIntent)
        tap(info.findViewById(R.id.info_tv_gender))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ll_boy))
        val name = info.findViewById<EditText>(R.id.info_et_name)
        val nextButton = info.findViewById<View>(R.id.info_tv_next)

        // The server refuses this nickname, so the form must show the toast, open nothing, and
        // keep the next button enabled for another try.
        name.setText("shit happens")
        nextButton.performClick()
        settle()
        assertEquals(text(R.string.tip_invalid_group_name), toast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertTrue(nextButton.isEnabled)

        // An accepted nickname finishes the profile and goes home, with the avatar saved as an
        // https link.
        name.setText("Xiaoming")
        nextButton.performClick()
        settle()
        assertTrue(next() is HomeActivity)
        assertEquals("Xiaoming", CommonCache.getInstance().accountInfo!!.nickname)
        assertTrue(CommonCache.getInstance().accountInfo!!.avatar.startsWith("https://"))
    }

    @Test
    fun aWrongSmsCodeIsRefusedAndTheCodeScreenStays() {
        val auth = authCodeScreen()
        // Picks a code that is sure to differ from the real one: "1234", or "4321" when the real
        // code happens to be "1234".
        enterCode(auth, if (smsCode() == "1234") "4321" else "1234")
        assertEquals("wrong verification code", toast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertFalse(auth.isFinishing)
        // A refused code leaves no login in the cache.
        assertNull(CommonCache.getInstance().loginInfo)
    }

    @Test
    fun aRegisteredNumberGoesStraightHome() {
        // The number is registered and given a nickname from another device first, so this login
        // finds a finished profile and skips the form.
        TestAccount.api("api/user/update", mapOf("nickname" to "Xiaohong"), loginElsewhere("tablet"))
        val auth = authCodeScreen()
        enterCode(auth, smsCode())
        assertTrue(next() is HomeActivity)
        assertEquals("Xiaohong", CommonCache.getInstance().accountInfo!!.nickname)
    }

    @Test
    fun overTheDeviceLimitTheLoginOffersTheDevicesToLogOut() {
        // Three other devices log in first and phone-a's reply is kept for querying the device
        // list later; this phone's login is then held at the device limit.
        val phoneA = listOf("phone-a", "phone-b", "phone-c").map { loginElsewhere(it) }[0]
        val auth = authCodeScreen()
        enterCode(auth, smsCode())
        val devices = next()!!
        assertTrue(devices is MultiDeviceActivity)
        val list = devices.findViewById<RecyclerView>(R.id.device_recycler_view)
        assertEquals(3, list.adapter!!.itemCount)
        // Nothing is cached while the login waits for a device to be logged out.
        assertNull(CommonCache.getInstance().loginInfo)

        // Row 1 is phone-b, so logging it out leaves phone-a, phone-c and this phone, in that
        // order, as the server's list shows.
        tap(list.getChildAt(1))
        tap(devices.findViewById(R.id.device_tv_offline))
        val info = next()!!
        // On this path the profile is filled in on UserInfoActivity and then the tag screen,
        // instead of LoginInfoActivity.
        assertTrue(info is UserInfoActivity)
        val thisPhone = CommonCache.getInstance().deviceInfo!!.deviceID
        assertEquals(listOf("phone-a", "phone-c", thisPhone), TestAccount.api("api/user/devicelist", emptyMap(), phoneA)
            .getAsJsonArray("device_list").map { it.asJsonObject.get("device_id").asString })

        info.findViewById<EditText>(R.id.user_et_name).setText("Xiaogang")
        tap(info.findViewById(R.id.user_tv_boy))
        tap(info.findViewById(R.id.user_tv_next))
        val tags = next()!!
        assertTrue(tags is UserTagActivity)
        tap(tags.findViewById(R.id.tag_tv_worker))
        // Picks the third tag in the layout; the test checks only that the flow then reaches home.
        tap(tags.findViewById<ViewGroup>(R.id.tag_fl_view).getChildAt(2))
        tap(tags.findViewById(R.id.tag_tv_into))
        assertTrue(next() is HomeActivity)
        val account = CommonCache.getInstance().accountInfo!!
        // The expected account has nickname Xiaogang, gender "1" from the boy choice, and userType
        // "1" from the worker choice.
        assertEquals(listOf("Xiaogang", "1", "1"), listOf(account.nickname, account.gender, account.userType))
    }

    @Test
    fun passwordLoginRefusesThenOffersTheSmsLogin() {
        // Opens the screen directly with the country code and number as extras, skipping the
        // launcher.
        val intent = Intent(RuntimeEnvironment.getApplication(), PasswordLoginActivity::class.java)
            .putExtra("countryCode", "+86").putExtra("mobile", mobile)
        val screen = Robolectric.buildActivity(PasswordLoginActivity::class.java, intent).setup().get()
        screen.findViewById<EditText>(R.id.ps_et_mobile).setText("secret123")
        // The server refuses the first tap with the password error toast.
        tap(screen.findViewById(R.id.ps_tv_login))
        assertEquals(text(R.string.txt_password_error), toast())
        // A second tap brings up a dialog whose right button switches to the code screen, carrying
        // the same number.
        tap(screen.findViewById(R.id.ps_tv_login))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right))
        val auth = next()!!
        assertTrue(auth is AuthCodeActivity)
        assertEquals(mobile, auth.intent.getStringExtra("mobile"))
    }
}
