package com.lorvelix.im.sdk.socket;

import com.lorvelix.im.sdk.callback.internal.IServerHandler;
import com.lorvelix.im.sdk.callback.internal.ISocketHandler;
import com.lorvelix.im.sdk.callback.internal.ISocketListener;
import com.lorvelix.im.sdk.socket.source.utils.ABLogger;
import com.lorvelix.im.sdk.socket.source.utils.IABLogger;

import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

/****
 * 该类的回调不保证是在主线程中处理，注意回调的处理逻辑
 */
public class SimpleSocketClient extends WebSocketClient implements ISocketHandler {
    private static final IABLogger LOGGER = ABLogger.getLogger("IMSdk#" + SimpleSocketClient.class.getSimpleName());
    private ISocketListener mSocketListener;
    private IServerHandler mServer;
    private SocketOptions mOptions;
    private boolean mConnectCalled = false;
    /** Set by disConnect, so the close that follows it schedules no retry. */
    private boolean mDisconnected = false;
    private ScheduledExecutorService mExecutor;
    /**
     * mConnecting blocks overlapping doConnect calls and mReconnecting blocks a second pending
     * retry. Open clears both flags, close and error clear mConnecting, and the retry task
     * clears mReconnecting when it runs.
     */
    private boolean mConnecting = false, mReconnecting = false;
    /**
     * Passes null because doConnect in this class ignores its options argument.
     */
    private final Runnable mReconnectTask = new Runnable() {
        @Override
        public void run() {
            mReconnecting = false;
            doConnect(null);
        }
    };
    /**
     * Starts at construction, so a pong within 30 s of creation is not logged.
     */
    private long mLastPongTime = System.currentTimeMillis();

    public SimpleSocketClient(ISocketListener listener, IServerHandler handler, SocketOptions options) {
        // The URL is fixed here. A server that changes later needs a new client. The connect
        // timeout is passed in milliseconds, 1000 by default.
        super(URI.create(handler.getMsgServer()), new Draft_6455(), options.getHeader(), options.getConnectTimeout());
        mSocketListener = listener;
        mServer = handler;
        mOptions = options;
    }

    /**
     * Recreated after disConnect shuts the old one down, so a later reconnect can still be
     * scheduled.
     */
    private ScheduledExecutorService getExecutor() {
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        return mExecutor;
    }

    @Override
    public void onOpen(final ServerHandshake handshakedata) {
        LOGGER.i("onOpen handshakedata=" + handshakedata);
        if (mSocketListener != null) {
            mSocketListener.onConnected();
        }
        sendPing();
        mConnecting = false;
        mReconnecting = false;
    }

    /**
     * Each time the timer starts, the lost-connection timeout is set from the auto-ping interval
     * in seconds. With the default of 8, the timer uses 8 s.
     */
    @Override
    protected void startConnectionLostTimer() {
        setConnectionLostTimeout(mOptions.getAutoPingInterval());
        super.startConnectionLostTimer();
    }

    @Override
    public void onMessage(String message) {
        LOGGER.i("onMessage message=" + message);
        if (mSocketListener != null) {
            mSocketListener.onRecData(message);
        }
    }

    /**
     * mConnecting is cleared before checkReconnect; mReconnecting stays set while a retry is
     * pending, so one failure schedules only one retry.
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        LOGGER.e("onClose code=" + code + ", reason=" + reason);
        if (mSocketListener != null) {
            mSocketListener.onDisconnect(code, reason);
        }
        mConnecting = false;
        checkReconnect();
    }

    @Override
    public void onError(Exception ex) {
        LOGGER.e("onError msg=" + ex);
        // A null exception is ignored completely: no flags are reset and no retry is made.
        if (ex == null) {
            return;
        }
        mConnecting = false;
        notifyError(-5, ex.getLocalizedMessage());
        checkReconnect();
    }

    /**
     * The listener decides whether to retry after a close or an error.
     */
    private void checkReconnect() {
        if (mSocketListener.isNeedReconnect()) {
            scheduleReconnect();
        } else {
            LOGGER.i("checkReconnect no need reconnect");
        }
    }

    /**
     * Schedule a reconnect if appropriate and return whether a connection was scheduled.
     *
     * @return Whether the reconnect was scheduled
     */
    private boolean scheduleReconnect() {
        LOGGER.i("scheduleReconnect mReconnecting=" + mReconnecting + ", this=" + this);
        // Only one retry can be pending, even when both onError and onClose fire for the same
        // failure.
        if (mReconnecting) {
            return false;
        }

        int reconnectInterval = mOptions.getReconnectInterval();

        // Never retries before the first doConnect or after disConnect, and an interval of 0 or
        // less turns retries off. The default of 2 retries 2 seconds after a failure.
        boolean willReconnect = mConnectCalled && !mDisconnected && reconnectInterval > 0;
        if (willReconnect) {
            LOGGER.d("Reconnection scheduled");
            mReconnecting= true;
            getExecutor().schedule(mReconnectTask, reconnectInterval, TimeUnit.SECONDS);
        }

        return willReconnect;
    }

    private void notifyError(int code, String msg) {
        if (mSocketListener != null) {
            mSocketListener.onError(code, msg);
        }
    }


    /**
     * 尝试建立到websocket的连接
     */
    @Override
    public void doConnect(SocketOptions options) {
        LOGGER.i("doConnect called this=" + this);
        mDisconnected = false;
        if(mConnecting){
            return;
        }
        if(isConnected()){
            return;
        }
        // A WebSocketClient can only be connect()-ed once, so every later attempt goes through
        // reconnect().
        if (mConnectCalled) {
            mConnecting = true;
            LOGGER.i("doConnect call reconnect this=" + this);
            reconnect();
        }else{
            try {
                mConnecting = true;
                // Set before connect(): a fast failure reports on the socket thread at once, and
                // its retry is only scheduled once this is set.
                mConnectCalled = true;
                connect();
            }catch (IllegalStateException e){
                e.printStackTrace();
                mConnecting = false;
                // Marked as called even on failure, so the scheduled retry takes the reconnect()
                // path.
                mConnectCalled = true;
                scheduleReconnect();
            }
        }

    }

    /**
     * 断开websocket连接
     */
    @Override
    public void disConnect() {
        LOGGER.i("disConnect called this=" + this);
        mDisconnected = true;
        // The executor is shut down only after close(), so new reconnect tasks are refused from
        // then on.
        close();
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
        mReconnecting = false;
    }


    @Override
    public void sendData(byte[] data) {
        LOGGER.i("try send byte data=" + data);
        // Data sent while not open is dropped, not queued; the caller gets error -3.
        if (isConnected()) {
            send(data);
        } else {
            LOGGER.i("sendData error, connection lost");
            notifyError(-3, "connection is not open, byte data not send");
        }
    }


    @Override
    public void sendData(String data) {
        LOGGER.i("try sendData=" + data);
        if (isConnected()) {
            send(data);
        } else {
            LOGGER.i("sendData error, connection lost");
            notifyError(-3, "connection is not open,String data not send");
        }

    }

    /**
     * Get current connected or not,
     * ensure underlay socket channel is really open and available
     */
    @Override
    public boolean isConnected() {
        return isOpen();
    }

    @Override
    public void sendPing() throws NotYetConnectedException {
        super.sendPing();
        LOGGER.i("sendPing this=" + this);
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata f) {
        super.onWebsocketPing(conn, f);
        LOGGER.i("onWebsocketPing received, socket=" + conn + ", frameData=" + f);
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        super.onWebsocketPong(conn, f);
        // Logs a pong at most once every 30 seconds.
        if (System.currentTimeMillis() - mLastPongTime > 30 * 1000) {
            mLastPongTime = System.currentTimeMillis();
            LOGGER.i("onWebsocketPong received, socket=" + conn + ", frameData=" + f);
        }

    }
}
