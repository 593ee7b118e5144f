/*
 * Runs the app's own login chain and checks that it ends with the IM socket logged in.
 * LoginPresenter is attached to Binds, which records each bind by view type. The test requests an
 * SMS code, reads it back through TestAccount, logs in with that code and the device details, and
 * waits for LOGIN. The presenter then sets up the IM side by itself, and the test waits up to ten
 * seconds for one event_im_login_success and a connected SimpleIMManager. tearDown removes the
 * listener and drops IM and login state, since both live for the whole process.
 */
package com.lorvelix.bigbang.im

import android.app.Activity
import android.os.Looper
import android.view.View
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.TestAccount
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.activity.login.extension.LoginUtils
import com.lorvelix.bigbang.ui.presenter.LoginPresenter
import com.lorvelix.im.sdk.IMService
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.utils.SystemTool
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The IM socket's login: an account from the SMS code and api/login/login1 as
 * AuthCodeActivity asks for it, then LoginPresenter's own follow-up (the caches, SimpleIMManager
 * bound to IMService) opens wss://chat-gateway.example with the device's IM token, which the
 * server stand-in accepts only for a logged-in device.
 */
@RunWith(RobolectricTestRunner::class)
class SimpleIMManagerLoginTest {

    /** Binds of a presenter, as a screen gets them. */
    class Binds : IBaseView<IBaseModel> {
        /**
         * Binds are kept in arrival order. await removes each entry it returns, so a later await
         * never matches an earlier bind again.
         */
        val received = mutableListOf<Pair<String, IBaseModel?>>()
        override fun bind(viewType: String, mainData: IBaseModel?, subData: List<Any>?) {
            received.add(viewType to mainData)
        }
        override fun getView(): View? = null

        /** Lets the replies arrive on the main thread until [key] is bound (10 s at most). */
        fun await(key: String): IBaseModel? {
            // 500 rounds with a 20 ms sleep bound the wait at about ten seconds before it throws.
            repeat(500) {
                shadowOf(Looper.getMainLooper()).idle()
                // An "error" bind also ends the wait. The assertEquals then fails at once, naming
                // "error", instead of running out the timeout.
                received.firstOrNull { it.first == key || it.first == "error" }?.let {
                    received.remove(it)
                    assertEquals(key, it.first)
                    return it.second
                }
                Thread.sleep(20)
            }
            throw AssertionError("no $key")
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val logins = mutableListOf<Any?>()
    /**
     * Collects the payload of each login event, so the test can require exactly one login and not
     * several.
     */
    private val listener = EventDispatcher.ObserverListener { _, obj -> logins.add(obj) }

    @After
    fun tearDown() {
        EventDispatcher.instance.removeObserver("event_im_login_success", listener)
        // the manager and the cache are process singletons: no login is left for the next test
        TestAccount.dropIM()
        TestAccount.loggedOut()
    }

    @Test
    fun theSocketLogsInWithTheDeviceOfTheLoginReply() {
        TestAccount.imBound()
        EventDispatcher.instance.observerForever("event_im_login_success", listener)

        // A plain activity that is never started. It only gives the presenter and the device-id
        // lookup a context.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val binds = Binds()
        val presenter = LoginPresenter(activity).apply { attachView(binds) }
        val mobile = "008613800000006"
        presenter.getAuthCode(mobile)
        binds.await(LoginPresenter.AUTH_CODE)
        val code = TestAccount.smsCode(mobile)
        // The same parameters the login request takes: the login method, the mobile number, the
        // code just sent to it, and the device's id and description.
        presenter.authLogin(HttpParamsBuilder().putParams("login_method", "2").putParams("mobile", mobile)
            .putParams("auth_code", code).putParams("device_id", SystemTool.getDeviceId(activity))
            .putParams("device_info", LoginUtils.getDeviceInfo()).build())
        binds.await(LoginPresenter.LOGIN)

        val end = System.currentTimeMillis() + 10_000
        // Sleeping before idling lets replies from background threads reach the main looper before
        // each pass runs it.
        while (logins.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // the socket opens only once the server took the handshake's X-App-Uid / X-App-Imtoken
        assertEquals(1, logins.size)
        assertTrue(SimpleIMManager.getInst().isServerConnected)
    }
}
