/*
 * Keeps the client-side state of the group chat room that is currently open and turns IM events
 * into UI callbacks. The constructor subscribes a fixed set of listeners on the shared
 * EventDispatcher. Each listener filters its payload by type, and most also require a room set
 * through initGroupInfo. The handlers then update the in-memory message list, member role map,
 * online-user list or speaker list, and forward the change to the weakly held IRoomInfoListener or
 * IRoomMicListener. The remaining public methods load members, online users and history, send
 * group-management HTTP requests, and resetRoom clears the room state when the room is left.
 */
package com.lorvelix.bigbang.im;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.callback.IRequestMsgCallBack;
import com.lorvelix.bigbang.im.callback.IRoomInfoListener;
import com.lorvelix.bigbang.im.callback.ISendCallBack;
import com.lorvelix.bigbang.im.callback.IUserInfoCallback;
import com.lorvelix.bigbang.im.database.IMDataBaseHelper;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.database.model.SimpleUserModel;
import com.lorvelix.bigbang.im.model.GroupInfoModel;
import com.lorvelix.bigbang.im.model.MemberInfo;
import com.lorvelix.bigbang.im.model.OwnerInfo;
import com.lorvelix.bigbang.im.model.UserInfoModel;
import com.lorvelix.bigbang.im.model.body.AuditNoticeBodyModel;
import com.lorvelix.bigbang.im.model.body.ExitGroupBodyModel;
import com.lorvelix.bigbang.im.model.body.GroupInfoBodyModel;
import com.lorvelix.bigbang.im.model.body.HandleMessageModel;
import com.lorvelix.bigbang.im.model.body.InviteVoiceBodyModel;
import com.lorvelix.bigbang.im.model.body.JoinGroupBodyModel;
import com.lorvelix.bigbang.im.model.body.KickOffBodyModel;
import com.lorvelix.bigbang.im.model.body.KickOffVoiceBodyModel;
import com.lorvelix.bigbang.im.model.body.SetLiveModeBodyModel;
import com.lorvelix.bigbang.im.model.body.SetPhotoIdBodyModel;
import com.lorvelix.bigbang.im.model.body.SetSubjectBodyModel;
import com.lorvelix.bigbang.im.model.body.SimpleNoticeBodyModel;
import com.lorvelix.bigbang.im.model.body.SpeakerInfoBodyModel;
import com.lorvelix.bigbang.im.processor.NoticeGroupProcessor;
import com.lorvelix.bigbang.ui.activity.group.GroupChatActivity;
import com.lorvelix.bigbang.ui.controller.MicController;
import com.lorvelix.bigbang.ui.listener.IMicController;
import com.lorvelix.bigbang.ui.listener.IRoomMicListener;
import com.lorvelix.bigbang.ui.listener.IUserInfoProvider;
import com.lorvelix.bigbang.ui.model.SimpleMemberModel;
import com.lorvelix.bigbang.ui.model.SimpleMicItemModel;
import com.lorvelix.bigbang.ui.model.UserIdsModel;
import com.lorvelix.bigbang.ui.model.interact.InteractInfo;
import com.lorvelix.bigbang.ui.ugc.browse.model.Body;
import com.lorvelix.bigbang.ui.ugc.browse.model.UserInfo;
import com.lorvelix.bigbang.ui.view.floating.FloatViewManager;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.network.HttpRequestManager;
import com.lorvelix.network.core.HttpParamsBuilder;
import com.lorvelix.network.core.TypeTokenWrapper;
import com.lorvelix.network.interfaces.DisposableCallBack;
import com.lorvelix.network.interfaces.IDisposableCallBack;
import com.lorvelix.network.interfaces.RequestCallBack;
import com.lorvelix.network.model.BaseNetModel;
import com.lorvelix.utils.CollectionUtils;
import com.lorvelix.utils.ContextUtils;
import com.lorvelix.utils.ListenerUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

import org.json.JSONArray;

/**
 * A single instance serves one room at a time: initGroupInfo selects the room, resetRoom empties
 * it, and the event listeners stay subscribed across both.
 */
public class RoomHandler {

    private static final String TAG = "IMLogic#" + RoomHandler.class.getSimpleName();

    /**
     * Current room. Most event listeners drop their events while this is null, and several helpers
     * dereference it without checking, so they need a room to be set first.
     */
    private GroupInfoModel mGroupInfo;
    private MemberInfo mMineInfo;
    private OwnerInfo mOwnerInfo;
    /**
     * Latest GroupInfoBodyModel accepted by mGroupInfoListener. Live mode and is_public are
     * patched in place by the notice handlers rather than replaced.
     */
    private GroupInfoBodyModel mGroupLiveInfo;

    /**
     * Room messages in display order, oldest first. Older pages are inserted at index 0 and new
     * messages are appended, so right after an append the new message sits at size - 1, which is
     * the position passed to onNewMsg. Writes go through mMsgLock.
     */
    private final List<SimpleMsgModel> mMsgList = new ArrayList<>();
    /**
     * uid to role string for group members. A uid absent from the map counts as a non-member. The
     * map is filled by the memberuids request and edited by setRole.
     */
    private final Map<String, String> mMemberMap = new HashMap<>();
    /**
     * Resolved users currently in the room, guarded by mOnLineLock. loadOnLineMember replaces it,
     * checkAndAddOnLine grows it and handleAbsentUser shrinks it; listeners receive this same list
     * instance.
     */
    private final List<SimpleUserModel> mMembersOnLine = new ArrayList<>();
    /**
     * Raw uid list from the last online-users response, kept apart from the resolved models in
     * mMembersOnLine.
     */
    private final List<String> mOnlineUserList = new ArrayList<>();
    /**
     * uids currently on mic. An empty list means voice is off, which is what checkRoomMicState and
     * isVoiceState report.
     */
    private final List<String> mSpeakerList = new ArrayList<>();
    /**
     * Created lazily by getMicItemModels and emptied by resetRoom.
     */
    private CopyOnWriteArrayList<SimpleMicItemModel> mMicItemModels;

    /**
     * Held weakly so the handler does not keep a screen alive. Every notify path checks get() !=
     * null before calling.
     */
    private WeakReference<IRoomInfoListener> mRoomInfoListener;
    private WeakReference<IRoomMicListener> mRoomMicListener;
    private IMicController mMicController;
    /**
     * Last room message received, including those received in floating mode. Its timestamp anchors
     * the database reload in goToRoom.
     */
    private SimpleMsgModel mLatestMsg;
    /**
     * Join event that arrived while no room listener was attached. It is consumed once by
     * getMyJoinMsg.
     */
    private JoinGroupBodyModel mJoinInfo;
    /**
     * Set when a room message arrives while the floating view is shown, instead of appending it.
     * goToRoom reads it to decide whether the list must be rebuilt from the database.
     */
    private boolean mRecMsgInFloatingMode = false;

    /**
     * Starts at 1, is set back to 1 when a different room is opened, becomes 2 after a
     * floating-mode reload, and resetRoom restores 1.
     */
    private int mLastMode = 1;
    private final Object mMsgLock = new Object();

    /**
     * A server disconnect tells the UI it is offline and arms mPendConnect so the next login
     * rejoins the group.
     */
    private final EventDispatcher.ObserverListener mDisConnectListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            notifyConnectionLost();
        }
    };

    /**
     * Each successful IM login goes through notifyConnectSuccess, which rejoins only if a
     * disconnect came first.
     */
    private final EventDispatcher.ObserverListener mConnectListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            notifyConnectSuccess();
        }
    };

    /**
     * True between a disconnect and the next login success, so only a login that follows a lost
     * connection triggers the rejoin in handleReconnected.
     */
    private boolean mPendConnect = false;

    /**
     * Accepts only messages addressed to the current group id. Each accepted message is saved to
     * the database. While the floating view is active, the list is left untouched and
     * mRecMsgInFloatingMode is set so goToRoom reloads it later; otherwise the message is appended
     * and reported at its last index. mLatestMsg is updated in both branches.
     */
    private final EventDispatcher.ObserverListener mNewMsgListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            if (obj instanceof SimpleMsgModel) {
                SimpleMsgModel msg = (SimpleMsgModel) obj;
                if (mGroupInfo != null && TextUtils.equals(msg.getToId(), mGroupInfo.group_id)) {
                    IMDataBaseHelper.getInst().saveToDb(msg, null);
                    if (FloatViewManager.getInstance().isFloatingMode()) {
                        mRecMsgInFloatingMode = true;
                    } else {
                        addSingleMsg(msg, false);
                        notifyNewMsg(msg, getMsgList().size() - 1);
                    }
                    mLatestMsg = msg;
                }
            }
        }
    };

    /**
     * This listener and the ones after it, up to the invite listener, share one pattern: drop the
     * event when no room is set, then hand a payload of the expected type to its handler.
     */
    private final EventDispatcher.ObserverListener mLiveModeListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            if (mGroupInfo == null) {
                return;
            }
            if (obj instanceof SetLiveModeBodyModel) {
                handleLiveMode((SetLiveModeBodyModel) obj);
            }
        }
    };

    private final EventDispatcher.ObserverListener mPhotoListListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            if (mGroupInfo == null) {
                return;
            }
            if (obj instanceof InteractInfo) {
                handlePhotoListChanged((InteractInfo) obj);
            }
        }
    };

    private final EventDispatcher.ObserverListener mPhotoIdListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            if (mGroupInfo == null) {
                return;
            }
            if (obj instanceof SetPhotoIdBodyModel) {
                handlePhotoIdChanged((SetPhotoIdBodyModel) obj);
            }
        }
    };

    private final EventDispatcher.ObserverListener mKickOffListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            if (mGroupInfo == null) {
                return;
            }
            if (obj instanceof KickOffBodyModel) {
                notifyKickOff((KickOffBodyModel) obj);
            }
        }
    };

    private final EventDispatcher.ObserverListener mVoiceKickOff = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            if (mGroupInfo == null) {
                return;
            }
            if (obj instanceof KickOffVoiceBodyModel) {
                handleVoiceKickOff((KickOffVoiceBodyModel) obj);
            }
        }
    };

    private final EventDispatcher.ObserverListener mNewSubjectListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            if (mGroupInfo == null) {
                return;
            }
            if (obj instanceof SetSubjectBodyModel) {
                handleNewSubject((SetSubjectBodyModel) obj);
            }
        }
    };

    private final EventDispatcher.ObserverListener mExitGroupListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            if (mGroupInfo == null) {
                return;
            }
            if (obj instanceof ExitGroupBodyModel) {
                notifyUserOut((ExitGroupBodyModel) obj);
            }
        }
    };

    private final EventDispatcher.ObserverListener mInviteListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            if (mGroupInfo == null) {
                return;
            }
            if (obj instanceof InviteVoiceBodyModel) {
                handleVoiceInvite((InviteVoiceBodyModel) obj);
            }
        }
    };

    /**
     * Does not check mGroupInfo, so a join event that arrives before a room is set is still
     * forwarded, or stored in mJoinInfo by notifyUserIn.
     */
    private final EventDispatcher.ObserverListener mJoinGroupListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            if (obj instanceof JoinGroupBodyModel) {
                notifyUserIn((JoinGroupBodyModel) obj);
            }
        }
    };

    private final EventDispatcher.ObserverListener mGroupInfoListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            if (obj instanceof GroupInfoBodyModel) {
                GroupInfoBodyModel groupInfo = (GroupInfoBodyModel) obj;
                // Because && binds tighter than ||, the condition reads: no snapshot yet, OR (same
                // group AND strictly newer ctime_ts). For example, with a stored ctime_ts of 100,
                // an incoming 100 for the same group is dropped and 101 is accepted. Any payload
                // for another group is dropped once a snapshot exists.
                if (mGroupLiveInfo == null
                        || TextUtils.equals(mGroupLiveInfo.getGroup_id(), groupInfo.getGroup_id())
                        && mGroupLiveInfo.getCtime_ts() < groupInfo.getCtime_ts()) {
                    mGroupLiveInfo = groupInfo;
                    updateSpeakers(groupInfo.getSpeakers());
                    notifyGroupInfoUpdate(groupInfo);
                }
            }
        }
    };

    private final EventDispatcher.ObserverListener mSpeakerInfoListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            // Speaker updates are ignored until a group info snapshot exists. They refresh
            // mSpeakerList and the mic state but do not touch mGroupLiveInfo.
            if (obj instanceof SpeakerInfoBodyModel && mGroupLiveInfo != null) {
                ArrayList<String> speakers = ((SpeakerInfoBodyModel) obj).getSpeakers();
                updateSpeakers(speakers);
                notifySpeakerInfoUpdate(speakers);
            }
        }
    };

    private final EventDispatcher.ObserverListener mAuditNoticeListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            if (obj instanceof AuditNoticeBodyModel) {
                handleNewAuditNotice((AuditNoticeBodyModel) obj);
            }
        }
    };

    private final EventDispatcher.ObserverListener mSimpleNoticeListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            if (obj instanceof SimpleNoticeBodyModel) {
                handleNewSimpleNotice((SimpleNoticeBodyModel) obj);
            }
        }
    };

    private final EventDispatcher.ObserverListener mNotifyListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            if (obj instanceof Body) {
                Body body = (Body) obj;
                handleNewNotification(body);
            }
        }
    };

    private final EventDispatcher.ObserverListener mDeleteMsgListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String action, Object obj) {
            if (obj instanceof HandleMessageModel) {
                handleMsgDelete((HandleMessageModel) obj);
            }
        }
    };

    /**
     * Listeners are registered here, so events can arrive before initGroupInfo; the handlers guard
     * against a null mGroupInfo.
     */
    public RoomHandler() {
        init();
    }

    /**
     * observerForever is called for every listener field. The string keys must match the event
     * names the dispatcher's producers post.
     */
    private void init() {
        EventDispatcher.getInstance().observerForever("event_new_group_message", mNewMsgListener);
        EventDispatcher.getInstance().observerForever("event_group_info", mGroupInfoListener);
        EventDispatcher.getInstance().observerForever("event_speaker_info", mSpeakerInfoListener);
        EventDispatcher.getInstance().observerForever("event_new_join_group", mJoinGroupListener);
        EventDispatcher.getInstance().observerForever("event_new_exit_group", mExitGroupListener);
        EventDispatcher.getInstance().observerForever("event_voice_invite", mInviteListener);
        EventDispatcher.getInstance().observerForever("event_kick_off", mKickOffListener);
        EventDispatcher.getInstance().observerForever("event_new_live_mode", mLiveModeListener);
        EventDispatcher.getInstance().observerForever("event_new_photo_list", mPhotoListListener);
        EventDispatcher.getInstance().observerForever("event_new_photo_id", mPhotoIdListener);
        EventDispatcher.getInstance().observerForever("event_voice_kick_off", mVoiceKickOff);
        EventDispatcher.getInstance().observerForever("event_new_group_subject", mNewSubjectListener);
        EventDispatcher.getInstance().observerForever("event_im_server_disconnected", mDisConnectListener);
        EventDispatcher.getInstance().observerForever("event_im_login_success", mConnectListener);
        EventDispatcher.getInstance().observerForever("event_new_audit_notice", mAuditNoticeListener);
        EventDispatcher.getInstance().observerForever("event_new_simple_notice", mSimpleNoticeListener);
        EventDispatcher.getInstance().observerForever("event_new_join_notify", mNotifyListener);
        EventDispatcher.getInstance().observerForever("event_delete_msg_remote", mDeleteMsgListener);
    }

    /**
     * The pending flag is set even when no listener is attached, so a later login still rejoins
     * the group.
     */
    public void notifyConnectionLost() {
        if (hasObserver()) {
            mRoomInfoListener.get().onIMConnectState(false);
        }
        mPendConnect = true;
    }

    /**
     * The flag is cleared before rejoining so that a repeated login event does not send a second
     * join. The rejoin request is sent before the UI is told the connection is back.
     */
    public void notifyConnectSuccess() {
        if (mPendConnect) {
            mPendConnect = false;
            handleReconnected();
        }
        if (hasObserver()) {
            mRoomInfoListener.get().onIMConnectState(true);
        }
    }

    /**
     * Re-sends the join with isReconnect 1 only when a room is open and a listener is attached.
     * Success triggers onReconnectSuccess; failure and progress are ignored.
     */
    private void handleReconnected() {
        if (mGroupInfo != null && hasObserver()) {
            sendJoinGroup(mGroupInfo.group_id, 1, new ISendCallBack() {
                @Override
                public void onSendSuccess(Object msg) {
                    notifyReconnectSuccess();
                }

                @Override
                public void onSendFailed(Object msg) { }

                @Override
                public void onSending(Object msg, int progress) { }
            });
        }
    }

    private void notifyReconnectSuccess() {
        if (hasObserver()) {
            mRoomInfoListener.get().onReconnectSuccess();
        }
    }

    /**
     * Device network state is reported separately from IM server connection state, which goes
     * through onIMConnectState.
     */
    public void notifyNetworkDisconnected() {
        if (mRoomInfoListener != null && mRoomInfoListener.get() != null) {
            mRoomInfoListener.get().onNetWorkState(false);
        }
    }

    public void notifyNetWorkAvailable() {
        if (mRoomInfoListener != null && mRoomInfoListener.get() != null) {
            mRoomInfoListener.get().onNetWorkState(true);
        }
    }

    /**
     * A null argument keeps the current listener. resetRoom is what drops it.
     */
    public void setRoomInfoListener(IRoomInfoListener listener) {
        if (listener == null) {
            return;
        }
        mRoomInfoListener = new WeakReference<IRoomInfoListener>(listener);
    }

    private boolean hasObserver() {
        return mRoomInfoListener != null && mRoomInfoListener.get() != null;
    }

    private void notifyNewMsg(SimpleMsgModel msg, int position) {
        if (hasObserver()) {
            mRoomInfoListener.get().onNewMsg(msg, position);
        }
    }

    private void notifyMsgUpdate(SimpleMsgModel msg, int position, boolean isRemove) {
        if (hasObserver()) {
            mRoomInfoListener.get().onMsgUpdate(msg, position, isRemove);
        }
    }

    /**
     * Notifies only when a snapshot exists and the mode actually changes, so a repeated value
     * produces no callback.
     */
    private void handleLiveMode(SetLiveModeBodyModel model) {
        if (mGroupLiveInfo != null && mGroupLiveInfo.getLive_mode() != model.getLive_mode()) {
            mGroupLiveInfo.setLive_mode(model.getLive_mode());
            if (hasObserver()) {
                mRoomInfoListener.get().onLiveMode(model.getLive_mode());
            }
        }
    }

    private void handlePhotoListChanged(InteractInfo info) {
        if (hasObserver()) {
            mRoomInfoListener.get().onPhotoListChange(info);
        }
    }

    private void handlePhotoIdChanged(SetPhotoIdBodyModel model) {
        if (hasObserver()) {
            mRoomInfoListener.get().onPhotoIdChanged(model.getPhoto_idx());
        }
    }

    /**
     * Called from outside this class. The kick-off listener only forwards the raw event through
     * notifyKickOff. Here the target is removed from the online list, then the online update and a
     * kick tip follow; nothing happens if the user was not online.
     */
    public void handleKickOff(KickOffBodyModel model) {
        SimpleUserModel user = handleAbsentUser(model.getTo_uid());
        if (user != null) {
            notifyOnlineUpdate();
            notifyKickOffMessage(user);
        }
    }

    private void notifyKickOff(KickOffBodyModel model) {
        if (hasObserver()) {
            mRoomInfoListener.get().onKickOff(model);
        }
    }

    private void notifyKickOffMessage(SimpleUserModel user) {
        // When the notice processor's checkMax returns true, no tip is added.
        if (getNoticeProcessor().checkMax()) {
            return;
        }
        String kickTip = ContextUtils.getContext().getResources().getString(R.string.format_guest_kick_off, user.getNickname());
        // Dereferences mGroupInfo, so this needs a room to be set.
        SimpleMsgModel tipMsg = IMUtils.generateTipMsg("kick_off", mGroupInfo.group_id, 202, 2, kickTip);
        addSingleMsg(tipMsg, false);
        notifyNewMsg(tipMsg, getMsgList().size() - 1);
    }

    /**
     * Acts only if this client is currently on mic. It leaves the mic first, then informs the
     * listener.
     */
    private void handleVoiceKickOff(KickOffVoiceBodyModel model) {
        if (getMicController().isJoinMic()) {
            getMicController().exitMic();
            if (hasObserver()) {
                mRoomInfoListener.get().onVoiceKickOff(model);
            }
        }
    }

    /**
     * Empty or null subjects produce no tip. Otherwise the subject is wrapped in format_subject
     * and appended as a tip message.
     */
    private void handleNewSubject(SetSubjectBodyModel model) {
        String subject = model.getSubject();
        if (TextUtils.isEmpty(subject)) {
            return;
        }
        SimpleMsgModel tipMsg = generateSubjectMessage(ContextUtils.getContext().getResources().getString(R.string.format_subject, subject));
        addSingleMsg(tipMsg, false);
        notifyNewMsg(tipMsg, getMsgList().size() - 1);
    }

    private SimpleMsgModel generateSubjectMessage(String subject) {
        return IMUtils.generateTipMsg("set_subject", mGroupInfo.group_id, 203, 2, subject);
    }

    private void notifyUserOut(ExitGroupBodyModel model) {
        if (hasObserver()) {
            mRoomInfoListener.get().onUserOut(model);
        }
    }

    /**
     * Same flow as handleKickOff, for a user who left: remove from the online list, then publish
     * the online update and a leave tip, but only if the user was online.
     */
    public void handleUserExitGroup(ExitGroupBodyModel model) {
        SimpleUserModel user = handleAbsentUser(model.getUid());
        if (user != null) {
            notifyOnlineUpdate();
            notifyExitGroupMessage(user);
        }
    }

    /**
     * Removes the user with the given uid from the online list under mOnLineLock and returns it.
     * The result is null if the user was absent or the lock wait was interrupted. The one-element
     * array lets the anonymous Predicate write the match.
     */
    private SimpleUserModel handleAbsentUser(final String uid) {
        final SimpleUserModel[] result = new SimpleUserModel[1];
        try {
            mOnLineLock.lockInterruptibly();
            // removeIf exists from API 24 (N). Older devices use the iterator, which stops at the
            // first match, while removeIf removes every match and keeps the last one in result[0].
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Iterator<SimpleUserModel> iterator = mMembersOnLine.iterator();
                while (iterator.hasNext()) {
                    SimpleUserModel user = iterator.next();
                    if (TextUtils.equals(user.getUid(), uid)) {
                        result[0] = user;
                        iterator.remove();
                        break;
                    }
                }
            } else {
                mMembersOnLine.removeIf(new Predicate<SimpleUserModel>() {
                    @Override
                    public boolean test(SimpleUserModel user) {
                        if (TextUtils.equals(user.getUid(), uid)) {
                            result[0] = user;
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mOnLineLock.unlock();
        }
        return result[0];
    }

    /**
     * Builds a role prefix plus the leave text. Members are labelled by role: "9" gives the owner
     * label, "2" the manager label, and any other role the member label. uids not in mMemberMap
     * get the guest label. For example, a uid mapped to "2" yields the manager label followed by
     * format_leave_group with the nickname.
     */
    private void notifyExitGroupMessage(SimpleUserModel user) {
        if (getNoticeProcessor().checkMax()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        if (mMemberMap.containsKey(user.getUid())) {
            String role = getUserInfoProvider().getUserRole(user.getUid());
            if (TextUtils.equals(role, "9")) {
                builder.append(ContextUtils.getContext().getResources().getString(R.string.txt_label_room_owner));
            } else if (TextUtils.equals(role, "2")) {
                builder.append(ContextUtils.getContext().getResources().getString(R.string.txt_label_room_manager));
            } else {
                builder.append(ContextUtils.getContext().getResources().getString(R.string.txt_label_member));
            }
        } else {
            builder.append(ContextUtils.getContext().getResources().getString(R.string.txt_label_guest));
        }

        String kickTip = builder.append(ContextUtils.getContext().getResources().getString(R.string.format_leave_group, user.getNickname())).toString();
        SimpleMsgModel tipMsg = generateExitMessage(kickTip);
        addSingleMsg(tipMsg, false);
        notifyNewMsg(tipMsg, getMsgList().size() - 1);
    }

    private SimpleMsgModel generateExitMessage(String tip) {
        return IMUtils.generateTipMsg("exit_group", mGroupInfo.group_id, 202, 2, tip);
    }

    /**
     * Only an invite addressed to this client's uid reaches the UI.
     */
    private void handleVoiceInvite(InviteVoiceBodyModel model) {
        if (TextUtils.equals(model.getTo_uid(), SimpleIMManager.getInst().getMyUid())) {
            notifyVoiceInvite();
        }
    }

    private void notifyVoiceInvite() {
        if (hasObserver()) {
            mRoomInfoListener.get().onVoiceInvite();
        }
    }

    /**
     * With no listener attached, only the most recent join event is kept, overwriting any earlier
     * one.
     */
    private void notifyUserIn(JoinGroupBodyModel model) {
        if (hasObserver()) {
            mRoomInfoListener.get().onUserIn(model);
        } else {
            mJoinInfo = model;
        }
    }

    /**
     * A null uid is ignored. The user is resolved asynchronously before being added; a failed
     * lookup drops the join silently.
     */
    public void handleNewJoinGroup(final JoinGroupBodyModel model) {
        if (model.getUid() != null) {
            SimpleIMManager.getInst().getUserById(model.getUid(), new IUserInfoCallback() {
                @Override
                public void onGetUserSucceed(SimpleUserModel user) {
                    checkAndAddOnLine(user, model);
                }

                @Override
                public void onGetUserFailed(int code, String err) { }
            });
        }
    }

    /**
     * A uid already online returns from inside the lock, and finally still unlocks, so a second
     * join of the same user adds no duplicate and no tip. A new user is added and the online
     * update fires while the lock is held. No join tip is shown for this client's own join.
     */
    private void checkAndAddOnLine(SimpleUserModel user, JoinGroupBodyModel model) {
        try {
            mOnLineLock.lockInterruptibly();
            for (SimpleUserModel existUser : mMembersOnLine) {
                if (TextUtils.equals(existUser.getUid(), user.getUid())) {
                    return;
                }
            }
            mMembersOnLine.add(user);
            notifyOnlineUpdate();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mOnLineLock.unlock();
        }

        if (TextUtils.equals(user.getUid(), SimpleIMManager.getInst().getMyUid())) {
            return;
        }
        addNewJoinMsg(model);
    }

    /**
     * Guards scans and structural changes of mMembersOnLine. Every lock call in this class is
     * paired with an unlock in finally.
     */
    private final ReentrantLock mOnLineLock = new ReentrantLock();

    /**
     * The processor may return null, in which case nothing is added or notified.
     */
    private void addNewJoinMsg(JoinGroupBodyModel model) {
        SimpleMsgModel msg = getNoticeProcessor().handleNewJoinGroup(model);
        if (msg != null) {
            addSingleMsg(msg, false);
            notifyNewMsg(msg, getMsgList().size() - 1);
        }
    }

    /**
     * Consumes the stored join event at most once and uses it only if it belongs to this client.
     * Otherwise it builds a body from the current group id and this client's uid. Returns null
     * when no room is set.
     */
    public SimpleMsgModel getMyJoinMsg() {
        if (mGroupInfo == null) {
            return null;
        }
        JoinGroupBodyModel joinBody = mJoinInfo;
        mJoinInfo = null;
        if (joinBody == null || !TextUtils.equals(joinBody.getUid(), SimpleIMManager.getInst().getMyUid())) {
            joinBody = new JoinGroupBodyModel();
            joinBody.setGroupId(mGroupInfo.getGroup_id());
            joinBody.setUid(SimpleIMManager.getInst().getMyUid());
        }
        return getNoticeProcessor().handleNewJoinGroup(joinBody);
    }

    /**
     * Created on first use and then reused. resetRoom does not replace it, so its state carries
     * over between rooms.
     */
    public NoticeGroupProcessor getNoticeProcessor() {
        if (mNoticeProcessor == null) {
            mNoticeProcessor = new NoticeGroupProcessor();
        }
        return mNoticeProcessor;
    }

    private NoticeGroupProcessor mNoticeProcessor;

    /**
     * The handler's own rejoin passes 1 for isReconnect. The value is passed through to
     * SimpleIMManager unchanged.
     */
    public void sendJoinGroup(String groupId, int isReconnect, ISendCallBack callBack) {
        CommonLogger.i(TAG, "sendJoinGroup isReconnect=" + isReconnect);
        SimpleIMManager.getInst().joinGroup(groupId, isReconnect, null, callBack);
    }

    public void exitGroup(ISendCallBack callBack) {
        CommonLogger.i(TAG, "exitGroup exit group request");
        SimpleIMManager.getInst().exitGroup(callBack);
    }

    /**
     * Replaces the contents rather than the list object, so the list returned by getSpeakerInfo
     * reflects the change. A null argument would throw from addAll.
     */
    private void updateSpeakers(List<String> speakers) {
        mSpeakerList.clear();
        mSpeakerList.addAll(speakers);
        checkRoomMicState();
    }

    public void setRoomMicListener(IRoomMicListener listener) {
        mRoomMicListener = new WeakReference<IRoomMicListener>(listener);
    }

    /**
     * Called on every speaker update, even when the voice state has not changed, so the mic
     * listener can receive the same state repeatedly.
     */
    private void checkRoomMicState() {
        if (mRoomMicListener != null && mRoomMicListener.get() != null) {
            if (CollectionUtils.isEmpty(mSpeakerList)) {
                mRoomMicListener.get().onVoiceOffState();
            } else {
                mRoomMicListener.get().onVoiceOnState();
            }
        }
    }

    private void notifyGroupInfoUpdate(GroupInfoBodyModel model) {
        if (hasObserver()) {
            mRoomInfoListener.get().onGroupInfoUpdate(model);
        }
    }

    private void notifySpeakerInfoUpdate(List<String> speakers) {
        if (hasObserver()) {
            mRoomInfoListener.get().onSpeakerInfoUpdate(speakers);
        }
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<String> getSpeakerInfo() {
        return mSpeakerList;
    }

    public boolean isVoiceState() {
        return !CollectionUtils.isEmpty(mSpeakerList);
    }

    /**
     * Both "message" and "creator_delete" end in removing the message whose id is res_id.
     * "live_mode" switches the UI mode off, and any other type is ignored.
     */
    private void handleNewAuditNotice(AuditNoticeBodyModel model) {
        String type = model.getRes_type();
        if (TextUtils.equals(type, "message")) {
            handleMessageNotice(model);
        } else if (TextUtils.equals(type, "live_mode")) {
            handleLiveModeNotice(model);
        } else if (TextUtils.equals(type, "creator_delete")) {
            handleDeleteNotice(model);
        }
    }

    private void handleMessageNotice(AuditNoticeBodyModel model) {
        removeMsgById(model.getRes_id());
    }

    /**
     * The position is looked up before removal so the listener can remove the matching row. A
     * negative position, meaning the message was not found, does nothing.
     */
    private void removeMsgById(String id) {
        int position = IMUtils.findMsgPosById(getMsgList(), id);
        if (position >= 0) {
            SimpleMsgModel msg = getMsgList().get(position);
            removeMsg(msg);
            notifyMsgUpdate(msg, position, true);
        }
    }

    /**
     * Tells the UI mode 0 without changing mGroupLiveInfo, then appends a tip that uses the
     * server-provided message text.
     */
    private void handleLiveModeNotice(AuditNoticeBodyModel model) {
        if (mGroupInfo == null) {
            return;
        }
        if (hasObserver()) {
            mRoomInfoListener.get().onLiveMode(0);
        }
        SimpleMsgModel tipMsg = IMUtils.generateTipMsg("live_mode", mGroupInfo.getGroup_id(), 202, 2, model.getMessage());
        addSingleMsg(tipMsg, false);
        notifyNewMsg(tipMsg, getMsgList().size() - 1);
    }

    private void handleDeleteNotice(AuditNoticeBodyModel model) {
        handleMessageNotice(model);
    }

    private void handleNewSimpleNotice(SimpleNoticeBodyModel model) {
        String type = model.getType();
        if (TextUtils.equals(type, "change_role")) {
            handleRoleChangeNotice(model);
        } else if (TextUtils.equals(type, "change_setting")) {
            handleSettingChangeNotice(model);
        }
    }

    /**
     * Applies only when a snapshot exists, the value differs, and this client is not the owner.
     * The snapshot is updated before the listener is told.
     */
    private void handleSettingChangeNotice(SimpleNoticeBodyModel model) {
        if (model != null && model.getData() != null && mGroupLiveInfo != null) {
            SimpleNoticeBodyModel.NoticeDataModel data = model.getData();
            if (data.is_public() != mGroupLiveInfo.is_public() && !isOwner()) {
                mGroupLiveInfo.set_public(data.is_public());
                notifyPrivacyChanged(data.is_public());
            }
        }
    }

    public void notifyPrivacyChanged(int isPublic) {
        if (hasObserver()) {
            mRoomInfoListener.get().onPrivacyChange(isPublic);
        }
    }

    /**
     * Nothing happens if the known role already equals the new one. Otherwise the new role is
     * stored and a tip resource is chosen: "2" gives the promotion tip; "1" gives the
     * become-member tip when the previous role was empty (unknown uid) or the manager-cancel tip
     * otherwise; "-1" gives the guest tip; other values give no tip. For example, a uid moving
     * from "2" to "1" gets format_manager_cancel_tip.
     */
    private void handleRoleChangeNotice(SimpleNoticeBodyModel model) {
        if (model != null && model.getData() != null) {
            SimpleNoticeBodyModel.NoticeDataModel data = model.getData();
            final String role = getUserInfoProvider().getUserRole(data.getUid());
            if (TextUtils.equals(role, data.getRole())) {
                return;
            }
            setRole(data.getUid(), data.getRole());
            int resId = 0;
            if (TextUtils.equals(data.getRole(), "2")) {
                resId = R.string.format_manager_promote_tip;
            } else if (TextUtils.equals(data.getRole(), "1")) {
                if (TextUtils.isEmpty(role)) {
                    resId = R.string.format_become_member_tip;
                } else {
                    resId = R.string.format_manager_cancel_tip;
                }
            } else if (TextUtils.equals(data.getRole(), "-1")) {
                resId = R.string.format_become_guest_tip;
            }

            // For this client's own uid, mMineInfo is created if missing and updated so role
            // checks and the UI see the change before the tip is built.
            if (TextUtils.equals(data.getUid(), SimpleIMManager.getInst().getMyUid())) {
                if (mMineInfo == null) {
                    mMineInfo = new MemberInfo();
                    mMineInfo.setUid(data.getUid());
                    mMineInfo.setGroup_id(mGroupInfo != null ? mGroupInfo.group_id : null);
                }
                if (data.getRole() != null) {
                    // Integer.valueOf requires a numeric role string and throws
                    // NumberFormatException otherwise.
                    mMineInfo.setRole(Integer.valueOf(data.getRole()));
                    notifyMyRoleUpdate(data.getRole());
                }
            }

            if (resId == 0) {
                return;
            }
            final int targetRes = resId;

            // The tip needs the nickname, so it is built in the async callback. It is dropped if
            // the room was reset in the meantime.
            getUserInfoProvider().getUserInfoById(data.getUid(), new IUserInfoCallback() {
                @Override
                public void onGetUserSucceed(SimpleUserModel user) {
                    if (mGroupInfo == null) {
                        return;
                    }
                    String roleTip = ContextUtils.getContext().getResources().getString(targetRes, user.getNickname());
                    SimpleMsgModel tipMsg = IMUtils.generateTipMsg("change_role", mGroupInfo.getGroup_id(), 202, 2, roleTip);
                    addSingleMsg(tipMsg, false);
                    notifyNewMsg(tipMsg, getMsgList().size() - 1);
                }

                @Override
                public void onGetUserFailed(int code, String err) { }
            });
        }
    }

    private void notifyMyRoleUpdate(String role) {
        if (hasObserver()) {
            mRoomInfoListener.get().onMyRoleUpdate(role);
        }
    }

    /**
     * Only notifications whose type is 3 are handled, as user applications. All other types are
     * ignored.
     */
    private void handleNewNotification(Body body) {
        if (body.getType() == 3) {
            handleUserApply(body.getUserInfo());
        }
    }

    /**
     * Increments the room's pending apply count locally and pings the listener with a null user. A
     * null userInfo is ignored.
     */
    private void handleUserApply(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (mGroupInfo != null) {
            mGroupInfo.setApply_num(mGroupInfo.getApply_num() + 1);
        }
        notifyUserApply(null);
    }

    private void notifyUserApply(UserInfoModel user) {
        if (hasObserver()) {
            mRoomInfoListener.get().onUserApply(user);
        }
    }

    private void handleMsgDelete(HandleMessageModel model) {
        removeMsgById(model.getMessage_id());
    }

    public boolean isOwner() {
        return isOwner(SimpleIMManager.getInst().getMyUid());
    }

    /**
     * Ownership is decided only by matching the room's uid, so it is false when no room is set.
     */
    public boolean isOwner(String uid) {
        if (mGroupInfo == null) {
            return false;
        }
        return TextUtils.equals(uid, mGroupInfo.uid);
    }

    public boolean isManager() {
        return isManager(SimpleIMManager.getInst().getMyUid());
    }

    /**
     * Manager means role "2" in mMemberMap. The result is false while the map is empty, for
     * example before the member load has finished.
     */
    public boolean isManager(String uid) {
        if (mGroupInfo == null || CollectionUtils.isEmpty(mMemberMap)) {
            return false;
        }
        return TextUtils.equals(mMemberMap.get(uid), "2");
    }

    public boolean isMember() {
        return isMember(SimpleIMManager.getInst().getMyUid());
    }

    /**
     * Any uid present in mMemberMap counts as a member, whatever its role value.
     */
    public boolean isMember(String uid) {
        if (mGroupInfo == null || CollectionUtils.isEmpty(mMemberMap)) {
            return false;
        }
        return mMemberMap.containsKey(uid);
    }

    /**
     * Membership test against the current speaker list.
     */
    public boolean isOnMic(String uid) {
        if (CollectionUtils.isEmpty(mSpeakerList)) {
            return false;
        }
        return mSpeakerList.contains(uid);
    }

    public GroupInfoModel getGroupInfo() {
        return mGroupInfo;
    }

    public MemberInfo getMineInfo() {
        return mMineInfo;
    }

    public OwnerInfo getOwnerInfo() {
        return mOwnerInfo;
    }

    public Map<String, String> getMembers() {
        return mMemberMap;
    }

    public List<SimpleUserModel> getMembersOnLine() {
        return mMembersOnLine;
    }

    /**
     * Linear scan under mOnLineLock. Returns false if the uid is absent or the lock wait is
     * interrupted.
     */
    public boolean isOnline(String uid) {
        try {
            mOnLineLock.lockInterruptibly();
            for (int i = 0; i < mMembersOnLine.size(); i++) {
                SimpleUserModel user = mMembersOnLine.get(i);
                if (TextUtils.equals(user.getUid(), uid)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mOnLineLock.unlock();
        }
        return false;
    }

    public List<String> getOnlineUsers() {
        return mOnlineUserList;
    }

    public GroupInfoBodyModel getGroupLiveInfo() {
        return mGroupLiveInfo;
    }

    public CopyOnWriteArrayList<SimpleMicItemModel> getMicItemModels() {
        if (mMicItemModels == null) {
            mMicItemModels = new CopyOnWriteArrayList<>();
        }
        return mMicItemModels;
    }

    public IMicController getMicController() {
        if (mMicController == null) {
            mMicController = new MicController();
        }
        return mMicController;
    }

    public void setMode(int mode) {
        mLastMode = mode;
    }

    /**
     * Updates only the local map. The server-side change is sent by updateRole.
     */
    public void setRole(String uid, String role) {
        if (mMemberMap != null) {
            mMemberMap.put(uid, role);
        }
    }

    public int getLastMode() {
        return mLastMode;
    }

    private boolean mLoadingSimpleMember = false;

    /**
     * Requests for a different group are ignored. The callback is registered before the in-flight
     * check, so callers arriving while a load is running are still answered when it completes.
     */
    public void loadSimpleMemberInfo(final String groupId, SimpleMemberCallback callback) {
        if (mGroupInfo == null || !TextUtils.equals(groupId, mGroupInfo.group_id)) {
            return;
        }

        if (callback != null) {
            ListenerUtils.registerListener(mMembersCallbacks, callback);
        }
        if (mLoadingSimpleMember) {
            return;
        }

        mLoadingSimpleMember = true;
        // With a callback and an already filled map, the callback is answered from the cache and
        // no request is made. With a null callback, as passed from getUserRole, the request is
        // always made.
        if (!CollectionUtils.isEmpty(mMemberMap) && callback != null) {
            mLoadingSimpleMember = false;
            callback.onLoadMember(mMemberMap);
            return;
        }

        HttpParamsBuilder builder = new HttpParamsBuilder();
        builder.putParams("group_id", groupId);
        HttpRequestManager.getInst().doGet("api/group/memberuids", builder.build(), new RequestCallBack<SimpleMemberModel>() {
            @Override
            public void onRequestStart(DisposableCallBack disposableCallBack) { }

            @Override
            public void onSuccess(SimpleMemberModel content, String errMsg) {
                CommonLogger.i(TAG, "loadSimpleMemberInfo onSuccess member size=" + content.uids.size());
                // On success the response is merged into the existing map rather than replacing
                // it. On failure the map is cleared.
                mMemberMap.putAll(content.uids);
                setMemberLoaded();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                CommonLogger.e(TAG, "loadSimpleMemberInfo onFailed errCode=" + errCode + ", errMsg=" + errMsg);
                mMemberMap.clear();
                setMemberLoaded();
            }

            @Override
            public void onRequestEnd() { }
        }, TypeTokenWrapper.getNetModelType(SimpleMemberModel.class));
    }

    /**
     * An empty map leaves the registered callbacks waiting, so they are answered only by a later
     * load that fills the map.
     */
    private void setMemberLoaded() {
        mLoadingSimpleMember = false;
        if (CollectionUtils.isEmpty(mMemberMap)) {
            return;
        }
        notifySimpleMemberLoaded();
        notifyMembersUpdated();
    }

    /**
     * Each registered callback is called at most once per successful load, then the list is
     * emptied. Callbacks whose referent was collected are skipped.
     */
    private void notifySimpleMemberLoaded() {
        for (WeakReference<SimpleMemberCallback> ref : mMembersCallbacks) {
            if (ref.get() != null) {
                ref.get().onLoadMember(mMemberMap);
            }
        }
        mMembersCallbacks.clear();
    }

    private void notifyMembersUpdated() {
        if (hasObserver()) {
            mRoomInfoListener.get().onMembersLoaded(mMemberMap);
        }
    }

    public interface SimpleMemberCallback {
        void onLoadMember(Map<String, String> members);
    }

    private final List<WeakReference<SimpleMemberCallback>> mMembersCallbacks = new ArrayList<>();

    private boolean mLoadingOnline = false;

    /**
     * Same group check and callback registration as loadSimpleMemberInfo. The fetch and the
     * synchronous uid-to-user resolution run on an io thread. The resolved list is applied and
     * published on the main thread.
     */
    public void loadOnLineMember(final String groupId, OnlineMemberCallback callback) {
        if (mGroupInfo == null || !TextUtils.equals(groupId, mGroupInfo.group_id)) {
            return;
        }

        if (callback != null) {
            ListenerUtils.registerListener(mOnLineCallbackLists, callback);
        }

        if (mLoadingOnline) {
            return;
        }
        mLoadingOnline = true;

        HttpParamsBuilder builder = new HttpParamsBuilder();
        builder.putParams("group_id", groupId);
        HttpRequestManager.getInst().newGetObservable("https://im.example/api/group/users", builder.build(), TypeTokenWrapper.getNetModelType(UserIdsModel.class))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<BaseNetModel, List<SimpleUserModel>>() {
                    @Override
                    public List<SimpleUserModel> apply(BaseNetModel model) throws Exception {
                        // Runs on an io thread, so mOnlineUserList is rewritten off the main
                        // thread before the resolved users are applied.
                        mOnlineUserList.clear();
                        mOnlineUserList.addAll(((UserIdsModel) model.getData()).list);
                        return SimpleIMManager.getInst().getUserInfoProcessor().getUsersByIdsSync(((UserIdsModel) model.getData()).list);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SimpleUserModel>>() {
                    @Override
                    public void accept(List<SimpleUserModel> users) throws Exception {
                        // Replaces the whole online list under mOnLineLock, so users added by
                        // checkAndAddOnLine since the request began are replaced by the server
                        // snapshot.
                        try {
                            mOnLineLock.lockInterruptibly();
                            mMembersOnLine.clear();
                            mMembersOnLine.addAll(users);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            mOnLineLock.unlock();
                        }
                        notifyLoadOnLineSuccess();
                        notifyOnlineLoaded();
                        // The in-flight flag is cleared here after the callbacks and the
                        // listener have run.
                        mLoadingOnline = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the in-flight flag is cleared, but the registered callbacks
                        // stay registered until a later successful load.
                        CommonLogger.e(TAG, "loadOnLineMember onError " + throwable);
                        mLoadingOnline = false;
                    }
                });
    }

    public interface OnlineMemberCallback {
        void onLoadSuccess(List<SimpleUserModel> users);
    }

    private final List<WeakReference<OnlineMemberCallback>> mOnLineCallbackLists = new ArrayList<>();

    /**
     * Each registered callback gets the shared mMembersOnLine list, then the registrations are
     * cleared.
     */
    private void notifyLoadOnLineSuccess() {
        for (WeakReference<OnlineMemberCallback> ref : mOnLineCallbackLists) {
            if (ref.get() != null) {
                ref.get().onLoadSuccess(mMembersOnLine);
            }
        }
        mOnLineCallbackLists.clear();
    }

    /**
     * Fired whenever a single user joins or leaves, while notifyOnlineLoaded marks a full reload.
     */
    private void notifyOnlineUpdate() {
        if (hasObserver()) {
            mRoomInfoListener.get().onMemberOnlineUpdate(mMembersOnLine);
        }
    }

    private void notifyOnlineLoaded() {
        if (hasObserver()) {
            mRoomInfoListener.get().onMemberOnlineLoaded(mMembersOnLine);
        }
    }

    /**
     * Dereferences mGroupInfo, so a room is required. The result is inserted before existing
     * messages when the list is non-empty, otherwise appended. It is saved to the database
     * synchronously. The listener is told even when nothing came back, and failures are ignored.
     */
    public void loadRecentMessages() {
        SimpleIMManager.getInst().getMessageProcessor().loadHistoryMsg(mGroupInfo.group_id, 2, "", 0L, 0, 0, new IRequestMsgCallBack() {
            @Override
            public void onRequestSuccess(List<SimpleMsgModel> list) {
                if (!CollectionUtils.isEmpty(list)) {
                    addMsgList(list, !mMsgList.isEmpty());
                    IMDataBaseHelper.getInst().saveListToDbSync(list);
                }
                notifyMsgsLoaded();
            }

            @Override
            public void onRequestFailed(int code, String err) {

            }
        });
    }

    /**
     * Pages backwards from the oldest loaded message, whose timestamp is at index 0, using page 1.
     * The results go only to the caller's callback and are not added to mMsgList here. An empty
     * list or another group id does nothing.
     */
    public void loadNextPageMsg(String groupId, IRequestMsgCallBack back) {
        if (mMsgList.isEmpty() || !TextUtils.equals(groupId, mGroupInfo.group_id)) {
            return;
        }
        loadHistoryMsgFromDB(groupId, 1, mMsgList.get(0).getTimeStamp(), back);
    }

    /**
     * Used by the floating-mode reload in goToRoom. A non-empty result is prepended and the whole
     * list is sent to the listener; empty results and failures change nothing.
     */
    private IRequestMsgCallBack mRequestMsgCallback = new IRequestMsgCallBack() {
        @Override
        public void onRequestSuccess(List<SimpleMsgModel> list) {
            if (CollectionUtils.isEmpty(list)) {
                return;
            }
            addMsgList(list, true);
            notifyMsgsLoaded();
        }

        @Override
        public void onRequestFailed(int code, String err) {

        }
    };

    /**
     * Fixed page size of 20, with the same type 2 and empty-string arguments as
     * loadRecentMessages.
     */
    public void loadHistoryMsgFromDB(String groupId, int page, long time, IRequestMsgCallBack back) {
        SimpleIMManager.getInst().getMessageProcessor().loadHistoryMsg(groupId, 2, "", time, page, 20, back);
    }

    private void notifyMsgsLoaded() {
        if (mRoomInfoListener != null && mRoomInfoListener.get() != null) {
            mRoomInfoListener.get().onLoadMsgs(mMsgList);
        }
    }

    /**
     * A null group leaves all state unchanged. The message and member state of any previous room
     * is not cleared here; resetRoom does that.
     */
    public RoomHandler initGroupInfo(GroupInfoModel groupInfo, MemberInfo me, OwnerInfo owner) {
        if (groupInfo == null) {
            return this;
        }

        mGroupInfo = groupInfo;
        mMineInfo = me;
        mOwnerInfo = owner;

        return this;
    }

    public List<SimpleMsgModel> getMsgList() {
        return mMsgList;
    }

    public SimpleMsgModel getPreMsgByPos(int pos) {
        return IMUtils.getPreMsgByPos(mMsgList, pos);
    }

    /**
     * Returns the new size, while callers compute the new message's position as
     * getMsgList().size() - 1.
     */
    public int addSingleMsg(SimpleMsgModel msg, boolean before) {
        synchronized (mMsgLock) {
            if (before) {
                mMsgList.add(0, msg);
            } else {
                mMsgList.add(msg);
            }
            return mMsgList.size();
        }
    }

    /**
     * With before true the whole batch goes to index 0, keeping its own order ahead of the
     * existing messages.
     */
    public void addMsgList(List<SimpleMsgModel> msgs, boolean before) {
        synchronized (mMsgLock) {
            if (before) {
                mMsgList.addAll(0, msgs);
            } else {
                mMsgList.addAll(msgs);
            }
        }
    }

    /**
     * Removal uses equals, so it finds the first element equal to msg.
     */
    public boolean removeMsg(SimpleMsgModel msg) {
        synchronized (mMsgLock) {
            return mMsgList.remove(msg);
        }
    }

    /**
     * An out-of-range index returns false and leaves the list unchanged.
     */
    public boolean removeMsgByIndex(int index) {
        synchronized (mMsgLock) {
            if (index >= 0 && index < mMsgList.size()) {
                mMsgList.remove(index);
                return true;
            }
            return false;
        }
    }

    public int findMsg(SimpleMsgModel msg) {
        synchronized (mMsgLock) {
            return mMsgList.indexOf(msg);
        }
    }

    /**
     * Delegates to IMUtils on the live list without taking mMsgLock.
     */
    public int findMsgByRequestId(SimpleMsgModel msg) {
        return IMUtils.findMsgByRequestId(getMsgList(), msg);
    }

    public void clearMsg() {
        synchronized (mMsgLock) {
            mMsgList.clear();
        }
    }

    // Looks for a local tip with the same content among the most recent messages.
    public Boolean checkLastLocal(SimpleMsgModel msg) {
        // Scans from the newest message backwards for a message from sender "-1" with the same
        // content. The window is endIndex down to startIndex inclusive, at most 16 messages. For
        // example, with 40 messages endIndex is 39, startIndex is 24, and indices 39 to 24 are
        // checked; with 10 messages all 10 are checked.
        if (CollectionUtils.isEmpty(mMsgList)) {
            return false;
        }
        int startIndex = 0;
        int LOCAL_CHECK_MAX_SIZE = 15;
        int endIndex = getMsgList().size() - 1;
        if (endIndex >= LOCAL_CHECK_MAX_SIZE) {
            startIndex = endIndex - LOCAL_CHECK_MAX_SIZE;
        }

        for (int i = getMsgList().size() - 1; i >= startIndex; i--) {
            SimpleMsgModel item = getMsgList().get(i);
            if (TextUtils.equals(item.getSenderId(), "-1") && TextUtils.equals(item.getContent(), msg.getContent())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to IMUtils with the live list and the given start index.
     */
    public SimpleMsgModel getLastValidMsg(int start) {
        return IMUtils.getLastValidMsg(getMsgList(), start);
    }

    /**
     * getUserRole never returns null: it returns "" for an unknown uid. While the member map is
     * empty it also starts a member load with no callback and answers "" for this call, which
     * handleRoleChangeNotice treats as no previous role.
     */
    private final IUserInfoProvider mUserInfoProvider = new IUserInfoProvider() {
        @Override
        public void getUserInfoById(String uid, IUserInfoCallback callback) {
            SimpleIMManager.getInst().getUserInfoProcessor().getUserInfoById(uid, false, callback);
        }

        @Override
        public String getUserRole(String uid) {
            if (CollectionUtils.isEmpty(mMemberMap)) {
                if (mGroupInfo != null) {
                    loadSimpleMemberInfo(mGroupInfo.group_id, null);
                }
                return "";
            } else {
                String result = mMemberMap.get(uid);
                return result == null ? "" : result;
            }
        }
    };

    public IUserInfoProvider getUserInfoProvider() {
        return mUserInfoProvider;
    }

    /**
     * Clears the online list under mOnLineLock, the same way the other writers do.
     */
    private void clearOnLine() {
        try {
            mOnLineLock.lockInterruptibly();
            mMembersOnLine.clear();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mOnLineLock.unlock();
        }
    }

    /**
     * Clears room, message, online, speaker, member and mic state and drops the room listener. The
     * event subscriptions, mRoomMicListener, mJoinInfo, mLatestMsg, mRecMsgInFloatingMode,
     * mPendConnect and the loading flags are left as they are.
     */
    public void resetRoom() {
        CommonLogger.e(TAG, "resetRoom");
        mGroupInfo = null;
        mMineInfo = null;
        mOwnerInfo = null;
        mGroupLiveInfo = null;
        clearMsg();
        clearOnLine();
        mOnlineUserList.clear();
        mSpeakerList.clear();
        mMemberMap.clear();
        mLastMode = 1;
        if (mMicController != null) {
            mMicController.reset();
        }
        if (mMicItemModels != null) {
            mMicItemModels.clear();
        }
        mRoomInfoListener = null;
    }

    /**
     * If the floating view is shown, it is restored first. Reopening the same room from floating
     * mode starts no activity; if messages arrived meanwhile, the list is rebuilt from the
     * database and the mode becomes 2. Reopening the same room otherwise starts the activity
     * again. A different room sets mode 1 and starts the activity, and with no current room the
     * activity simply starts.
     */
    public void goToRoom(Context context, GroupInfoModel groupInfo, MemberInfo me, OwnerInfo owner) {
        if (groupInfo == null) {
            return;
        }

        CommonLogger.i(TAG, "goToRoom groupId=" + groupInfo.group_id);

        boolean isFloatingMode = false;
        if (FloatViewManager.getInstance().isFloatingMode()) {
            FloatViewManager.getInstance().zoomOutActivity();
            isFloatingMode = true;
        }
        Intent intent = new Intent(context, GroupChatActivity.class);
        if (mGroupInfo != null) {
            if (TextUtils.equals(mGroupInfo.group_id, groupInfo.group_id)) {
                if (isFloatingMode) {
                    if (mRecMsgInFloatingMode) {
                        mRecMsgInFloatingMode = false;
                        clearMsg();
                        // The reload is anchored at the latest received message's timestamp,
                        // falling back to the current time in seconds when none was received.
                        loadHistoryMsgFromDB(mGroupInfo.group_id, 0, mLatestMsg != null ? mLatestMsg.getTimeStamp() : System.currentTimeMillis() / 1000L, mRequestMsgCallback);
                        setMode(2);
                    }
                    return;
                }
            } else {
                setMode(1);
            }
        }
        intent.putExtra("group", groupInfo);
        intent.putExtra("mine_info", me);
        intent.putExtra("owner_info", owner);
        context.startActivity(intent);
    }

    /**
     * Chooses the public or private variant by is_public == 1. Returns null when no room is set.
     */
    public String getTipA(Context context) {
        if (mGroupInfo == null) {
            return null;
        }

        if (mGroupInfo.is_public() == 1) {
            return context.getString(R.string.txt_group_tip_a_public);
        } else {
            return context.getString(R.string.txt_group_tip_a_private);
        }
    }

    /**
     * Same public/private selection as getTipA, using the second tip pair.
     */
    public String getTipB(Context context) {
        if (mGroupInfo == null) {
            return null;
        }

        if (mGroupInfo.is_public() == 1) {
            return context.getString(R.string.txt_group_tip_b_public);
        } else {
            return context.getString(R.string.txt_group_tip_b_private);
        }
    }

    /**
     * Dereferences mGroupInfo, so a room must be set. The same holds for updateRole and kickMember
     * below.
     */
    public void quitGroup(IDisposableCallBack callBack) {
        HttpParamsBuilder builder = new HttpParamsBuilder();
        builder.putParams("group_id", mGroupInfo.group_id);
        HttpRequestManager.getInst().doGet("api/group/quit", builder.build(), callBack, TypeTokenWrapper.getNetModelType(Object.class));
    }

    public void updateRole(String uid, String role, IDisposableCallBack callBack) {
        HttpParamsBuilder builder = new HttpParamsBuilder();
        builder.putParams("group_id", mGroupInfo.group_id);
        builder.putParams("uid", uid);
        builder.putParams("role", role);
        HttpRequestManager.getInst().doGet("api/group/manager", builder.build(), callBack, TypeTokenWrapper.getNetModelType(Object.class));
    }

    /**
     * The uid is sent as a one-element JSON array under "uids".
     */
    public void kickMember(String uid, IDisposableCallBack callBack) {
        HttpParamsBuilder builder = new HttpParamsBuilder();
        builder.putParams("group_id", mGroupInfo.group_id);
        JSONArray kickArray = new JSONArray();
        kickArray.put(uid);
        builder.putParams("uids", kickArray);
        HttpRequestManager.getInst().doPost("api/group/kick", builder.build(), callBack, TypeTokenWrapper.getNetModelType(Object.class));
    }

    /**
     * This method and the two after it post to the same change endpoint, each setting a single
     * field for the given group.
     */
    public void updateGroupPrivacy(String groupId, int isPublic, IDisposableCallBack callBack) {
        HttpParamsBuilder builder = new HttpParamsBuilder();
        builder.putParams("group_id", groupId);
        builder.putParams("is_public", isPublic);
        HttpRequestManager.getInst().doPost("api/group/change", builder.build(), callBack, TypeTokenWrapper.getNetModelType(Object.class));
    }

    public void updateGroupChannelStatus(String groupId, int status, IDisposableCallBack callBack) {
        HttpParamsBuilder builder = new HttpParamsBuilder();
        builder.putParams("group_id", groupId);
        builder.putParams("channel_status", status);
        HttpRequestManager.getInst().doPost("api/group/change", builder.build(), callBack, TypeTokenWrapper.getNetModelType(Object.class));
    }

    public void updateJoinState(String groupId, int status, IDisposableCallBack callBack) {
        HttpParamsBuilder builder = new HttpParamsBuilder();
        builder.putParams("group_id", groupId);
        builder.putParams("join_stat", status);
        HttpRequestManager.getInst().doPost("api/group/change", builder.build(), callBack, TypeTokenWrapper.getNetModelType(Object.class));
    }

    public void updateJoinOption(String groupId, int status, IDisposableCallBack callBack) {
        HttpParamsBuilder builder = new HttpParamsBuilder();
        builder.putParams("group_id", groupId);
        builder.putParams("join_distance", status);
        HttpRequestManager.getInst().doPost("api/group/change", builder.build(), callBack, TypeTokenWrapper.getNetModelType(Object.class));
    }

    /**
     * Sends any single key/value pair to the update endpoint. The key is passed through without
     * checking.
     */
    public void updateGroupInfo(String groupId, String key, Object value, IDisposableCallBack callBack) {
        HttpParamsBuilder builder = new HttpParamsBuilder();
        builder.putParams("group_id", groupId);
        builder.putParams(key, value);
        HttpRequestManager.getInst().doPost("api/group/update", builder.build(), callBack, TypeTokenWrapper.getNetModelType(Object.class));
    }

}
