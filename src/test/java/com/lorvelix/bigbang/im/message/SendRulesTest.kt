/*
 * Sets out how a room send completes or fails. SendGroupMsgHandler keeps each pending send under
 * its request id through saveRequestInfo. The server's ack (action "response") and the echo (a
 * send_message frame with the same request id) may arrive in either order, and the send is
 * expected to finish once, through the callback, only after both. A refused ack fails the send,
 * and an echo with an unknown request id counts as another device's message. SendFailedHandler
 * holds sends made offline, resends them after a login event, or fails them after 40 seconds.
 * setUp makes RxJava's computation time move only when the test advances the TestScheduler, and
 * runs io work inline; tearDown resets both.
 */
package com.lorvelix.bigbang.im.message

import android.os.Looper
import com.google.gson.Gson
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.callback.ISendCallBack
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.im.message.handler.SendGroupMsgHandler
import com.lorvelix.bigbang.im.message.sender.SendFailedHandler
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.im.sdk.callback.IConnectionListener
import com.lorvelix.im.sdk.callback.IMPresenter
import com.lorvelix.im.sdk.callback.ISendMessageCallBack
import com.lorvelix.utils.ContextUtils
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/** The rules a room's sends rest on: the ack and the echo of a send, and the queue of sends made offline. */
@RunWith(RobolectricTestRunner::class)
class SendRulesTest {
    private val parser = MessageParser(Gson())
    /**
     * Every callback is recorded with its kind, so a test can check the order and count. Two
     * frames for one send must still give a single "succ".
     */
    private val results = mutableListOf<Pair<String, SimpleMsgModel?>>()
    private val callBack = object : ISendCallBack<SimpleMsgModel> {
        override fun onSending(model: SimpleMsgModel?, process: Int) {}
        override fun onSendSuccess(model: SimpleMsgModel?) { results.add("succ" to model) }
        override fun onSendFailed(model: SimpleMsgModel?) { results.add("fail" to model) }
    }
    private val time = TestScheduler()

    @Before
    fun setUp() {
        ContextUtils.sApplicationContext = RuntimeEnvironment.getApplication()
        RxJavaPlugins.setComputationSchedulerHandler { time }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * A send in flight has a negative temporary id and status 1. A completed send is expected to
     * end with status 0 and the server's id, a failed one with status 2.
     */
    private fun sending(requestId: String) = SimpleMsgModel().setRequestId(requestId).setId("-1700000000000").setStatus(1)

    private fun frame(json: String): BaseMsgModel<*> = parser.parseRawMessage(json)

    /**
     * A null requestId leaves out the request_id key completely; otherwise it is added after
     * "type". The body's message_id "77" and ctime are what a completed send is expected to take
     * over.
     */
    private fun echo(requestId: String?) = frame("""{"action":"send_message","type":"group"${requestId?.let { ",\"request_id\":\"$it\"" } ?: ""},
        "body":{"group_id":"g1","message_id":"77","message":"hi","uid":"42","message_type":0,"ctime":"2026-01-01 10:00:00","ctime_ts":1767261600}}""")

    /**
     * ret "succ" gets code 0, and any other ret gets 403.
     */
    private fun ack(requestId: String, ret: String) =
        frame("""{"action":"response","request_id":"$requestId","body":{"ret":"$ret","code":${if (ret == "succ") 0 else 403},"message":"m"}}""")

    @Test
    fun theAckAndTheEchoOfASendMeetInEitherOrder() {
        val handler = SendGroupMsgHandler(parser)
        // Runs both orders on one handler, with a separate request id for each, so state left from
        // the first round cannot complete the second.
        for (ackFirst in listOf(true, false)) {
            results.clear()
            val id = "send_message_21a42_$ackFirst"
            val msg = sending(id)
            handler.saveRequestInfo(id, msg, WeakReference(callBack))
            val frames = if (ackFirst) listOf(ack(id, "succ"), echo(id)) else listOf(echo(id), ack(id, "succ"))
            // handleMessage must return true for the ack and for the echo, whichever comes first.
            frames.forEach { assertTrue(handler.handleMessage(it)) }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("succ" to msg), results)
            assertEquals(0, msg.status)
            assertEquals("77", msg.id)
            assertEquals("2026-01-01 10:00:00", msg.time)
        }
    }

    @Test
    fun aRefusedSendFailsAndAnEchoOfAnotherDeviceIsANewMessage() {
        val handler = SendGroupMsgHandler(parser)
        val msg = sending("r1")
        handler.saveRequestInfo("r1", msg, WeakReference(callBack))
        val events = mutableListOf<Any?>()
        val listener = EventDispatcher.ObserverListener { e, o -> events.add(e to o) }
        listOf("event_send_msg_failed", "event_new_group_message").forEach { EventDispatcher.instance.observerForever(it, listener) }
        handler.handleMessage(ack("r1", "fail"))
        // The request id here was never saved, so this echo is not matched to msg.
        handler.handleMessage(echo("send_message_21a42_other"))
        shadowOf(Looper.getMainLooper()).idle()
        listOf("event_send_msg_failed", "event_new_group_message").forEach { EventDispatcher.instance.removeObserver(it, listener) }
        assertEquals(listOf("fail" to msg), results)
        assertEquals(2, msg.status)
        // The failure event is posted first, then the echo as a new group message whose model
        // carries the server id "77".
        assertEquals(listOf("event_send_msg_failed", "event_new_group_message"), events.map { (it as Pair<*, *>).first })
        assertEquals("77", ((events[1] as Pair<*, *>).second as SimpleMsgModel).id)
    }

    /** An IM connection that is down until the test brings it up; it keeps what it sends. */
    class Presenter : IMPresenter {
        /**
         * isServerConnected and isLogin both follow up. sendMessage records the text and reports
         * success at once, so the test can count resends.
         */
        var up = false
        val sent = mutableListOf<String>()
        override fun connectServer() {}
        override fun disconnectServer() {}
        override fun isServerConnected() = up
        override fun login(params: MutableMap<String, String>?) {}
        override fun logOut() {}
        override fun isLogin() = up
        override fun sendMessage(msg: String, cb: ISendMessageCallBack?) { sent.add(msg); cb?.onSendSuccess() }
        override fun sendMessage(msg: ByteArray?, cb: ISendMessageCallBack?) {}
        override fun setConnectListener(l: IConnectionListener?) {}
        override fun onDestroy() {}
    }

    @Test
    fun aSendMadeOfflineGoesOutAfterTheNextLoginOrFailsAfter40Seconds() {
        val presenter = Presenter()
        val queue = SendFailedHandler(presenter, parser)
        val send = echo("q1") as BaseMsgModel<Any>
        // Queued while the presenter is down, as a send made offline would be.
        queue.addFailed(send, sending("q1"), WeakReference(callBack) as WeakReference<ISendCallBack<Any>>)
        presenter.up = true
        EventDispatcher.instance.postEvent("event_im_login_success", null)
        shadowOf(Looper.getMainLooper()).idle()
        // The login event is delivered by idling the main looper. The resend is then expected
        // within 2 seconds of scheduler time.
        time.advanceTimeBy(2, TimeUnit.SECONDS)
        assertEquals(1, presenter.sent.size)
        // The resent text keeps request id q1, so a later ack can still be matched to the original
        // send.
        assertTrue(presenter.sent[0], "\"request_id\":\"q1\"" in presenter.sent[0])

        // no login within 40 s: the send is reported failed
        val offline = sending("q2")
        // The presenter is still up, but no new login event is posted. The q2 send is therefore
        // not resent: after 40 scheduler seconds it fails with status 2, and sent still holds one
        // frame.
        queue.addFailed(send, offline, WeakReference(callBack) as WeakReference<ISendCallBack<Any>>)
        time.advanceTimeBy(40, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("fail" to offline), results)
        assertEquals(2, offline.status)
        assertEquals(1, presenter.sent.size)
    }
}
