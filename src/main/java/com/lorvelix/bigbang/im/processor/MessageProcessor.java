/*
 * Loads a page of chat history for one session and reports it through an IRequestMsgCallBack,
 * mixing database rows with messages pulled from the server. Group sessions (type 2) take a direct
 * path: an async database page, or an async server load when pageSize is not positive. Every other
 * session type runs an RxJava chain on the io scheduler. That chain reads a database page, trims
 * it against the session's stored offline-gap records, and pulls the missing count from the
 * server. After a pull it updates those records and re-reads the database, then delivers the list
 * on the Android main thread.
 */
package com.lorvelix.bigbang.im.processor;

import android.text.TextUtils;

import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack;
import com.lorvelix.bigbang.im.IMUtils;
import com.lorvelix.bigbang.im.SimpleIMManager;
import com.lorvelix.bigbang.im.callback.IMessageProcessor;
import com.lorvelix.bigbang.im.callback.IRequestMsgCallBack;
import com.lorvelix.bigbang.im.database.IMDataBaseHelper;
import com.lorvelix.bigbang.im.database.model.ChatOfflineInfoModel;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.utils.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageProcessor implements IMessageProcessor {

    private static final String TAG = "IMLogic#" + MessageProcessor.class.getSimpleName();

    /**
     * Created on first use by getServerMsgProvider and then reused for every later server load
     * from this processor.
     */
    private HttpIMMsgProvider mServerMsgProvider;
    private HttpIMMsgProvider getServerMsgProvider() {
        if (mServerMsgProvider == null) {
            mServerMsgProvider = new HttpIMMsgProvider();
        }
        return mServerMsgProvider;
    }

    /**
     * Only types 1 and 2 are routed; for any other sessionType the method returns without ever
     * calling callBack. The group branch forwards only sessionId, so lastMsgId and limit are not
     * passed on.
     */
    public void loadMsgFromServerAsync(String sessionId, int sessionType, String lastMsgId, int limit, final IRequestMsgCallBack callBack) {
        if (sessionType == 1) {
            getServerMsgProvider().loadSingleMsgFromServer(sessionId, lastMsgId, limit, callBack);
        } else if (sessionType == 2) {
            getServerMsgProvider().loadGroupMsgFromServerAsync(sessionId, callBack);
        }
    }

    /**
     * Always returns a non-null list, filled by the provider only for single chats (type 1); other
     * types get it back empty. It runs on the calling thread, here the io thread of
     * loadHistoryMsg.
     */
    public List<SimpleMsgModel> loadMsgFromServerSync(String sessionId, int sessionType, String lastMsgId, int limit) {
        List<SimpleMsgModel> list = new ArrayList<>();
        if (sessionType == 1) {
            getServerMsgProvider().loadSingleMsgFromServerSync(list, sessionId, lastMsgId, limit);
        }

        return list;
    }

    /**
     * Single chats pass the current user's uid to the query; every type other than 1 uses the
     * group query.
     */
    public List<SimpleMsgModel> getMsgFromDBSync(String sessionId, int sessionType, long lastTime, int page, int pageSize) {
        if (sessionType == 1) {
            return IMDataBaseHelper.getInst().getSingleChatMsgFromDBSync(sessionId, sessionType, lastTime, SimpleIMManager.getInst().getMyUid(), page, pageSize);
        } else {
            return IMDataBaseHelper.getInst().getGroupChatMsgFromDBSync(sessionId, sessionType, lastTime, page, pageSize);
        }
    }

    /**
     * The result may be null, so both callers in loadHistoryMsg check it before reading its id.
     */
    public SimpleMsgModel getLastValidMsgItemAfterTime(String sessionId, int sessionType, long timestamp) {
        if (sessionType == 1) {
            return IMDataBaseHelper.getInst().getSingleChatLastValidMsgIdByTimeSync(sessionId, sessionType, timestamp, SimpleIMManager.getInst().getMyUid());
        } else {
            return IMDataBaseHelper.getInst().getGroupChatLastValidMsgIdByTimeSync(sessionId, sessionType, timestamp);
        }
    }

    @Override
    public void loadHistoryMsg(final String sessionId, final int sessionType, final String lastMsgId, final long lastMsgTimeStamp, final int page,
                               final int pageSize, final IRequestMsgCallBack callback) {
        CommonLogger.i(TAG, "loadHistoryMsg sessionId=" + sessionId + ", sessionType=" + sessionType + ", lastMsgId="
                + lastMsgId + ", lastMsgTimeStamp=" + lastMsgTimeStamp + ", page=" + page + ", pageSize=" + pageSize + " thread=" + Thread.currentThread().getId());
        // The return after this block keeps group sessions out of the single-chat pipeline below.
        if (sessionType == 2) {
            if (pageSize > 0) {
                IMDataBaseHelper.getInst().getGroupChatMsgFromDBAsync(sessionId, lastMsgTimeStamp, page, pageSize, new RealmQueryCallBack() {
                    @Override
                    public void backObject(RealmObject object) {}

                    @Override
                    public void backList(List<? extends RealmObject> list) {
                        // An empty list and backEmpty are both reported as failure code -1 with an
                        // empty message, so callers cannot tell "no rows" from other failures.
                        // backObject is ignored.
                        if (!CollectionUtils.isEmpty(list)) {
                            // Unchecked cast that relies on the group query returning
                            // SimpleMsgModel rows.
                            callback.onRequestSuccess((List<SimpleMsgModel>)list);
                        } else {
                            callback.onRequestFailed(-1, "");
                        }
                    }

                    @Override
                    public void backEmpty() {
                        callback.onRequestFailed(-1, "");
                    }
                });
            } else {
                loadMsgFromServerAsync(sessionId, sessionType, lastMsgId, pageSize, callback);
            }
            return;
        }

        // Shared by the filter and doOnNext stages. Filter fills it from the database, and
        // recursiveUpdateOfflineInfo later removes entries from it as gaps close.
        final List<ChatOfflineInfoModel> offlineInfoList = new ArrayList<>();
        // just(true) emits a single item only to start the chain, so map, filter and doOnNext all
        // run once on the io thread.
        Observable.just(true).map(new Function<Boolean, List<SimpleMsgModel>>() {

            @Override
            public List<SimpleMsgModel> apply(Boolean aBoolean) throws Exception {
                CommonLogger.i(TAG, "map apply getMsgFromDBSync, thread=" + Thread.currentThread().getId());
                // Defaults apply only to this read: a timestamp of 0 becomes the current time in
                // seconds, and pageSize 0 reads 20 rows. The pull count below uses pageSize as
                // given, so pageSize <= 0 never triggers a server pull. With 0, pullCount is 0;
                // with a non-empty list it goes negative and is reset to 0.
                return getMsgFromDBSync(sessionId, sessionType, lastMsgTimeStamp <= 0 ? System.currentTimeMillis() / 1000 : lastMsgTimeStamp,
                        page, pageSize <= 0 ? 20 : pageSize);
            }
        }).filter(new Predicate<List<SimpleMsgModel>>() {
            @Override
            public boolean test(List<SimpleMsgModel> locallist) throws Exception {
                // The predicate always returns true and is used only for its side effects. It
                // loads the offline records and trims locallist in place, so the list passed on is
                // the trimmed one.
                CommonLogger.i(TAG, "filter test getOfflineInfoFromDBSync, thread=" + Thread.currentThread().getId());
                List<ChatOfflineInfoModel> result = IMDataBaseHelper.getInst().getOfflineInfoFromDBSync(sessionId);
                if (!CollectionUtils.isEmpty(result)) {
                    offlineInfoList.clear();
                    offlineInfoList.addAll(result);
                    // Only the first record, in the order the database helper returns them,
                    // decides how far the local list is trimmed. filterLocalMsg's return value is
                    // not used here.
                    ChatOfflineInfoModel lastOfflineInfo = offlineInfoList.get(0);

                    filterLocalMsg(lastOfflineInfo.getLastMsgId(), locallist);
                }
                return true;
            }
        }).doOnNext(new Consumer<List<SimpleMsgModel>>() {
            @Override
            public void accept(List<SimpleMsgModel> localList) throws Exception {
                CommonLogger.i(TAG, "doOnNext accept, thread=" + Thread.currentThread().getId());
                // "0" is the pull anchor used when no valid message id is found in either branch
                // below.
                int pullCount = pageSize;
                String offlineLastId = "0";

                if (CollectionUtils.isEmpty(localList)) {
                    SimpleMsgModel lastMsgItemInDB = IMDataBaseHelper.getInst().getOneMsgFromDBSync(lastMsgId);
                    // invalid messages and system messages (sender "-1") can't serve as the pull anchor
                    if (lastMsgItemInDB == null || lastMsgItemInDB.getStatus() != 0 || TextUtils.equals(lastMsgItemInDB.getSenderId(), "-1")) {
                        // Uses the raw lastMsgTimeStamp, not the current-time default applied to
                        // the database read.
                        SimpleMsgModel msgBaseModel = getLastValidMsgItemAfterTime(sessionId, sessionType, lastMsgTimeStamp);
                        if (msgBaseModel != null) {
                            offlineLastId = msgBaseModel.getId();
                        }
                    } else {
                        offlineLastId = lastMsgId;
                    }
                } else {
                    int localMsgCount = localList.size();
                    // Example: pageSize 20 with 15 local rows gives pullCount 5, anchored at the
                    // first valid id in the local list. With 20 or more local rows, pullCount is
                    // forced to 0 and no request is made.
                    pullCount = pageSize - localMsgCount;
                    if (pullCount > 0) {
                        String firstIndex = IMUtils.findFirstValidMsgId(localList);
                        if (TextUtils.isEmpty(firstIndex)) {
                            SimpleMsgModel msgBaseModel = getLastValidMsgItemAfterTime(sessionId, sessionType, lastMsgTimeStamp);
                            if (msgBaseModel != null) {
                                firstIndex = msgBaseModel.getId();
                            }
                        }

                        if (!TextUtils.isEmpty(firstIndex)) {
                            offlineLastId = firstIndex;
                        }
                    } else {
                        pullCount = 0;
                    }
                }

                if (pullCount > 0) {
                    // A blocking call, which is acceptable because this stage runs on the io
                    // scheduler.
                    List<SimpleMsgModel> netList = loadMsgFromServerSync(sessionId, sessionType, offlineLastId, pullCount);

                    // If the server returns nothing, the trimmed local list is emitted unchanged
                    // and the offline records are not touched.
                    if (!CollectionUtils.isEmpty(netList)) {
                        SimpleMsgModel firstMsgItem = netList.get(0);
                        SimpleMsgModel secondMsgItem = netList.get(netList.size() - 1);

                        // 判断netList的id顺序并重新排序
                        if (IMUtils.compareMsgId(firstMsgItem.getId(), secondMsgItem.getId()) > 0) {
                            Collections.reverse(netList);
                        }

                        // update offline info with the smallest server msg id
                        recursiveUpdateOfflineInfo(offlineInfoList, netList.get(0).getId(), netList.size());

                        // The result is re-read from the database with the same time rule as the first
                        // read, not taken from netList.
                        localList.clear();
                        localList.addAll(getMsgFromDBSync(sessionId, sessionType, lastMsgTimeStamp <= 0 ? System.currentTimeMillis() / 1000 : lastMsgTimeStamp,
                                page, pageSize));
                    }

                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List<SimpleMsgModel>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<SimpleMsgModel> list) {
                // Runs on the main thread because of observeOn, so callback handlers may touch UI.
                CommonLogger.i(TAG, "subscribe onNext result size=" + list.size() + ", thread=" + Thread.currentThread().getId());
                callback.onRequestSuccess(list);
            }

            @Override
            public void onError(Throwable e) {
                // Any exception thrown in the io stages, from database or server calls, arrives
                // here as code -1 with the exception's localized message.
                callback.onRequestFailed(-1, e.getLocalizedMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Drops every local message up to and including the last valid (status 0) one whose id is not
     * above offlineLastId, stopping at the first valid id above it. Ids are compared as numbers.
     * For [x(status 1), y(valid, id <= offlineLastId), z(valid, id > offlineLastId)],
     * y and x are removed and z stays.
     */
    private String filterLocalMsg(String offlineLastId, List<SimpleMsgModel> localList) {
        CommonLogger.i(TAG, "filterLocalMsg offlineLastId=" + offlineLastId);
        if (TextUtils.isEmpty(offlineLastId)) {
            return "";
        } else if (offlineLastId.startsWith("-")) {
            // remove all msg_id can not be compare
            localList.clear();
            return "";
        }

        String localLastId = null;
        // After a removal, i is walked back so the loop restarts at index 0. Removing element i
        // and the i elements before it leaves i at 0, the extra decrement makes it -1, and the
        // loop increment returns it to 0. Invalid entries after the cut survive until a later
        // valid id at or below offlineLastId removes them with the prefix.
        for (int i = 0; i < localList.size(); i++) {
            SimpleMsgModel simpleMsgModel = localList.get(i);
            if (simpleMsgModel.getStatus() == 0) {
                // A negative result means the message id ranks above offlineLastId. That message
                // is the first one kept, and its id is returned; null is returned if no valid
                // message ranks above it.
                if (IMUtils.compareMsgId(offlineLastId, simpleMsgModel.getId()) < 0) {
                    localLastId = simpleMsgModel.getId();
                    break;
                } else {
                    CommonLogger.i(TAG, "filterLocalMsg find invalid pos=" + i + ", msg=" + simpleMsgModel.getId());
                    localList.remove(i);
                    if (i > 0) {
                        for (int j = i - 1; j >= 0; j--) {
                            localList.remove(j);
                            --i;
                        }
                    }
                    --i;
                }
            }
        }
        return localLastId;
    }

    /**
     * offlineInfoList.get(0) is always the entry processed. Ids are compared as numbers.
     */
    private void recursiveUpdateOfflineInfo(List<ChatOfflineInfoModel> offlineInfoList, String minServerMsgId, int serverGetCount) {
        CommonLogger.i(TAG, "recursiveUpdateOfflineInfo minServerMsgId=" + minServerMsgId + ", pullCount=" + serverGetCount);
        // With no offline records there is nothing to update, which also ends the recursion.
        if (CollectionUtils.isEmpty(offlineInfoList)) {
            return;
        }
        ChatOfflineInfoModel curOfflineInfo = offlineInfoList.get(0);
        // The pulled range still lies above this record's last message, so the gap stays open. Its
        // unread count drops by the number fetched and its pull id moves down to the smallest id
        // fetched. Example: lastMsgId 100, minServerMsgId 150 and 10 messages pulled give unread
        // minus 10 and pull id 150.
        if (IMUtils.compareMsgId(minServerMsgId, curOfflineInfo.getLastMsgId()) > 0) {
            // 更新pullId和未读数
            CommonLogger.i(TAG, "recursiveUpdateOfflineInfo this offline info update old pullId=" + curOfflineInfo.getPullMsgId()
                + ", new pullId=" + minServerMsgId);
            if (serverGetCount > 0) {
                curOfflineInfo.setCurUnRead(curOfflineInfo.getCurUnRead() - serverGetCount);
            }
            curOfflineInfo.setPullMsgId(minServerMsgId);
            IMDataBaseHelper.getInst().saveToDbSync(curOfflineInfo);
        } else {
            CommonLogger.i(TAG, "recursiveUpdateOfflineInfo this offline info remove for finishing");
            // 删除第一条，递归处理第二条
            IMDataBaseHelper.getInst().removeOfflineInfoSync(curOfflineInfo.getSessionId(), curOfflineInfo.getCurMsgId());
            offlineInfoList.remove(0);
            if (offlineInfoList.size() > 0) {
                CommonLogger.i(TAG, "recursiveUpdateOfflineInfo check second offline info ");
                ChatOfflineInfoModel secondOfflineInfo = offlineInfoList.get(0);
                if (IMUtils.compareMsgId(minServerMsgId, secondOfflineInfo.getLastMsgId()) <= 0) {
                    // Passes -1 so the next record's unread count is not reduced, since the
                    // fetched messages were already counted against the removed record.
                    recursiveUpdateOfflineInfo(offlineInfoList, minServerMsgId, -1);
                } else {
                    // The pull id only moves downward. Example: with minServerMsgId 90 and a
                    // stored pull id of 120, the pull id becomes 90; with a stored pull id of 80
                    // it stays 80. The record is saved in either case.
                    if (IMUtils.compareMsgId(minServerMsgId, secondOfflineInfo.getPullMsgId()) < 0) {
                        CommonLogger.i(TAG, "recursiveUpdateOfflineInfo second offline info updated,old pullId="+secondOfflineInfo.getPullMsgId()
                                +", new pullId="+minServerMsgId);
                        secondOfflineInfo.setPullMsgId(minServerMsgId);
                    }
                    IMDataBaseHelper.getInst().saveToDbSync(secondOfflineInfo);
                }
            }
        }
    }
}
