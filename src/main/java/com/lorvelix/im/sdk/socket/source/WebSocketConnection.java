/*
 * Keeps one WebSocket link. connect checks the URI and builds the sub-protocol list; open then
 * creates a Client, an inner WebSocketClient whose callbacks forward frames and close events to
 * the handler. mClient names the current client, and onOpen and onClose of any other client close
 * it or do nothing, so an old connection neither reports its close nor reconnects. mClosedByApp is
 * set by sendClose and destroy and cleared only by connect; it stops open, onOpen and
 * scheduleReconnect. Reconnects run open on a single-thread scheduled executor, which stop shuts
 * down.
 */
package com.lorvelix.im.sdk.socket.source;

import com.lorvelix.im.sdk.socket.source.exceptions.WebSocketException;
import com.lorvelix.im.sdk.socket.source.types.ConnectionResponse;
import com.lorvelix.im.sdk.socket.source.types.WebSocketOptions;
import com.lorvelix.im.sdk.socket.source.utils.ABLogger;
import com.lorvelix.im.sdk.socket.source.utils.IABLogger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A WebSocket connection (ws:// or wss://) over Java-WebSocket's client. Events go to the
 * WebSocketConnectionHandler given to connect; after a drop that sendClose or destroy did not
 * cause, it reconnects when the options' reconnect interval is positive and the handler agrees.
 */
public class WebSocketConnection {

    private static final IABLogger LOGGER = ABLogger.getLogger("IMSdk#WebSocketConnection");
    /**
     * Passed to WebSocketClient as its connect timeout, in milliseconds.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    private URI mUri;
    private List<IProtocol> mProtocols;
    private Map<String, String> mHeaders;
    private WebSocketConnectionHandler mHandler;
    private WebSocketOptions mOptions;
    /**
     * Read from client threads and the reconnect thread; each Client compares itself with it to
     * learn whether it is still current.
     */
    private volatile Client mClient;
    private volatile boolean mClosedByApp;
    /**
     * Guarded by this; created on the first reconnect and dropped and shut down by stop.
     */
    private ScheduledExecutorService mReconnectExecutor;

    public void connect(String wsUri, String[] protocols, WebSocketConnectionHandler handler,
                        WebSocketOptions options, Map<String, String> headers) throws WebSocketException {
        // Only an open client blocks a new connect; one that is still connecting is replaced
        // below.
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        if (wsUri == null) {
            throw new WebSocketException("no WebSocket URI");
        }
        try {
            mUri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSocket URI " + wsUri);
        }
        String scheme = mUri.getScheme();
        // && binds tighter than ||, so this rejects any scheme other than ws or wss, and any URI
        // without a host.
        if (!"ws".equals(scheme) && !"wss".equals(scheme) || mUri.getHost() == null) {
            throw new WebSocketException("unsupported WebSocket URI " + wsUri);
        }
        // An empty list means no sub-protocol is offered and open uses the default draft.
        mProtocols = new ArrayList<>();
        if (protocols != null && protocols.length > 0) {
            for (String protocol : protocols) {
                mProtocols.add(new Protocol(protocol));
            }
            // also accept a server that picks none of them
            mProtocols.add(new Protocol(""));
        }
        mHandler = handler;
        mOptions = options == null ? new WebSocketOptions() : options;
        mHeaders = headers;
        // The old client is detached before it is stopped, so its onClose sees it is no longer
        // current and neither reports nor reconnects.
        Client previous = mClient;
        mClient = null;
        stop(previous);
        // Cleared after stop, so connect works again after destroy or sendClose.
        mClosedByApp = false;
        if (mHandler != null) {
            mHandler.setConnection(this);
        }
        open();
    }

    /**
     * No lock of this class is held while the client is called: the client calls back into
     * onClose under its own lock.
     */
    private void open() {
        if (mClosedByApp) {
            return;
        }
        Draft_6455 draft = mProtocols.isEmpty() ? new Draft_6455()
                : new Draft_6455(Collections.<IExtension>emptyList(), mProtocols);
        Client client = new Client(mUri, draft, mHeaders);
        // The auto-ping seconds become Java-WebSocket's connection-lost timeout; a negative value
        // is clamped to 0, which turns that check off.
        client.setConnectionLostTimeout(Math.max(mOptions.getAutoPingInterval(), 0));
        // Assigned before connect so that callbacks on the client's thread already see this client
        // as current.
        mClient = client;
        // connect returns at once; the handshake runs on the client's own thread.
        client.connect();
        // Covers a destroy that ran between the first check and the assignment, when stop could
        // only see the previous client.
        if (mClosedByApp) {
            // destroyed meanwhile
            client.close();
        }
    }

    public boolean isConnected() {
        Client client = mClient;
        return client != null && client.isOpen();
    }

    /**
     * Sends a binary frame, or a text frame of the bytes read in the platform charset.
     */
    public void sendMessage(byte[] payload, boolean isBinary) {
        // A local copy, so a concurrent replacement can't change the client between the check and
        // the send.
        Client client = mClient;
        if (client == null || !client.isOpen()) {
            LOGGER.e("sendMessage dropped, connection is not open");
            return;
        }
        if (isBinary) {
            client.send(payload);
        } else {
            client.send(new String(payload));
        }
    }

    /**
     * Starts the closing handshake; no reconnect follows.
     */
    public void sendClose() {
        // The flag is set before closing, so the onClose that follows does not schedule a
        // reconnect.
        mClosedByApp = true;
        Client client = mClient;
        if (client != null) {
            client.close();
        }
    }

    /**
     * Drops the connection and any pending reconnect.
     */
    public void destroy() {
        mClosedByApp = true;
        // The client stays in mClient, so its onClose still reaches the handler, but the flag
        // keeps scheduleReconnect from acting.
        stop(mClient);
    }

    /** Cancels any pending reconnect and closes client if it is still open. */
    private void stop(Client client) {
        ScheduledExecutorService executor;
        // The executor is taken under the lock and shut down outside it; shutdownNow cancels a
        // pending open and interrupts one that is running.
        synchronized (this) {
            executor = mReconnectExecutor;
            mReconnectExecutor = null;
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        // The isClosed check skips closing a client that has already closed.
        if (client != null && !client.isClosed()) {
            client.close();
        }
    }

    private void scheduleReconnect() {
        int interval = mOptions.getReconnectInterval();
        // The cheap checks run without the lock; mClosedByApp is checked again under the lock
        // because stop may run in between.
        if (mClosedByApp || interval <= 0 || mHandler == null || !mHandler.isNeedReconnect()) {
            return;
        }
        LOGGER.i("reconnect in " + interval + " s");
        synchronized (this) {
            if (mClosedByApp) {
                return;
            }
            if (mReconnectExecutor == null) {
                // The executor is reused for later reconnects until stop, so attempts run one at a
                // time on its thread.
                mReconnectExecutor = Executors.newSingleThreadScheduledExecutor();
            }
            // With an interval of 5, open runs after 5 s; if that attempt fails, its onClose
            // schedules the next, so attempts repeat every 5 s while the handler agrees.
            mReconnectExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    open();
                }
            }, interval, TimeUnit.SECONDS);
        }
    }

    private class Client extends WebSocketClient {

        Client(URI uri, Draft_6455 draft, Map<String, String> headers) {
            super(uri, draft, headers, CONNECT_TIMEOUT_MILLIS);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // A client replaced or closed while it was still connecting is closed once it opens.
            if (this != mClient || mClosedByApp) {
                close();
                return;
            }
            if (mHandler != null) {
                // An empty header counts as no protocol, which fits the "" entry that connect adds
                // to accept a server that chooses none.
                String protocol = handshake.getFieldValue("Sec-WebSocket-Protocol");
                mHandler.onConnect(new ConnectionResponse(protocol == null || protocol.isEmpty() ? null : protocol));
                mHandler.onOpen();
            }
        }

        @Override
        public void onMessage(String message) {
            if (mHandler != null) {
                mHandler.onMessage(message);
            }
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            if (mHandler != null) {
                // Only the remaining bytes are copied, and binary frames always go on with
                // isBinary true.
                byte[] payload = new byte[bytes.remaining()];
                bytes.get(payload);
                mHandler.onMessage(payload, true);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            LOGGER.i("onClose code=" + code + ", reason=" + reason + ", remote=" + remote);
            // A replaced client closes without reporting anything.
            if (this != mClient) {
                return;
            }
            if (mHandler != null) {
                mHandler.onClose(code, reason);
            }
            // The handler is told of the close before any reconnect is scheduled.
            scheduleReconnect();
        }

        @Override
        public void onError(Exception ex) {
            // Java-WebSocket follows every error with onClose, which reports and reconnects.
            LOGGER.e("onError " + ex);
        }
    }
}
