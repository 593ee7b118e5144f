/*
 * Drives the settings screens from the mine tab through real views, then checks both what the
 * screens show and what the server stored. Each test has its own phone number. Before each test
 * the account is cached as logged in with device "test-<mobile>", and after it the cache is
 * cleared again. The server's values are read back by logging the same number in as a second
 * device, "tablet". Results of screens opened for a result are handed back by hand through the
 * shadow activities, because Robolectric does not deliver them by itself.
 */
package com.lorvelix.bigbang.ui.activity.set

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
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
import com.lorvelix.bigbang.ui.activity.login.LoginActivity
import com.lorvelix.bigbang.ui.activity.set.notification.SetDNDActivity
import com.lorvelix.bigbang.ui.activity.set.notification.SetNotificationActivity
import com.lorvelix.bigbang.ui.activity.set.privacy.PrivacyChooseActivity
import com.lorvelix.bigbang.ui.activity.set.privacy.SetPrivacyActivity
import com.lorvelix.bigbang.ui.view.WheelView
import com.lorvelix.bigbang.ui.view.authcode.AuthCodeView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The settings from the mine tab's entry, through the real screens to the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class SettingsJobsTest {
    /** a number of its own for each test: the server stand-in keeps its accounts between tests */
    private val mobile = "0086137" + (10000000..99999999).random()
    /**
     * The application of the current test, used for the cache directory, strings and the shadow
     * that records started activities.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun loggedIn() {
        // cacheLoggedIn logs in with device id "test-<mobile>", the id that tabletLogin later
        // names to log this phone out.
        TestAccount.loggedOut()
        TestAccount.cacheLoggedIn(mobile, "Setter")
    }

    /**
     * The cache is a singleton that outlives the test's app, so the login is cleared for whatever
     * runs next.
     */
    @After
    fun reset() = TestAccount.loggedOut()

    /**
     * Reads a TextView's current text by id.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The account's settings on the server, as its tablet reads them. */
    private fun setting(key: String) = TestAccount.api("api/user/settinginfo", emptyMap(), tablet())
        .getAsJsonObject("user_setting").get(key).asString

    /**
     * Each call is a fresh SMS login of the tablet, so every setting() read costs one code request
     * and one login.
     */
    private fun tablet(): JsonObject = TestAccount.login(mobile, "tablet")

    /** The account's tablet logs in with its name, and may log another device out. */
    private fun tabletLogin(vararg more: Pair<String, String>) {
        // Works like TestAccount.login but also sends a device name, "Pad+&T1, Android13", plus
        // any extra fields such as logout_device_id.
        TestAccount.api("api/sms/authcode", mapOf("mobile" to mobile))
        // The security test expects this device to be listed under the name "Pad".
        TestAccount.api("api/login/login1", mapOf("mobile" to mobile, "auth_code" to TestAccount.smsCode(mobile),
            "device_id" to "tablet", "device_info" to "Pad+&T1, Android13", *more))
    }

    /** A cached account: the launcher opens home; the mine tab, then its settings entry. */
    private fun settings(): SetActivity {
        // With an account cached, launch opens home.
        val home = launch() as HomeActivity
        tap(home.findViewById(R.id.home_tab_mine))
        tap(home.findViewById(R.id.mine_set))
        return next() as SetActivity
    }

    /** Opens a chooser from its row, leaves it with back and hands its result to the screen below. */
    private fun choose(screen: Activity, row: Int, choice: (PrivacyChooseActivity) -> Unit): PrivacyChooseActivity {
        // The chooser's choice runs first; only then does back close it.
        tap(screen.findViewById(row))
        val chooser = next() as PrivacyChooseActivity
        choice(chooser)
        chooser.onBackPressed()
        settle()
        // A result is handed over only if the screen started the chooser for one.
        shadowOf(screen).nextStartedActivityForResult?.let {
            shadowOf(screen).receiveResult(it.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        }
        return chooser
    }

    @Test
    fun theCacheIsMeasuredAndCleared() {
        // An 8 KB file in the cache directory makes the measured total something other than "0KB"
        // before it is cleared.
        File(app.cacheDir, "old-image").writeBytes(ByteArray(8 * 1024))
        val set = settings()
        assertNotEquals("0KB", text(set, R.id.total_tv))
        tap(set.findViewById(R.id.set_clear_cache))
        assertEquals("0KB", text(set, R.id.total_tv))
        assertFalse(File(app.cacheDir, "old-image").exists())
        tap(set.findViewById(R.id.set_about))
        // The about row shows only the toast text checked here.
        assertEquals("功能暂未开放", toast())
    }

    @Test
    fun logOutLeadsBackToLoginAndTheNextStartShowsIt() {
        val set = settings()
        tap(set.findViewById(R.id.set_logout))
        // Row 1 of the logout dialog's list is the confirming choice.
        tap(ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.dialog_common_recycler).getChildAt(1))
        assertTrue(next() is LoginActivity)
        assertTrue(set.isFinishing)
        assertNull(CommonCache.getInstance().loginInfo)
        // After the logout only the tablet, which tablet() itself logs in, is still on the
        // account's device list, so the server dropped this phone.
        assertEquals(listOf("tablet"), TestAccount.api("api/user/devicelist", emptyMap(), tablet())
            .getAsJsonArray("device_list").map { it.asJsonObject.get("device_id").asString })
        // the screens of earlier tests may have asked for the login screen too
        shadowOf(app).clearNextStartedActivities()
        // With nothing cached, a fresh launch starts at the login screen.
        assertTrue(launch() is LoginActivity)
    }

    @Test
    fun accountAndSecurityShowsThePhoneAndTheDevices() {
        // The tablet logs in with a device name before the screen opens; the devices list is then
        // expected to hold a single row for it.
        tabletLogin()
        val set = settings()
        tap(set.findViewById(R.id.set_account_and_security))
        val security = next() as SetAccountAndSecurityActivity
        // The screen shows the number without its first four characters: "008613712345678" becomes
        // "13712345678".
        assertEquals(mobile.substring(4), text(security, R.id.tv_tel))
        val devices = security.findViewById<ListView>(R.id.lv)
        assertEquals(1, devices.adapter.count)
        assertEquals("Pad", devices.adapter.getView(0, null, devices).findViewById<TextView>(R.id.name).text.toString())
    }

    private fun passwordScreen(): SetPswActivity {
        tap(settings().findViewById(R.id.set_account_and_security))
        tap(next()!!.findViewById(R.id.set_psw_rl))
        return next() as SetPswActivity
    }

    private fun enterPassword(screen: SetPswActivity, password: String) {
        screen.findViewById<EditText>(R.id.psw_et).setText(password)
        // IME_ACTION_DONE submits the password as the keyboard's done key does.
        screen.findViewById<EditText>(R.id.psw_et).onEditorAction(EditorInfo.IME_ACTION_DONE)
        settle()
    }

    @Test
    fun thePasswordIsSetWithTheCodeSentToTheCachedNumber() {
        val psw = passwordScreen()
        enterPassword(psw, "secret123")
        val auth = next() as SetAuthCodeActivity
        // typed digit by digit: the password goes to the server once the code is complete
        TestAccount.smsCode(mobile).forEach {
            // The code goes in one digit per setText call, with a settle after each, as a user
            // types it.
            auth.findViewById<AuthCodeView>(R.id.auth_cv).editText.setText(it.toString())
            settle()
        }
        assertNull(toast())
        assertTrue(auth.isFinishing)
        assertTrue(psw.isFinishing)
        // The tablet's login reply must then report pwd as "1".
        assertEquals("1", tablet().getAsJsonObject("login_info").get("pwd").asString)
    }

    @Test
    fun aPasswordTheRuleRefusesStaysOnTheScreen() {
        val psw = passwordScreen()
        // A password of letters only is refused with the format toast, and no code screen follows.
        enterPassword(psw, "letters")
        assertEquals(app.getString(R.string.common_show_psw_format), toast())
        assertNull(next())
        assertFalse(psw.isFinishing)
    }

    @Test
    fun privacyChoicesAreSentAndShown() {
        val set = settings()
        tap(set.findViewById(R.id.set_privacy))
        val privacy = next() as SetPrivacyActivity
        val choices = app.resources.getStringArray(R.array.set_privacy_choose)
        // A new account starts with choice 1 for comments.
        assertEquals(choices[1], text(privacy, R.id.who_comment_tv))
        // backing out of an unchanged choice sends nothing
        assertTrue(choose(privacy, R.id.comment_rl) {}.isFinishing)
        assertEquals("1", setting("comment_allow"))

        choose(privacy, R.id.private_chat_rl) { tap(it.findViewById(R.id.all_rb_rl)) }
        // Picking "all" for private chat stores "0", and the row then shows choice 0.
        assertEquals("0", setting("chat_allow"))
        assertEquals(choices[0], text(privacy, R.id.set_chat_tv))

        tap(privacy.findViewById(R.id.comment_home_sw))
        // Turning the home-comment switch off stores "-1" and hides the comment row.
        assertEquals("-1", setting("comment_home"))
        assertFalse(privacy.findViewById<ViewGroup>(R.id.comment_rl).isShown)
    }

    @Test
    fun notificationsAndQuietHoursAreSentAndShown() {
        // With system notifications off, opening the screen shows a dialog whose right button
        // leads to the app's notification settings.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val set = settings()
        tap(set.findViewById(R.id.set_notification))
        val notification = next() as SetNotificationActivity
        // the system's notifications are off: the app offers their settings page
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right))
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).nextStartedActivity.action)

        tap(notification.findViewById(R.id.receive_new_msg_sw))
        // Turning new-message notices off stores "-1" and shows keep_out_tv.
        assertEquals("-1", setting("notice_msg"))
        assertTrue(notification.findViewById<TextView>(R.id.keep_out_tv).isShown)

        choose(notification, R.id.like_rl) { tap(it.findViewById(R.id.close_rb)) }
        assertEquals("-1", setting("notice_good_allow"))
        assertEquals(app.getString(R.string.common_state_close), text(notification, R.id.like_tv))

        tap(notification.findViewById(R.id.dnd_mode_rl))
        val dnd = next() as SetDNDActivity
        tap(dnd.findViewById(R.id.dnd_mode_sw))
        assertEquals("1", setting("notice_no_disturb"))
        tap(dnd.findViewById(R.id.start_rl))
        val picker = ShadowDialog.getLatestDialog()
        // Wheels 1 and 3 of the picker set the hour and the minute: 22 and 30 make "22:30".
        picker.findViewById<WheelView>(R.id.picker_wheel_1).setDefault(22)
        picker.findViewById<WheelView>(R.id.picker_wheel_3).setDefault(30)
        tap(picker.findViewById(R.id.picker_tv_complete))
        assertEquals("22:30", setting("notice_no_start_time"))
        assertEquals("22:30", text(dnd, R.id.start_tv))
        dnd.onBackPressed()
        // The quiet-hours screen's result is handed back so the notification screen can show the
        // mode as opened.
        shadowOf(notification).receiveResult(shadowOf(notification).nextStartedActivityForResult.intent,
            shadowOf(dnd).resultCode, shadowOf(dnd).resultIntent)
        assertEquals(app.getString(R.string.common_state_opened), text(notification, R.id.dnd_mode_tv))
    }

    @Test
    fun aSettingTheServerRefusesLeavesNoLoadingAndLeadsBackToLogin() {
        val set = settings()
        tap(set.findViewById(R.id.set_notification))
        val notification = next() as SetNotificationActivity
        // the tablet logs this phone out
        tabletLogin("logout_device_id" to "test-$mobile")
        tap(notification.findViewById(R.id.receive_new_msg_sw))
        // The refused request must close its loading dialog, leave the server's notice_msg at "1"
        // and send the user to login.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("1", setting("notice_msg"))
        assertTrue(next() is LoginActivity)
    }

    @Test
    fun aboutUsShowsTheVersion() {
        // AboutUsActivity is built directly, without going through home, and its texts must
        // include the version line.
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertTrue(StartProgram.texts(about.window.decorView).contains("Version  1.0.24"))
    }
}
