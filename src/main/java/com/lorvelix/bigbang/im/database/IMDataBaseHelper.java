/*
 * Wraps the shared RealmHelper with chat-specific reads and writes for messages, sessions, users
 * and offline-info records. Message queries start in buildMsgQueryParams, which builds a
 * SearchParamItem list; getMsgQuerySource or getLastValidMsgQuerySource turns that list into an
 * Observable. Async callers pass that Observable through observeResultList or observeResultObject
 * into a RealmQueryCallBack, while the Sync variants block on it with blockingSubscribe. Message
 * pages are fetched newest-first by "mTime" under a limit, then reversed so callers receive them
 * oldest-first.
 */
package com.lorvelix.bigbang.im.database;

import android.text.TextUtils;

import com.lorvelix.bigbang.base.database.RealmHelper;
import com.lorvelix.bigbang.base.database.SearchParamItem;
import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack;
import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack;
import com.lorvelix.bigbang.im.database.model.ChatOfflineInfoModel;
import com.lorvelix.bigbang.im.database.model.EmptyRealmModel;
import com.lorvelix.bigbang.im.database.model.SessionItemModel;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.database.model.SimpleUserModel;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.utils.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.realm.RealmObject;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMDataBaseHelper {
	private static final String TAG = "IMLogic#" + IMDataBaseHelper.class.getSimpleName();

	private RealmHelper mDbHelper;
	/**
	 * volatile is required by the double-checked locking in getInst, so that no thread can see a
	 * reference to a half-built instance.
	 */
	private volatile static IMDataBaseHelper sInst;

	private IMDataBaseHelper() {
		// This cached reference is used only by the save and delete wrappers; the query methods
		// call RealmHelper.getInstance() again each time.
		mDbHelper = RealmHelper.getInstance();
	}

	/**
	 * Async write: completion is reported through callBack. saveToDbSync returns RealmHelper's
	 * boolean result on the calling thread instead.
	 */
	public void saveToDb(RealmObject realmObject, RealmResultCallBack callBack) {
		mDbHelper.addOrUpdateAsync(realmObject, callBack);
	}

	public boolean saveToDbSync(RealmObject realmObject) {
		return mDbHelper.addOrUpdateSync(realmObject);
	}

	public void saveListToDb(List<? extends RealmObject> models, RealmResultCallBack callBack) {
		mDbHelper.addOrUpdateAsync(models, callBack);
	}

	public boolean saveListToDbSync(List<? extends RealmObject> models) {
		return mDbHelper.addOrUpdateListSync(models);
	}

	public void deleteByFieldFromDB(Class<? extends RealmObject> c, String field, String value, RealmResultCallBack callBack) {
		mDbHelper.deleteByField(c, field, value, callBack);
	}

	/**
	 * Deletes SimpleMsgModel rows matched by a sender condition and a recipient condition, both
	 * against sessionId. The differing trailing arguments of the two items are passed unchanged to
	 * RealmHelper, which decides how the conditions combine.
	 */
	public void clearSessionMsg(String sessionId, RealmResultCallBack callBack) {
		List<SearchParamItem> params = new ArrayList<>();
		params.add(new SearchParamItem("mSenderId", 1, sessionId, 1, 0));
		params.add(new SearchParamItem("mToId", 1, sessionId, 0, 0));
		mDbHelper.deleteAllByParams(SimpleMsgModel.class, params, callBack);
	}

	public void clearChatMsg(int sessionType, RealmResultCallBack callBack) {
		mDbHelper.deleteAllByField(SimpleMsgModel.class, "mSessionType", sessionType, callBack);
	}

	/**
	 * A null callback means the caller gets no notice of completion or failure.
	 */
	public void removeGroupMsgFromDB(String groupId) {
		// 删除所有此群消息
		mDbHelper.deleteAllByField(SimpleMsgModel.class, "mToId", groupId, null);
	}

	public void removeMsgById(String msgId) {
		mDbHelper.deleteByField(SimpleMsgModel.class, "mId", msgId, null);
	}

	public static IMDataBaseHelper getInst() {
		// The second null check inside the lock stops two threads that both saw null from each
		// building an instance.
		if (sInst == null) {
			synchronized (IMDataBaseHelper.class) {
				if (sInst == null) {
					sInst = new IMDataBaseHelper();
				}
			}
		}
		return sInst;
	}

	// ================================== for single-chat start ===========================

	public void getSingleChatMsgFromDBAsync(String friendId, long lastMsgTimeStamp, String loginId, int pullDirection,
	                                        int limit, RealmQueryCallBack callBack) {
		// Chat type 1 selects the single-chat branch of buildMsgQueryParams, which needs loginId
		// to match both directions of the conversation.
		getMsgFromDBInternal(friendId, 1, lastMsgTimeStamp, loginId,
				pullDirection, limit, callBack);
	}

	public void getGroupChatMsgFromDBAsync(String groupId, long lastMsgTimeStamp, int pullDirection, int limit,
	                                       RealmQueryCallBack callBack) {
		// Chat type 2 selects the group branch, which ignores loginId, so an empty string is
		// passed.
		getMsgFromDBInternal(groupId, 2, lastMsgTimeStamp, "", pullDirection,
				limit, callBack);
	}


	/**
	 * 根据消息id查找本地消息
	 */
	public SimpleMsgModel getOneMsgFromDBSync(String msgId) {
		// A null or empty id returns null at once without touching the database.
		if (TextUtils.isEmpty(msgId)) return null;
		// A one-element array lets the anonymous Consumer store its result, because captured
		// locals must be effectively final.
		SimpleMsgModel[] arr = new SimpleMsgModel[1];
		Observable<RealmObject> observable = RealmHelper.getInstance().queryByFieldFirst(SimpleMsgModel.class, "mId", (Object) msgId);
		if (null == observable)
			return null;
		// Blocks the calling thread until the Observable terminates. If several objects were
		// emitted, the last real one would remain in the slot.
		observable.blockingSubscribe(new Consumer<RealmObject>() {
			@Override
			public void accept(RealmObject realmObject) throws Exception {
				// An EmptyRealmModel emission is handled like no match, so the method returns
				// null.
				if (null != realmObject && !(realmObject instanceof EmptyRealmModel))
					arr[0] = (SimpleMsgModel) realmObject;
			}
		});
		return arr[0];
	}

	private List<SearchParamItem> buildMsgQueryParams(String friendId, int chatType, long lastMsgTimeStamp,
	                                                  String loginId,
	                                                  int pullDirection) {
		List<SearchParamItem> params = new ArrayList<>();
		// Group messages are matched only by the group id in "mToId".
		if (chatType == 2) {
			// 群消息
			params.add(new SearchParamItem("mToId", 1, friendId, 2, 0));
		} else if (chatType == 1) {
			// 单聊消息


			// select * from message where (sender_id = friendId and to_id = fid) or (sender_id = fid and to_id = friendId)

			params.add(new SearchParamItem("mSenderId", 1, friendId, 2, 1));
			params.add(new SearchParamItem("mToId", 1, loginId, 1, 0));

			params.add(new SearchParamItem("mSenderId", 1, loginId, 2, 0));
			params.add(new SearchParamItem("mToId", 1, friendId, 2, 2));
		}

		// 会话类型(单聊|群聊)
		params.add(new SearchParamItem("mSessionType", 1, chatType, 2, 0));
		// Any positive pullDirection selects the first timestamp condition; zero and negatives
		// select the other. The timestamp item is always appended last, and
		// getLastValidMsgQuerySource relies on that position.
		if (pullDirection > 0) {
			params.add(new SearchParamItem("mTimeStamp", 4, lastMsgTimeStamp, 0, 0));
		} else {
			params.add(new SearchParamItem("mTimeStamp", 6, lastMsgTimeStamp, 0, 0));
		}

		return params;
	}

	private void getMsgFromDBInternal(final String friendId, final int chatType, final long lastMsgTimeStamp,
	                                  final String loginId, int pullDirection, final int limit,
	                                  final RealmQueryCallBack callBack) {

		Observable<List<RealmObject>> observable = getMsgQuerySource(friendId, chatType, lastMsgTimeStamp, loginId, pullDirection, limit);

		observeResultList(observable, new RealmQueryCallBack() {
			@Override
			public void backList(List<? extends RealmObject> list) {
				// The query sorts by "mTime" descending, so reversing in place gives ascending
				// order. For example, [40, 30, 20] is delivered as [20, 30, 40].
				Collections.reverse(list);
				callBack.backList(list);
			}

			@Override
			public void backEmpty() {
				callBack.backEmpty();
			}

			// Left empty because observeResultList only ever calls backList or backEmpty.
			@Override
			public void backObject(RealmObject realmObject) {

			}
		});
	}

	/**
	 * Returns the uncomposed Observable so callers can subscribe on their own terms. chatType is
	 * passed through as given, not forced to 1.
	 */
	public Observable<List<RealmObject>> getSingleChatMsgQuerySource(String friendId, int chatType, long
			lastMsgTimeStamp, String loginId, int pullDirection, int limit) {
		return getMsgQuerySource(friendId, chatType, lastMsgTimeStamp, loginId, pullDirection, limit);
	}

	public List<SimpleMsgModel> getSingleChatMsgFromDBSync(String friendId, int chatType, long lastMsgTimeStamp,
	                                                       String loginId, int pullDirection, int limit) {

		CommonLogger.i(TAG, "getSingleChatMsgFromDBSync sessionId=" + friendId + ", sessionType=" + chatType
				+ ", lastMsgTimeStamp=" + lastMsgTimeStamp + ", myId=" + loginId + ", pageSize=" + limit);

		final List<SimpleMsgModel> msgList = new ArrayList<>();

		Observable<List<RealmObject>> observable = getSingleChatMsgQuerySource(friendId, chatType, lastMsgTimeStamp,
				loginId, pullDirection, limit);

		// Blocks until the query emits. An empty result leaves msgList empty rather than null, and
		// a non-empty page is reversed into oldest-first order, as in the async path.
		observable.blockingSubscribe(new Consumer<List<? extends RealmObject>>() {
			@Override
			public void accept(List<? extends RealmObject> realmObjects) throws Exception {
				if (CollectionUtils.isEmpty(realmObjects)) {
					return;
				}
				Collections.reverse(realmObjects);
				// The unchecked cast holds because the query source always queries
				// SimpleMsgModel.class.
				msgList.addAll((List<SimpleMsgModel>) realmObjects);
			}
		});

		return msgList;
	}

	/**
	 * Same flow as getSingleChatMsgFromDBSync, with an empty loginId. chatType comes from the
	 * caller, so passing 2 is what selects the group-id condition.
	 */
	public List<SimpleMsgModel> getGroupChatMsgFromDBSync(String friendId, int chatType, long lastMsgTimeStamp,
	                                                      int pullDirection,
	                                                      int limit) {
		final List<SimpleMsgModel> msgList = new ArrayList<>();
		Observable<List<RealmObject>> observable = getGroupChatMsgQuerySource(friendId, chatType, lastMsgTimeStamp,
				pullDirection, limit);
		observable.blockingSubscribe(new Consumer<List<? extends RealmObject>>() {
			@Override
			public void accept(List<? extends RealmObject> realmObjects) throws Exception {
				if (CollectionUtils.isEmpty(realmObjects)) {
					return;
				}
				Collections.reverse(realmObjects);
				msgList.addAll((List<SimpleMsgModel>) realmObjects);
			}
		});
		return msgList;
	}

	public Observable<List<RealmObject>> getGroupChatMsgQuerySource(String friendId, int chatType, long
			lastMsgTimeStamp, int pullDirection, int limit) {
		return getMsgQuerySource(friendId, chatType, lastMsgTimeStamp, "", pullDirection, limit);
	}

	public SimpleMsgModel getSingleChatLastValidMsgIdByTimeSync(String friendId, int chatType, long lastMsgTimeStamp,
	                                                            String loginId) {
		return getLastValidMsgByTimeSync(friendId, chatType, lastMsgTimeStamp, loginId);
	}

	public SimpleMsgModel getGroupChatLastValidMsgIdByTimeSync(String groupId, int chatType, long lastMsgTimeStamp) {
		return getLastValidMsgByTimeSync(groupId, chatType, lastMsgTimeStamp, "");
	}

	/**
	 * Returns null when no message matches or when only an EmptyRealmModel is emitted.
	 */
	public SimpleMsgModel getLastValidMsgByTimeSync(String friendId, int chatType, long lastMsgTimeStamp,
	                                                String loginId) {
		final SimpleMsgModel[] msgModel = new SimpleMsgModel[1];

		Observable<RealmObject> observable = getLastValidMsgQuerySource(friendId, chatType, lastMsgTimeStamp, loginId);

		observable.blockingSubscribe(new Consumer<RealmObject>() {
			@Override
			public void accept(RealmObject realmObject) {
				if (realmObject == null || realmObject instanceof EmptyRealmModel) {
					return;
				}
				msgModel[0] = (SimpleMsgModel) realmObject;
			}
		});

		return msgModel[0];
	}

	public Observable<RealmObject> getLastValidMsgQuerySource(String friendId, int chatType, long lastMsgTimeStamp,
	                                                          String loginId) {
		// Built with pullDirection 0, then the final item is dropped. That item is always the
		// timestamp condition, which is replaced by one using operator value 3 while the chat and
		// session conditions stay unchanged.
		List<SearchParamItem> queryParams = buildMsgQueryParams(friendId, chatType, lastMsgTimeStamp, loginId,
				0);

		// replace the timestamp condition added by buildMsgQueryParams
		queryParams.remove(queryParams.size() - 1);
		queryParams.add(new SearchParamItem("mTimeStamp", 3, lastMsgTimeStamp, 0, 0));

		// Sorted ascending by "mTime", so the first match returned is the one with the earliest
		// "mTime" among those satisfying the conditions.
		return RealmHelper.getInstance().queryFirstByParams(SimpleMsgModel.class, queryParams, "mTime",
				Sort.ASCENDING);
	}

	private Observable<List<RealmObject>> getMsgQuerySource(String friendId, int chatType, long lastMsgTimeStamp,
	                                                        String
			                                                        loginId, int pullDirection, int limit) {

		List<SearchParamItem> params = buildMsgQueryParams(friendId, chatType, lastMsgTimeStamp, loginId,
				pullDirection);

		// limit caps the page size, and the descending "mTime" sort makes the capped page the
		// newest matching messages.
		Observable<List<RealmObject>> observable = RealmHelper.getInstance().queryAllByParams(SimpleMsgModel.class,
				params, limit, "mTime", Sort.DESCENDING);

		return observable;
	}

	private void observeResultList(Observable<List<RealmObject>> observable, final RealmQueryCallBack callBack) {
		// A null source is reported as empty straight away, so callers always receive exactly one
		// callback.
		if (observable == null) {
			callBack.backEmpty();
			return;
		}
		// firstOrError takes only the first emitted list. Any error, including completion without
		// an emission, is mapped to backEmpty, so callers cannot tell a failure from an empty
		// result.
		observable.firstOrError().subscribe(new Consumer<List<RealmObject>>() {
			@Override
			public void accept(List<RealmObject> list) {
				if (CollectionUtils.isEmpty(list)) {
					callBack.backEmpty();
				} else {
					callBack.backList(list);
				}
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) {
				callBack.backEmpty();
			}
		}).isDisposed();
	}

	/**
	 * Mirror of observeResultList for single objects. A null object or an EmptyRealmModel is
	 * reported as backEmpty instead of backObject.
	 */
	private void observeResultObject(Observable<RealmObject> observable, final RealmQueryCallBack queryCallBack) {
		if (observable == null) {
			queryCallBack.backEmpty();
			return;
		}
		observable.firstOrError().subscribe(new Consumer<RealmObject>() {
			@Override
			public void accept(RealmObject realmObject) {
				if (realmObject != null && !(realmObject instanceof EmptyRealmModel)) {
					queryCallBack.backObject(realmObject);
				} else {
					queryCallBack.backEmpty();
				}
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) {
				queryCallBack.backEmpty();
			}
		}).isDisposed();
	}

	// ============================================ session ==================
	public void getSessionsByTypeFromDB(int sessionType, RealmQueryCallBack callBack) {
		List<SearchParamItem> params = new ArrayList<>();
		params.add(new SearchParamItem("mSessionType", 1, sessionType, 0, 0));

		// Sessions of the given type, ordered by "mLastTimeStamp" descending so the most recently
		// active come first. The limit argument 0 is passed unchanged to RealmHelper.
		Observable<List<RealmObject>> observable = RealmHelper.getInstance().queryAllByParams
				(SessionItemModel.class,
						params, 0, "mLastTimeStamp", Sort.DESCENDING);
		observeResultList(observable, callBack);
	}

	/**
	 * The first SimpleUserModel whose "mUid" equals uid, delivered through backObject or
	 * backEmpty.
	 */
	public void getSingleUserFromDB(String uid, final RealmQueryCallBack callBack) {
		observeResultObject(
				RealmHelper.getInstance().queryByFieldFirst(SimpleUserModel.class, "mUid", (Object) uid),
				callBack);
	}

	public List<SimpleUserModel> getUsersFromDBSync(String[] uidArr) {
		List<SearchParamItem> params = new ArrayList<>();
		// The single value is left empty. The real match values are the whole uidArr, attached
		// through setValues with String as their type.
		SearchParamItem item = new SearchParamItem("mUid", 9, "", 0, 0);
		item.setValues(uidArr);
		item.setValueType(String.class);
		params.add(item);

		// The conditional always yields uidArr.length. For example, 3 ids give a limit of 3, and
		// an empty array gives 0.
		Observable<List<RealmObject>> observable = RealmHelper.getInstance().queryAllByParams(SimpleUserModel.class,
				params, 0 == uidArr.length ? 0 : uidArr.length, "mUid", Sort.ASCENDING);

		// A null source returns null, while a source with no rows returns an empty list, so
		// callers must handle both.
		if (null == observable)
			return null;
		final List<SimpleUserModel> modelList = new ArrayList<>();
		observable.blockingSubscribe(new Consumer<List<? extends RealmObject>>() {
			@Override
			public void accept(List<? extends RealmObject> realmObjects) throws Exception {
				if (CollectionUtils.isEmpty(realmObjects)) {
					return;
				}
				// The unchecked cast holds because the query targets SimpleUserModel.class.
				modelList.addAll((List<SimpleUserModel>) realmObjects);
			}
		});
		return modelList;
	}

	public void getSingleSessionFromDB(String sessionId, final RealmQueryCallBack callBack) {
		observeResultObject(
				RealmHelper.getInstance().queryByFieldFirst(SessionItemModel.class, "mSessionId",
						(Object) sessionId),
				callBack);
	}

	public void getAllSessionsFromDB(final RealmQueryCallBack callBack) {
		// Returns every session with no filter or explicit sort, then follows the same empty and
		// error handling as the other list queries.
		Observable<List<RealmObject>> observable = RealmHelper.getInstance().queryAll(SessionItemModel.class);
		observeResultList(observable, callBack);
	}

	public void clearAllSessions(RealmResultCallBack callBack) {
		// Asynchronously removes every SessionItemModel row, reporting through callBack.
		RealmHelper.getInstance().deleteAllAsync(SessionItemModel.class, callBack);
	}

	// ================= offline info ================
	public Observable<List<RealmObject>> getOfflineInfoQuerySource(String sessionId) {
		// Offline-info records for one session, ordered by "mCurMsgId" descending.
		List<SearchParamItem> params = new ArrayList<>();
		SearchParamItem curMsgIdItem = new SearchParamItem("mSessionId", 1,
				sessionId, 0, 0);
		params.add(curMsgIdItem);
		return RealmHelper.getInstance().queryAllByParams(ChatOfflineInfoModel.class, params, 0,
				"mCurMsgId", Sort.DESCENDING);
	}

	/**
	 * Repeats the query from getOfflineInfoQuerySource inline, so both must be changed together. A
	 * null source or an empty result yields an empty list, never null.
	 */
	public List<ChatOfflineInfoModel> getOfflineInfoFromDBSync(String sessionId) {
		final List<ChatOfflineInfoModel> offlineInfoList = new ArrayList<>();
		{
			List<SearchParamItem> params = new ArrayList<>();
			SearchParamItem curMsgIdItem = new SearchParamItem("mSessionId",
					1, sessionId, 0, 0);
			params.add(curMsgIdItem);
			Observable<List<RealmObject>> observable = RealmHelper.getInstance().queryAllByParams
					(ChatOfflineInfoModel.class, params, 0,
							"mCurMsgId", Sort.DESCENDING);
			if (null != observable) {
				observable.blockingSubscribe(new Consumer<List<? extends RealmObject>>() {
					@Override
					public void accept(List<? extends RealmObject> realmObjects) throws Exception {
						if (CollectionUtils.isEmpty(realmObjects)) {
							return;
						}
						offlineInfoList.addAll((List<ChatOfflineInfoModel>) realmObjects);
					}
				});
			}
		}
		return offlineInfoList;
	}

	public void getOfflineInfoFromDB(String sessionId, final RealmQueryCallBack callBack) {
		Observable<List<RealmObject>> observable = getOfflineInfoQuerySource(sessionId);
		// The wrapper forwards list and empty results to callBack. backObject is left empty
		// because observeResultList never calls it.
		observeResultList(observable, new RealmQueryCallBack() {
			@Override
			public void backList(List<? extends RealmObject> list) {
				if (CollectionUtils.isEmpty(list)) {
					callBack.backEmpty();
				} else {
					callBack.backList(list);
				}
			}

			@Override
			public void backEmpty() {
				callBack.backEmpty();
			}

			@Override
			public void backObject(RealmObject realmObject) {

			}
		});
	}

	public void removeOfflineInfo(String sessionId, String msgId, RealmResultCallBack callBack) {
		// The raw Map maps field names to the values they are compared against.
		// RealmHelper.deleteByFields decides which ChatOfflineInfoModel rows these two entries
		// remove.
		Map params = new HashMap<>();
		params.put("mSessionId", sessionId);
		params.put("mCurMsgId", msgId);

		RealmHelper.getInstance().deleteByFields(ChatOfflineInfoModel.class, params, callBack);
	}

	/**
	 * Same field map as removeOfflineInfo, but it runs synchronously through deleteByFieldsSync
	 * and reports nothing back.
	 */
	public void removeOfflineInfoSync(String sessionId, String msgId) {
		Map params = new HashMap<>();
		params.put("mSessionId", sessionId);
		params.put("mCurMsgId", msgId);

		RealmHelper.getInstance().deleteByFieldsSync(ChatOfflineInfoModel.class, params);
	}
}
