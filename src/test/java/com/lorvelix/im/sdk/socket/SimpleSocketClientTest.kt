/*
 * Runs SimpleSocketClient against a Java-WebSocket server on the loopback address, under
 * Robolectric. Each test starts an ImServer and builds a client whose IServerHandler points at
 * that server's port. It then reads the client's callbacks in order from an Events queue, while
 * the server's queues record handshake tokens and received frames. Everything created goes into
 * the lists, so tearDown can turn reconnection off before disconnecting and then stop the servers;
 * while reconnection is on, a drop is followed by a retry, as the first test shows.
 */
package com.lorvelix.im.sdk.socket

import com.lorvelix.im.sdk.callback.internal.IServerHandler
import com.lorvelix.im.sdk.callback.internal.ISocketListener
import com.lorvelix.im.sdk.model.ServerInfo
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The IM socket against a local WebSocket server: the handshake carries the login
 * headers, frames go both ways, and a lost link comes back after the 2 s retry unless the
 * listener (IMPresenterImpl after logout) says no.
 */
@RunWith(RobolectricTestRunner::class)
class SimpleSocketClientTest {

    private val loopback = InetAddress.getLoopbackAddress()
    /**
     * Kept so that tearDown reaches every server, listener and client, even when an assertion
     * fails midway.
     */
    private val servers = mutableListOf<ImServer>()
    private val listeners = mutableListOf<Events>()
    private val clients = mutableListOf<SimpleSocketClient>()

    /** Records the tokens of the opened connections and answers every frame like the IM server. */
    inner class ImServer(port: Int) : WebSocketServer(InetSocketAddress(loopback, port)) {
        // Released by onStart; startServer waits on it because start() returns before the socket
        // is bound.
        val started = CountDownLatch(1)
        // One entry per accepted handshake: the X-App-Imtoken header it carried. Polling it shows
        // that a connection or reconnection happened with the login token.
        val opened = LinkedBlockingQueue<String>()
        val received = LinkedBlockingQueue<String>()
        override fun onStart() = started.countDown()
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
            opened.add(handshake.getFieldValue("X-App-Imtoken"))
        }
        override fun onMessage(conn: WebSocket, message: String) {
            received.add(message)
            // Every frame gets the same fixed reply, whatever its request_id, so a test knows the
            // exact text to expect back.
            conn.send("{\"action\":\"response\",\"request_id\":\"r1\",\"body\":{\"ret\":\"succ\"}}")
        }
        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}
        override fun onError(conn: WebSocket?, ex: Exception) {}
    }

    class Events : ISocketListener {
        /**
         * Each callback becomes one string: "connected", "disconnected", the frame text or "error
         * <code>". A test can then check the order of events.
         */
        val queue = LinkedBlockingQueue<String>()
        /**
         * Read through isNeedReconnect when the link drops; volatile so that the test thread's
         * write is seen by whichever thread asks.
         */
        @Volatile var reconnect = true
        override fun onConnected() { queue.add("connected") }
        override fun onDisconnect(code: Int, reason: String?) { queue.add("disconnected") }
        override fun onRecData(data: String) { queue.add(data) }
        override fun onRecData(data: ByteArray, binary: Boolean) { queue.add(String(data)) }
        override fun onError(code: Int, message: String?) { queue.add("error $code") }
        override fun isNeedReconnect() = reconnect
        fun next(seconds: Long = 5): String? = queue.poll(seconds, TimeUnit.SECONDS)
        /** The next event that is not an error (a failed connect reports an error and a close). */
        fun nextState(seconds: Long = 5): String? {
            // Skips any number of errors, and the wait restarts after each one, so the total wait
            // can exceed the given seconds.
            while (true) {
                val e = next(seconds) ?: return null
                if (!e.startsWith("error")) return e
            }
        }
    }

    /**
     * Port 0 lets the system choose a free port, which is read back through server.port.
     */
    private fun startServer(port: Int = 0): ImServer {
        val server = ImServer(port)
        // Lets the server bind a port that was just released, as retriesUntilTheServerIsUp does
        // with a closed ServerSocket's port.
        server.isReuseAddr = true
        servers.add(server)
        server.start()
        assertTrue(server.started.await(5, TimeUnit.SECONDS))
        return server
    }

    private fun client(port: Int, events: Events, token: String): SimpleSocketClient {
        val server = object : IServerHandler {
            override fun isSecure() = false
            override fun getMsgServer() = "ws://${loopback.hostAddress}:$port"
            override fun getServerInfo(): ServerInfo? = null
        }
        // the login headers, as LoginProcessor builds them and ConnectionHandler hands them on
        val options = SocketOptions().setHeader(mapOf("X-App-Uid" to "42", "X-App-Deviceid" to "d1", "X-App-Imtoken" to token))
        listeners.add(events)
        return SimpleSocketClient(events, server, options).also { clients.add(it) }
    }

    @After
    fun tearDown() {
        // like a logout: no listener wants the link back
        listeners.forEach { it.reconnect = false }
        // Reconnection is switched off first so that these disconnects are not followed by
        // retries; stop(1000) gives open connections up to a second to close.
        clients.forEach { it.disConnect() }
        servers.forEach { it.stop(1000) }
    }

    @Test
    fun connectsWithLoginHeadersExchangesFramesAndComesBackAfterADrop() {
        val server = startServer()
        val events = Events()
        val client = client(server.port, events, "tok-1")

        client.doConnect(null)
        assertEquals("connected", events.next())
        // The handshake carried the token given to client() through the SocketOptions headers.
        assertEquals("tok-1", server.opened.poll(5, TimeUnit.SECONDS))
        assertTrue(client.isConnected)

        val frame = "{\"action\":\"join_group\",\"type\":\"group\",\"request_id\":\"r1\",\"body\":{\"group_id\":\"7\"}}"
        client.sendData(frame)
        assertEquals(frame, server.received.poll(5, TimeUnit.SECONDS))
        assertEquals("{\"action\":\"response\",\"request_id\":\"r1\",\"body\":{\"ret\":\"succ\"}}", events.next())

        // the server drops the link: it is reported, and 2 s later the socket is back
        server.connections.forEach { it.close() }
        assertEquals("disconnected", events.next())
        assertEquals("connected", events.next())
        assertEquals("tok-1", server.opened.poll(5, TimeUnit.SECONDS))

        // after logout the listener refuses: a drop stays dropped and sends report -3
        events.reconnect = false
        server.connections.forEach { it.close() }
        assertEquals("disconnected", events.next())
        // 4 s is past the 2 s retry, so a null here means no reconnection was tried.
        assertNull(server.opened.poll(4, TimeUnit.SECONDS))
        client.sendData(frame)
        assertEquals("error -3", events.next())
    }

    @Test
    fun retriesUntilTheServerIsUp() {
        // Binds a free port and closes the socket at once, leaving a port that nothing listens on
        // until startServer takes it.
        val port = ServerSocket(0, 1, loopback).use { it.localPort }
        val events = Events()
        val client = client(port, events, "tok-2")

        // nothing listens yet: the failure is reported as a close and retried every 2 s
        client.doConnect(null)
        // nextState skips the error that the failed connect reports alongside the close.
        assertEquals("disconnected", events.nextState())
        assertTrue(!client.isConnected)

        val server = startServer(port)
        var state = events.nextState(10)
        // Each retry that failed before the server came up adds another disconnected, so those are
        // skipped until connected arrives.
        while (state == "disconnected") state = events.nextState(10)
        assertEquals("connected", state)
        assertEquals("tok-2", server.opened.poll(5, TimeUnit.SECONDS))
    }
}
