package com.lorvelix.network

import com.lorvelix.network.core.DefaultNetConfig
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.network.interfaces.DisposableCallBack
import com.lorvelix.network.interfaces.NewRequestCallBack
import com.lorvelix.network.interfaces.RequestCallBack
import com.lorvelix.network.model.BaseNetModel
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * The REST layer every server job goes through: HttpRequestManager builds the request on the
 * default network wrapper, and NewResponseObserver sorts the reply envelope into success, the
 * server's error codes and transport failures. The last interceptor answers in place of a server.
 */
@RunWith(RobolectricTestRunner::class)
class HttpRequestManagerTest {

    class Item {
        var name: String? = null
        var count: Int = -1
    }

    class Result<T> : NewRequestCallBack<T> {
        var success: BaseNetModel<T>? = null
        var failCode: Int? = null
        var failModel: BaseNetModel<*>? = null
        override fun onRequestStart(callBack: DisposableCallBack?) {}
        override fun onRequestEnd() {}
        override fun onSuccess(model: BaseNetModel<T>?) {
            success = model
        }
        override fun onFailed(code: Int, model: BaseNetModel<*>?) {
            failCode = code
            failModel = model
        }
    }

    private val requests = mutableListOf<Request>()
    private var answer: (Request) -> Response = { throw IOException("no answer") }

    private fun reply(json: String, status: Int = 200): (Request) -> Response = { request ->
        Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(status).message("status")
            .body(ResponseBody.create(MediaType.parse("application/json"), json)).build()
    }

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        HttpRequestManager.sInst = null
        val config = DefaultNetConfig()
        config.interceptors.add(Interceptor { chain ->
            requests.add(chain.request())
            answer(chain.request())
        })
        HttpRequestManager.getInst().initNetWorker(config)
    }

    @After
    fun tearDown() {
        HttpRequestManager.sInst = null
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    private fun <T> get(type: Class<T>): Result<T> {
        val result = Result<T>()
        HttpRequestManager.getInst().doGet("api/user/info", HttpParamsBuilder().putParams("uid", 7).build(),
            result, TypeTokenWrapper.getNetModelType(type))
        return result
    }

    @Test
    fun postSendsParamsAsJsonAndDeliversTheParsedData() {
        answer = reply("""{"ret":"succ","code":0,"message":"ok","data":{"name":"a","count":""}}""")
        val result = Result<Item>()
        val params = HttpParamsBuilder().putParams("mobile", "008613812345678")
            .putParams("device_id", null).putParams("limit", 20).build()
        HttpRequestManager.getInst().doPost("api/login/login1", params, result,
            TypeTokenWrapper.getNetModelType(Item::class.java))

        val request = requests.single()
        assertEquals("POST", request.method())
        assertEquals("/api/login/login1", request.url().encodedPath())
        assertTrue(request.body()!!.contentType().toString().startsWith("application/json"))
        val body = Buffer().also { request.body()!!.writeTo(it) }.readUtf8()
        // a null value leaves its key out
        assertEquals("""{"mobile":"008613812345678","limit":20}""", JSONObject(body).toString())
        assertEquals("a", result.success!!.data.name)
        // "" for a number reads as 0
        assertEquals(0, result.success!!.data.count)
        assertNull(result.failCode)
    }

    @Test
    fun successIsRetSuccOrCode200Or0AndOtherCodesGoToOnFailedWithTheEnvelope() {
        for (json in listOf("""{"ret":"succ","code":7}""", """{"code":200}""", """{"data":{}}""")) {
            answer = reply(json)
            val result = get(Any::class.java)
            assertTrue(json, result.success != null && result.failCode == null)
        }
        assertEquals("GET", requests[0].method())
        assertEquals("uid=7", requests[0].url().query())

        answer = reply("""{"ret":"fail","code":40303,"message":"auth expired","style":212,"title":"t"}""")
        val result = get(Any::class.java)
        assertNull(result.success)
        assertEquals(40303, result.failCode)
        assertEquals("auth expired", result.failModel!!.message)
        assertEquals(212, result.failModel!!.style)
    }

    @Test
    fun transportFailuresAndUnreadableRepliesMapToNegativeCodes() {
        answer = { throw ConnectException("refused") }
        get(Any::class.java).let {
            assertEquals(-3, it.failCode)
            assertEquals("refused", it.failModel!!.message)
        }
        answer = { throw UnknownHostException("api.example") }
        assertEquals(-5, get(Any::class.java).failCode)
        answer = reply("{}", 500)
        assertEquals(-6, get(Any::class.java).failCode)
        answer = reply("<html>busy</html>")
        get(Any::class.java).let {
            assertEquals(-2, it.failCode)
            assertEquals(-2, it.failModel!!.code)
        }
    }

    @Test
    fun aCommonRequestHandsTheRawReplyToItsCallback() {
        val json = """{"code":0,"data":{"bucket":"b"}}"""
        answer = reply(json)
        var body: String? = null
        var failCode: Int? = null
        HttpRequestManager.getInst().doCommonRequest("https://sts.example/api/alists/info/", null, object : RequestCallBack<ResponseBody> {
            override fun onRequestStart(callBack: DisposableCallBack?) {}
            override fun onRequestEnd() {}
            override fun onSuccess(data: ResponseBody?, msg: String?) {
                body = data?.string()
            }
            override fun onFailed(code: Int, msg: String?) {
                failCode = code
            }
        }, 3)
        assertNull(failCode)
        assertEquals(json, body)
    }
}
