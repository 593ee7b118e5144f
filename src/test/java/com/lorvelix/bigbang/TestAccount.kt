package com.lorvelix.bigbang

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lorvelix.bigbang.base.network.configuration.CommonConst
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.ui.model.login.LoginResultInfo
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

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
        post("api/sms/authcode", mapOf("mobile" to mobile))
        val code = http.newCall(Request.Builder().url("https://api.example/__sms?mobile=$mobile").build())
                .execute().use { it.body()!!.string() }
        val login = Gson().fromJson(post("api/login/login1",
                mapOf("mobile" to mobile, "auth_code" to code, "device_id" to "test-$mobile")), LoginResultInfo::class.java)
        val headers = mapOf("X-App-Uid" to login.loginInfo.uid, "X-App-Apptoken" to login.deviceInfo.serverToken)
        post("api/user/update", mapOf("nickname" to nickname), headers)
        login.accountInfo.nickname = nickname
        CommonCache.getInstance().saveLoginInfo(login.loginInfo)
        CommonCache.getInstance().saveDeviceInfo(login.deviceInfo)
        CommonCache.getInstance().saveAccountInfo(login.accountInfo)
        CommonConst.UPDATE_HEADER = true
        return login
    }

    private fun post(api: String, params: Map<String, String>, headers: Map<String, String> = emptyMap()): JsonObject {
        val request = Request.Builder().url("https://api.example/$api")
                .post(RequestBody.create(json, Gson().toJson(params)))
        headers.forEach { (name, value) -> request.header(name, value) }
        val reply = http.newCall(request.build()).execute().use { Gson().fromJson(it.body()!!.string(), JsonObject::class.java) }
        check(reply["ret"].asString == "succ") { "$api: $reply" }
        return reply.getAsJsonObject("data")
    }
}
