package com.lorvelix.bigbang

import android.content.ComponentName
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lorvelix.bigbang.base.network.configuration.CommonConst
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.base.SimpleActivityManager
import com.lorvelix.bigbang.im.RoomHandler
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.processor.SessionProcessor
import com.lorvelix.bigbang.ui.model.login.LoginResultInfo
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.im.sdk.IMService
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * An account on the server stand-in, made as a user would (SMS code, login, nickname) and cached
 * as the app caches a login reply: the state of a device where someone has logged in before.
 */
object TestAccount {
    private val http = OkHttpClient()
    private val json = MediaType.get("application/json")

    /**
     * A device nobody is logged in on, as after a logout. The cache and the network layer are
     * singletons that outlive a test's app; the server's configuration, which the network layer
     * fetches once a run, stays.
     */
    fun loggedOut() {
        val config = CommonCache.getInstance().configModel
        CommonCache.getInstance().clearCache()
        CommonCache.getInstance().saveConfigInfo(config)
        CommonConst.UPDATE_HEADER = true
    }

    fun cacheLoggedIn(mobile: String, nickname: String): LoginResultInfo {
        val reply = login(mobile, "test-$mobile")
        api("api/user/update", mapOf("nickname" to nickname), reply)
        val login = Gson().fromJson(reply, LoginResultInfo::class.java)
        login.accountInfo.nickname = nickname
        CommonCache.getInstance().saveLoginInfo(login.loginInfo)
        CommonCache.getInstance().saveDeviceInfo(login.deviceInfo)
        CommonCache.getInstance().saveAccountInfo(login.accountInfo)
        CommonConst.UPDATE_HEADER = true
        return login
    }

    /** The number logged in on a phone of its own (not this app); returns the login reply. */
    fun login(mobile: String, device: String): JsonObject {
        api("api/sms/authcode", mapOf("mobile" to mobile))
        return api("api/login/login1", mapOf("mobile" to mobile, "auth_code" to smsCode(mobile), "device_id" to device))
    }

    /** The last code the server sent to this number. */
    fun smsCode(mobile: String): String =
            http.newCall(Request.Builder().url("https://api.example/__sms?mobile=$mobile").build())
                    .execute().use { it.body()!!.string() }

    /** The data of the server's reply to a request of another phone; with a login reply, as that phone. */
    fun api(path: String, params: Map<String, String>, login: JsonObject? = null): JsonObject {
        val request = Request.Builder().url("https://api.example/$path")
                .post(RequestBody.create(json, Gson().toJson(params)))
        login?.let {
            request.header("X-App-Uid", it.getAsJsonObject("login_info").get("uid").asString)
            request.header("X-App-Apptoken", it.getAsJsonObject("device_info").get("server_token").asString)
        }
        val reply = http.newCall(request.build()).execute().use { Gson().fromJson(it.body()!!.string(), JsonObject::class.java) }
        check(reply["ret"].asString == "succ") { "$path: $reply" }
        return reply.getAsJsonObject("data")
    }

    /**
     * The IM manager is a process singleton made with the app of its test: the next test's app
     * makes its own, and the session keeper of this one stops listening.
     */
    fun dropIM() {
        // the app's screens closed with it: a screen left open would act on the next test's room
        SimpleActivityManager.finishAll()
        val field = SimpleIMManager::class.java.getDeclaredField("sInst").apply { isAccessible = true }
        // its room left too: the room handler's listeners stay on the event bus and would act for the next test's room
        (field.get(null) as SimpleIMManager?)?.roomHandler?.resetRoom()
        (field.get(null) as SimpleIMManager?)?.logOutIM()
        field.set(null, null)
        @Suppress("UNCHECKED_CAST")
        val listeners = EventDispatcher::class.java.getDeclaredField("observers").apply { isAccessible = true }
                .get(EventDispatcher.instance) as Map<Pair<String, EventDispatcher.ObserverListener?>, Any>
        // its room handler's listeners too, which would act on the rooms of earlier tests
        listeners.keys.filter { (_, l) -> listOf(SessionProcessor::class.java, RoomHandler::class.java).any { l!!.javaClass.name.startsWith(it.name) } }
                .forEach { (event, l) -> EventDispatcher.instance.removeObserver(event, l) }
    }

    /** No IM manager left from another test, and the IM service bound as Android binds it to the app. */
    fun imBound() {
        dropIM()
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(IMService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, IMService::class.java),
                service.onBind(Intent(app, IMService::class.java)))
    }
}
