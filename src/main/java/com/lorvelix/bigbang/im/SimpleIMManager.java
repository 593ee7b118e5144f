/*
 * A process-wide singleton binds to IMService, takes the presenter from its binder, sets a
 * connection listener and then logs in. Until the presenter arrives, checkIM rebinds and makes
 * most calls do nothing. Parsers, processors, the message handler and the sender provider are
 * built lazily on first use and then shared, so every outgoing chat message or room command passes
 * through MsgSenderProvider with the same send and response handlers. A background HandlerThread
 * runs delayed logins and a five-second login check that reports a failed login. A connectivity
 * receiver forwards network up and down events to the room handler.
 */
package com.lorvelix.bigbang.im;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.lorvelix.bigbang.common.CommonCache;
import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.IMessageProcessor;
import com.lorvelix.bigbang.im.callback.ISendCallBack;
import com.lorvelix.bigbang.im.callback.IServiceSwitchHandler;
import com.lorvelix.bigbang.im.callback.ISessionProcessor;
import com.lorvelix.bigbang.im.callback.IUserInfoCallback;
import com.lorvelix.bigbang.im.database.IMDataBaseHelper;
import com.lorvelix.bigbang.im.database.model.SimpleUserModel;
import com.lorvelix.bigbang.im.message.DisplayInfoHandler;
import com.lorvelix.bigbang.im.message.MessageParser;
import com.lorvelix.bigbang.im.message.NewMessageHandler;
import com.lorvelix.bigbang.im.message.sender.MsgSenderProvider;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.bigbang.im.model.GroupInfoModel;
import com.lorvelix.bigbang.im.model.MsgExtraModel;
import com.lorvelix.bigbang.im.model.body.JoinFromInfoModel;
import com.lorvelix.bigbang.im.processor.ConnectionProcessor;
import com.lorvelix.bigbang.im.processor.LoginProcessor;
import com.lorvelix.bigbang.im.processor.MessageProcessor;
import com.lorvelix.bigbang.im.processor.SessionProcessor;
import com.lorvelix.bigbang.im.processor.UserInfoProcessor;
import com.lorvelix.bigbang.ui.activity.message.SingleChatActivity;
import com.lorvelix.bigbang.ui.model.login.AccountInfo;
import com.lorvelix.bigbang.ui.model.login.LoginInfo;
import com.lorvelix.im.sdk.IMService;
import com.lorvelix.im.sdk.callback.IMPresenter;
import com.lorvelix.im.sdk.callback.ISendMessageCallBack;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.network.HttpRequestManager;
import com.lorvelix.utils.ContextUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.ref.WeakReference;

/**
 * The first getInst call creates the instance, binds the service and registers the network
 * receiver; later calls reuse that binding and that receiver.
 */
public class SimpleIMManager {
    private static final String TAG = "IMLogic#" + SimpleIMManager.class.getSimpleName();

    /**
     * Set once in the constructor; when it is null, connectToIM and registerNetStateReceiver both
     * return without doing anything.
     */
    private Context mContext;
    /**
     * Assigned only in onServiceConnected; checkIM treats null as "service not bound yet".
     */
    private IMPresenter mPresenter;
    private LoginProcessor mLoginProcessor;
    private ISessionProcessor mSessionProcessor;
    private ConnectionProcessor mConnectionProcessor;
    private NewMessageHandler mMessageHandler;
    private IMessageParser mMessageParser;
    private MsgSenderProvider mSenderProvider;
    private UserInfoProcessor mUserInfoProcessor;
    private IMessageProcessor mMessageProcessor;
    private DisplayInfoHandler mDisplayInfoHandler;
    private RoomHandler mRoomHandler;
    private TimeHandler mTimeHandler;
    private IServiceSwitchHandler mServiceSwitchHandler;
    private Handler mMasterHandler;
    private HandlerThread mBackTaskThread;
    /**
     * Cached by getMyUid and reset to null by logOutIM, so the next account's uid is read fresh.
     */
    private String mMyUid;

    /**
     * Callbacks for the binding made in connectToIM.
     */
    private ServiceConnection mIMServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a binder of IMService's own type yields a presenter; any other binder leaves
            // mPresenter as it was.
            if (service instanceof IMService.IMServiceBinder) {
                mPresenter = ((IMService.IMServiceBinder) service).getService().getPresenter();
                // Runs after mPresenter is set, so checkIM inside initIM passes and login can
                // start.
                initIM();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Rebinds at once; mPresenter is not cleared here and keeps its old value until a new
            // connection replaces it.
            connectToIM();
        }
    };

    /**
     * Volatile so that a thread outside the lock sees a fully built instance.
     */
    private static volatile SimpleIMManager sInst;

    private SimpleIMManager() {
        mContext = ContextUtils.getContext();
        connectToIM();
        registerNetStateReceiver();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static SimpleIMManager getInst() {
        if (sInst == null) {
            synchronized (SimpleIMManager.class) {
                if (sInst == null) {
                    sInst = new SimpleIMManager();
                }
            }
        }
        return sInst;
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. checkIM calls this each time the
     * presenter is still null, so it can be called many times before the first connection.
     */
    public void connectToIM() {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent(mContext, IMService.class);
        mContext.bindService(intent, mIMServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Built lazily without a lock; both the foreground and background switches go through this one
     * instance.
     */
    public IServiceSwitchHandler getServiceSwitchHandler() {
        if (mServiceSwitchHandler == null) {
            mServiceSwitchHandler = new ServiceSwitchHandler();
        }
        return mServiceSwitchHandler;
    }

    public void runIMServiceForeground() {
        getServiceSwitchHandler().runServiceForeground();
    }

    public void runIMServiceBackground() {
        getServiceSwitchHandler().runServiceBackground();
    }

    /**
     * Releases the binding made by connectToIM. Android does not call onServiceDisconnected for an
     * explicit unbind, so no automatic rebind follows.
     */
    public void disconnectIM() {
        mContext.unbindService(mIMServiceConnection);
    }

    /**
     * Guards both directions: it prevents a second registration of the receiver, and it prevents
     * an unregister of a receiver that is not registered, which Android rejects with
     * IllegalArgumentException.
     */
    private boolean mReceiverRegistered = false;

    private void registerNetStateReceiver() {
        if (mContext != null && !mReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mNetStateReceiver, filter);
            mReceiverRegistered = true;
        }
    }

    /**
     * The flag is cleared only when the context exists and the unregister really happened.
     */
    private void unregisterNetStateReceiver() {
        if (mReceiverRegistered) {
            if (mContext != null) {
                mContext.unregisterReceiver(mNetStateReceiver);
                mReceiverRegistered = false;
            }
        }
    }

    /**
     * Runs on the main thread for each connectivity change while it is registered.
     */
    private BroadcastReceiver mNetStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A missing extra gives null, which is handled the same way as a network that is
                // not connected.
                NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (netInfo != null &&
                        netInfo.isConnected()) {
                    // The room handler exists only after getRoomHandler has been called; before
                    // that, network events are ignored.
                    if (mRoomHandler != null) {
                        mRoomHandler.notifyNetWorkAvailable();
                    }
                } else {
                    if (mRoomHandler != null) {
                        mRoomHandler.notifyNetworkDisconnected();
                    }
                }
            }
        }
    };

    /**
     * Posted 5000 ms after each login attempt; if the presenter still reports no login at that
     * point, a failure action goes to the message handler.
     */
    private Runnable mLoginTimeOut = new Runnable() {
        @Override
        public void run() {
            // checkIM runs first, so mPresenter is non-null when isLogin is called. initIM creates
            // mMessageHandler through getConnectionProcessor before its first login.
            if (checkIM() && !mPresenter.isLogin()) {
                mMessageHandler.handleMessage(new BaseMsgModel("action_login_failed"));
            }
        }
    };

    /**
     * Has a side effect: while the presenter is null, it starts a rebind and returns false, so the
     * caller skips its work this time rather than waiting.
     */
    private boolean checkIM() {
        if (mPresenter == null) {
            connectToIM();
            return false;
        }
        return true;
    }

    /**
     * The connect listener is set before loginIM so that connection events caused by the login
     * reach the connection processor.
     */
    private void initIM() {
        if (checkIM()) {
            mPresenter.setConnectListener(getConnectionProcessor());
            loginIM();
        }
    }

    /**
     * Started once and never quit; every Handler made by getMasteHandler shares this one looper.
     */
    private void startBackThread() {
        if (mBackTaskThread == null) {
            mBackTaskThread = new HandlerThread("SimpleIMTasks");
            mBackTaskThread.start();
        }
    }

    /**
     * With no login info, returns an empty string and posts event_go_login with "finish". The
     * empty value is not cached, so each call retries until login info exists.
     */
    public String getMyUid() {
        if (mMyUid == null) {
            LoginInfo loginInfo = CommonCache.getInstance().getLoginInfo();
            if (loginInfo == null) {
                EventDispatcher.getInstance().postEvent("event_go_login", "finish");
                return "";
            }
            mMyUid = loginInfo.uid;
        }
        return mMyUid;
    }

    /**
     * Not cached: each call reads the current account info, and returns an empty string when there
     * is none.
     */
    public String getMyNickName() {
        AccountInfo info = CommonCache.getInstance().getAccountInfo();
        if (info != null) {
            return info.nickname;
        }
        return "";
    }

    /**
     * HandlerThread.getLooper blocks until the thread's looper is ready. Plain messages go to
     * processMessage, while Runnables posted here, such as mLoginTimeOut, run directly without
     * going through the Callback.
     */
    public Handler getMasteHandler() {
        if (mMasterHandler == null) {
            startBackThread();
            mMasterHandler = new Handler(mBackTaskThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    processMessage(msg);
                    return true;
                }
            });
        }
        return mMasterHandler;
    }

    /**
     * Only what == 1 has an action; any other value is consumed and ignored.
     */
    private void processMessage(Message message) {
        switch (message.what) {
            // 1: delayed login request, see loginDelay
            case 1:
                loginIM();
                break;
        }
    }

    /**
     * Does nothing when there is no login info, when the service is unbound (this also triggers a
     * rebind), or when already logged in. Each attempt posts its own timeout and none is removed,
     * so repeated calls produce several checks, each of which tests isLogin again.
     */
    public void loginIM() {
        LoginInfo info = CommonCache.getInstance().getLoginInfo();
        if (info == null) {
            return;
        }
        if (checkIM() && !mPresenter.isLogin()) {
            getLoginProcessor().login();
            getMasteHandler().postDelayed(mLoginTimeOut, 5000);
        }
    }

    /**
     * The uid is cleared only when the presenter is bound; while unbound, the cached uid stays.
     */
    public void logOutIM() {
        if (checkIM()) {
            mMyUid = null;
            getLoginProcessor().logout();
        }
    }

    public void clearSingleChat() {
        IMDataBaseHelper.getInst().clearAllSessions(null);
        IMDataBaseHelper.getInst().clearChatMsg(1, null);
    }

    /**
     * Login state stands in for connection state. While unbound, the result is false and a rebind
     * starts.
     */
    public boolean isServerConnected() {
        if (checkIM()) {
            return mPresenter.isLogin();
        }
        return false;
    }

    /** The IM service's presenter; null until the service is bound. */
    public IMPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * The delay is in milliseconds. Message 1 reaches processMessage on the background thread, so
     * loginIM runs there and not on the caller's thread. For example, loginDelay(2000) tries to
     * log in about two seconds later.
     */
    public void loginDelay(int delay) {
        getMasteHandler().sendEmptyMessageDelayed(1, delay);
    }

    /**
     * Processors created here keep the presenter that was current on their first call; the login
     * and the senders take it from getPresenter when they were made before the service bound.
     */
    private LoginProcessor getLoginProcessor() {
        if (mLoginProcessor == null) {
            mLoginProcessor = new LoginProcessor(mPresenter);
        }
        return mLoginProcessor;
    }

    /**
     * Shares the message handler with the rest of this class, so connection events and login
     * timeouts are reported through the same object.
     */
    private ConnectionProcessor getConnectionProcessor() {
        if (mConnectionProcessor == null) {
            mConnectionProcessor = new ConnectionProcessor(mPresenter, getMessageHandler());
        }
        return mConnectionProcessor;
    }

    /**
     * Built from the sender provider's own send, single-chat and group handlers, so incoming
     * messages and send replies go through the same handler instances.
     */
    private NewMessageHandler getMessageHandler() {
        if (mMessageHandler == null) {
            mMessageHandler = new NewMessageHandler(getMsgSender().getSendHandler(),
                    getMsgSender().getSendSingleMsgHandler(),
                    getMsgSender().getSendGroupMsgHandler());
        }
        return mMessageHandler;
    }

    /**
     * Uses the JSON parser held by HttpRequestManager, the same source that getSessionProcessor
     * uses.
     */
    private IMessageParser getMessageParser() {
        if (mMessageParser == null) {
            mMessageParser = new MessageParser(HttpRequestManager.getInst().getJsonParser());
        }
        return mMessageParser;
    }

    private MsgSenderProvider getMsgSender() {
        if (mSenderProvider == null) {
            mSenderProvider = new MsgSenderProvider(mPresenter, getMessageParser());
        }
        return mSenderProvider;
    }

    /**
     * Public and lazy; requestSessionInfo goes through this same instance.
     */
    public ISessionProcessor getSessionProcessor() {
        if (mSessionProcessor == null) {
            mSessionProcessor = new SessionProcessor(HttpRequestManager.getInst().getJsonParser());
        }
        return mSessionProcessor;
    }

    public UserInfoProcessor getUserInfoProcessor() {
        if (mUserInfoProcessor == null) {
            mUserInfoProcessor = new UserInfoProcessor();
        }
        return mUserInfoProcessor;
    }

    public IMessageProcessor getMessageProcessor() {
        if (mMessageProcessor == null) {
            mMessageProcessor = new MessageProcessor();
        }
        return mMessageProcessor;
    }

    public DisplayInfoHandler getDisplayInfoHandler() {
        if (mDisplayInfoHandler == null) {
            mDisplayInfoHandler = new DisplayInfoHandler(mContext);
        }
        return mDisplayInfoHandler;
    }

    /**
     * After this first call, the network receiver starts forwarding connectivity changes to the
     * new handler.
     */
    public RoomHandler getRoomHandler() {
        if (mRoomHandler == null) {
            mRoomHandler = new RoomHandler();
        }
        return mRoomHandler;
    }

    public TimeHandler getTimeHandler() {
        if (mTimeHandler == null) {
            mTimeHandler = new TimeHandler();
        }
        return mTimeHandler;
    }

    public void requestSessionInfo() {
        getSessionProcessor().updateSessions();
    }

    /**
     * The send's callback, kept until its reply: a caller's anonymous callback has no other holder,
     * and a plain WeakReference could lose it before the ack.
     */
    private static WeakReference<ISendCallBack> held(final ISendCallBack callBack) {
        return new WeakReference<ISendCallBack>(callBack) {
            @Override
            public ISendCallBack get() {
                return callBack;
            }
        };
    }

    /**
     * Single-chat sends pass the single-message handler; text has no extra model, so null is
     * passed in its place.
     */
    public void sendTextMessage(String content, String targetUid, ISendCallBack sendCallBack) {
        getMsgSender().getTextMsgSender()
                .sendMessage(content, targetUid, null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSendSingleMsgHandler(),
                        held(sendCallBack));
    }

    public void sendChatSourceMessage(String content, String targetUid, ISendCallBack sendCallBack) {
        getMsgSender().getChatSourceSender()
                .sendMessage(content, targetUid, null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSendSingleMsgHandler(),
                        held(sendCallBack));
    }

    /**
     * Passes no handlers and no callback, so any reply is not routed back to the caller.
     */
    public void sendMsgRead(String content, String targetUid) {
        getMsgSender().getReadSender()
                .sendMessage(content, targetUid, null, null,
                        null, null);
    }

    /**
     * Media sends pass the caller's extra model; the image, audio and video methods differ only in
     * which sender they pick.
     */
    public void sendImageMessage(String content, String targetUid, MsgExtraModel extra, ISendCallBack sendCallBack) {
        getMsgSender().getImageMsgSender()
                .sendMessage(content, targetUid, extra,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSendSingleMsgHandler(),
                        held(sendCallBack));
    }

    public void sendAudioMessage(String content, String targetUid, MsgExtraModel extra, ISendCallBack sendCallBack) {
        getMsgSender().getAudioMsgSender()
                .sendMessage(content, targetUid, extra,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSendSingleMsgHandler(),
                        held(sendCallBack));
    }

    public void sendVideoMessage(String content, String targetUid, MsgExtraModel extra, ISendCallBack sendCallBack) {
        getMsgSender().getVideoMsgSender()
                .sendMessage(content, targetUid, extra,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSendSingleMsgHandler(),
                            held(sendCallBack));
    }

    /**
     * Group variants use the group-message handler instead of the single-chat one; targetUid names
     * the group target.
     */
    public void sendGroupTextMessage(String content, String targetUid, ISendCallBack sendCallBack) {
        getMsgSender().getGroupTextMsgSender()
                .sendMessage(content, targetUid, null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSendGroupMsgHandler(),
                        held(sendCallBack));
    }

    public void sendGroupImageMessage(String content, String targetUid, MsgExtraModel extra, ISendCallBack sendCallBack) {
        getMsgSender().getGroupImageMsgSender()
                .sendMessage(content, targetUid, extra,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSendGroupMsgHandler(),
                        held(sendCallBack));
    }

    public void sendGroupAudioMessage(String content, String targetUid, MsgExtraModel extra, ISendCallBack sendCallBack) {
        getMsgSender().getGroupAudioMsgSender()
                .sendMessage(content, targetUid, extra,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSendGroupMsgHandler(),
                        held(sendCallBack));
    }

    public void sendGroupVideoMessage(String content, String targetUid, MsgExtraModel extra, ISendCallBack sendCallBack) {
        getMsgSender().getGroupVideoMsgSender()
                .sendMessage(content, targetUid, extra,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSendGroupMsgHandler(),
                        held(sendCallBack));
    }

    public void getUserById(String userId, IUserInfoCallback callback) {
        getUserInfoProcessor().getUserInfoById(userId, false, callback);
    }

    public void updateUserById(String userId) {
        getUserInfoProcessor().getUserInfoById(userId, true, null);
    }

    public SimpleUserModel getUserFromCache(String userId) {
        return getUserInfoProcessor().getUserFromCache(userId);
    }

    /**
     * Content is always empty. With a null callback, all three reply arguments are null; otherwise
     * replies go through the simple response handler.
     */
    public void joinTalk(String roomId, ISendCallBack callBack) {
        getMsgSender().getJoinTalkSender()
                .sendMessage("", roomId, null,
                        callBack != null ? getMsgSender().getSendHandler() : null,
                        callBack != null ? getMsgSender().getSimpleRespHandler() : null,
                        callBack != null ? held(callBack) : null);
    }

    /**
     * Sends with no target and no reply handling.
     */
    public void exitTalk() {
        getMsgSender().getExitTalkSender()
                .sendMessage("", null, null,
                        null, null, null);
    }

    /**
     * The target is built as groupId, an underscore, then slotDevice: for example "g7" and 2 give
     * "g7_2". The content is infoModel.toString(), or an empty string when infoModel is null.
     */
    public void joinGroup(String groupId, int slotDevice,
                          JoinFromInfoModel infoModel, ISendCallBack callBack) {
        getMsgSender().getJoinGroupSender()
                .sendMessage(infoModel == null ? "" : infoModel.toString(), groupId + '_' + String.valueOf(slotDevice), null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSimpleRespHandler(),
                        held(callBack));
    }

    public void exitGroup(ISendCallBack callBack) {
        getMsgSender().getExitGroupSender()
                .sendMessage("", null, null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSimpleRespHandler(),
                        held(callBack));
    }

    /**
     * The content is "isOwner" for an owner and null otherwise; the uid is sent as the target.
     */
    public void joinVChannel(String uid, boolean isOwner, ISendCallBack callBack) {
        getMsgSender().getJoinVChannelSender()
                .sendMessage(isOwner ? "isOwner" : null, uid, null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSimpleRespHandler(),
                        held(callBack));
    }

    public void exitVChannel(ISendCallBack callBack) {
        getMsgSender().getExitVChannelSender()
                .sendMessage("", null, null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSimpleRespHandler(),
                        held(callBack));
    }

    /**
     * The kick, invite and refuse commands all send empty content. refuseVoice also sends an empty
     * target, while the other two send the given uid.
     */
    public void kickOffVoice(String uid, ISendCallBack callBack) {
        getMsgSender().getKickVoiceSender()
                .sendMessage("", uid, null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSimpleRespHandler(),
                        held(callBack));
    }

    public void inviteVoice(String uid, ISendCallBack callBack) {
        getMsgSender().getInviteSender()
                .sendMessage("", uid, null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSimpleRespHandler(),
                        held(callBack));
    }

    public void refuseVoice(ISendCallBack callBack) {
        getMsgSender().getRefuseSender()
                .sendMessage("", "", null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSimpleRespHandler(),
                        held(callBack));
    }

    public void kickOff(String uid, ISendCallBack callBack) {
        getMsgSender().getKickOffSender()
                .sendMessage("", uid, null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSimpleRespHandler(),
                        held(callBack));
    }

    /**
     * The mode goes out as its decimal string, so 3 is sent as "3".
     */
    public void setLiveModel(int mode, ISendCallBack callBack) {
        getMsgSender().getLiveModeSender()
                .sendMessage(String.valueOf(mode), null, null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSimpleRespHandler(),
                        held(callBack));
    }

    /**
     * The photos object is passed as it is, and the sender decides how it is encoded.
     */
    public void setPhotoList(Object photos, ISendCallBack callBack) {
        getMsgSender().getPhotoListSender()
                .sendMessage(photos, null, null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSimpleRespHandler(),
                        held(callBack));
    }

    /**
     * The id goes out as a decimal string, following the same pattern as setLiveModel.
     */
    public void setPhotoId(int id, ISendCallBack callBack) {
        getMsgSender().getPhotoIdSender()
                .sendMessage(String.valueOf(id), null, null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSimpleRespHandler(),
                        held(callBack));
    }

    public void setSubject(String subject, ISendCallBack callBack) {
        getMsgSender().getSubjectSender()
                .sendMessage(subject, null, null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSimpleRespHandler(),
                        held(callBack));
    }

    /**
     * Bypasses the sender provider and writes straight to the presenter. When unbound, it starts a
     * rebind and returns without sending and without calling the callback.
     */
    public void sendRawMsgToServer(String content, ISendMessageCallBack callBack) {
        if (mPresenter == null) {
            connectToIM();
            return;
        }
        mPresenter.sendMessage(content, callBack);
    }

    /**
     * The request carries no content, target, handlers or callback, so this method gives the
     * caller nothing back.
     */
    public void loadGroupLiveInfo() {
        getMsgSender().getGroupInfoSender()
                .sendMessage(null, null, null,
                        null, null, null);
    }

    public void getVideoInfo() {
        getMsgSender().getVideoGetSender()
                .sendMessage(null, null, null,
                        null, null, null);
    }

    /**
     * Replies go through the simple response handler, as with the other room settings.
     */
    public void setVideoInfo(Object objs, ISendCallBack callBack) {
        getMsgSender().getVideoSetSender()
                .sendMessage(objs, null, null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSimpleRespHandler(),
                        held(callBack));
    }

    /**
     * The id string is passed as given, and the callback is the service-level ISendMessageCallBack
     * type held in a WeakReference.
     */
    public void deleteMsg(String msgIds, ISendMessageCallBack callback) {
        getMsgSender().getDeleteMsgSender()
                .sendMessage(msgIds, null, null,
                        getMsgSender().getSendHandler(),
                        getMsgSender().getSimpleRespHandler(),
                        new WeakReference<>(callback));
    }

    /**
     * Compares against the cached mMyUid without loading it through getMyUid. TextUtils.equals
     * treats two nulls as equal, so a null id is refused while the uid is unloaded.
     */
    public void openChat(Context context, String id, JoinFromInfoModel fromInfo) {
        if (TextUtils.equals(id, mMyUid)) {
            CommonLogger.e(TAG, "oops, amuse with yourself");
            return;
        }
        Intent intent = new Intent(context, SingleChatActivity.class);
        // sessionId carries the peer's id; join_from is added only when fromInfo is given.
        intent.putExtra("sessionId", id);
        if (fromInfo != null) {
            intent.putExtra("join_from", fromInfo);
        }
        context.startActivity(intent);
    }

    public void goToRoom(Context context, GroupInfoModel groudInfo) {

    }


}
