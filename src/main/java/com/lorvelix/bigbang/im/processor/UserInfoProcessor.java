/*
 * Resolves user profiles by uid through three tiers: an in-memory map, the local database and the
 * server. Users found in the database or on the server are kept in memory. The asynchronous path
 * registers one weakly held callback per uid in mRequestInfoMap, then starts a database lookup, or
 * goes straight to the network when forced. A database miss falls through to the network, and the
 * result ends by notifying that callback with the user or the server error, then removing it.
 * getUsersByIdsSync is a blocking batch variant that reads the database first and fetches only the
 * remaining ids from the server in one request.
 */
package com.lorvelix.bigbang.im.processor;

import android.text.TextUtils;

import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack;
import com.lorvelix.bigbang.im.callback.IUserInfoCallback;
import com.lorvelix.bigbang.im.database.IMDataBaseHelper;
import com.lorvelix.bigbang.im.database.model.SimpleUserModel;
import com.lorvelix.bigbang.im.model.AccountModel;
import com.lorvelix.bigbang.im.model.UserInfoModel;
import com.lorvelix.bigbang.ui.model.UserListModel;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.network.HttpRequestManager;
import com.lorvelix.network.core.HttpParamsBuilder;
import com.lorvelix.network.core.TypeTokenWrapper;
import com.lorvelix.network.interfaces.DisposableCallBack;
import com.lorvelix.network.interfaces.RequestCallBack;
import com.lorvelix.network.model.BaseNetModel;
import com.lorvelix.utils.CharSetUtils;
import com.lorvelix.utils.CollectionUtils;

import io.reactivex.functions.Consumer;
import io.realm.RealmObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 获取用户资料+更新用户
 */
public class UserInfoProcessor {

    /**
     * Log tag built from the IMLogic# prefix and the simple class name, giving
     * IMLogic#UserInfoProcessor.
     */
    private static final String TAG = "IMLogic#" + UserInfoProcessor.class.getSimpleName();

    /**
     * Memory cache of resolved users keyed by uid. Database hits, network results and saveUserInfo
     * add or overwrite entries, and this class never removes them.
     */
    private final Map<String, SimpleUserModel> mUserInfoMap = new HashMap<>();
    /**
     * Pending requesters, at most one per uid because map keys are unique. The callback is held
     * weakly, so a waiting requester can still be garbage collected. The entry is removed once it
     * has been notified or found cleared.
     */
    private final Map<String, WeakReference<IUserInfoCallback>> mRequestInfoMap = new HashMap<>();

    /**
     * @param uid
     * @param forceNet true:无论本地数据库和内存是否有数据， 强制直接从网络获取数据
     */
    public void getUserInfoById(final String uid, boolean forceNet, IUserInfoCallback callback) {
        // With forceNet the memory and database tiers are skipped. Otherwise a memory hit answers
        // at once without registering the callback.
        CommonLogger.i(TAG, "getUserInfoById call uid=" + uid + ", forceNet=" + forceNet);
        if (forceNet) {
            addRequestInfo(uid, callback);
            getUserFromNetwork(uid);
            return;
        }
        if (mUserInfoMap.containsKey(uid)) {
            CommonLogger.i(TAG, "getUserInfoById find user from memory");
            if (callback != null) {
                callback.onGetUserSucceed(mUserInfoMap.get(uid));
            }
            return;
        }
        // Registration has to come before the lookup, because the notify methods only reach
        // callbacks already present in mRequestInfoMap.
        addRequestInfo(uid, callback);
        getSingleUserFromDB(uid);
    }

    /**
     * Keeps a single callback per uid. A first request stores it, and a repeat with the same
     * callback object changes nothing. Any other callback replaces the stored one, including when
     * the old referent has been cleared. Example: requesters A and then B ask for uid 7 before the
     * reply arrives, so only B is notified and A gets no call.
     */
    private void addRequestInfo(String uid, IUserInfoCallback callback) {
        CommonLogger.i(TAG, "addRequestInfo uid=" + uid + ", callback=" + callback);
        if (!mRequestInfoMap.containsKey(uid)) {
            WeakReference requestInfo = new WeakReference(callback);
            CommonLogger.i(TAG, "addRequestInfo add new requestInfo callRef=" + requestInfo);
            mRequestInfoMap.put(uid, requestInfo);
        } else {
            WeakReference requestInfo = mRequestInfoMap.get(uid);
            //新加入的是不同的业务回调
            if (requestInfo == null || requestInfo.get() != callback) {
                WeakReference newRequestInfo = new WeakReference(callback);
                CommonLogger.i(TAG, "addRequestInfo replace old requestInfo=" + requestInfo + ", new callRef=" + newRequestInfo);
                mRequestInfoMap.remove(uid);
                mRequestInfoMap.put(uid, newRequestInfo);
            }
        }
    }

    private void addUserToCache(final String uid, SimpleUserModel userModel) {
        CommonLogger.i(TAG, "addUserToCache uid=" + uid + ", userModel=" + userModel);
        mUserInfoMap.put(uid, userModel);
    }

    /**
     * Synchronous memory-only lookup that never touches the database or the network. It returns
     * null when the uid has not been cached.
     */
    public SimpleUserModel getUserFromCache(String uid) {
        CommonLogger.i(TAG, "getUserFromCache uid=" + uid);
        if (mUserInfoMap.containsKey(uid)) {
            CommonLogger.i(TAG, "getUserFromCache success");
            return mUserInfoMap.get(uid);
        }
        CommonLogger.i(TAG, "getUserFromCache failed");
        return null;
    }

    /**
     * Blocking batch lookup. It reads the database and, when some ids are missing, fetches them
     * from the server on the calling thread before returning. The returned list is the database
     * result with any server users appended. If the request fails, only the database users come
     * back.
     */
    public List<SimpleUserModel> getUsersByIdsSync(List<String> uids) {
        CommonLogger.i(TAG, "getUsersByIdsSync");
        List<SimpleUserModel> userInDB = IMDataBaseHelper.getInst().getUsersFromDBSync(CharSetUtils.stringListToStringArray(uids));
        // When the row count equals the id count, the database result is returned as it is, and
        // those users are not added to the memory cache.
        if (uids.size() == userInDB.size()) {
            CommonLogger.i(TAG, "getUsersByIdsSync find all in db");
            return userInDB;
        }
        CommonLogger.i(TAG, "getUsersByIdsSync get rest user from server");
        //说明db 缓存中还有用户数据找不到，需要从网络获取
        if (!CollectionUtils.isEmpty(userInDB)) {
            for (SimpleUserModel item : userInDB) {
                addUserToCache(item.getUid(), item);
                uids.remove(item.getUid());
            }
        }
        HttpParamsBuilder paramsBuilder = new HttpParamsBuilder();
        // Joins the remaining ids with commas and no trailing separator, so [b,c] becomes "b,c".
        StringBuilder allUid = new StringBuilder();
        for (int i = 0; i < uids.size(); i++) {
            allUid.append(uids.get(i));
            if (i < uids.size() - 1) {
                allUid.append(",");
            }
        }
        paramsBuilder.putParams("uids", allUid.toString());
        //直接在当前线程堵塞式获取数据吧
        HttpRequestManager.getInst().<UserListModel>newGetObservable("api/user/infos", paramsBuilder.build(), TypeTokenWrapper.getNetModelType(UserListModel.class)).blockingSubscribe(new Consumer<BaseNetModel<UserListModel>>() {
            @Override
            public void accept(BaseNetModel<UserListModel> userListModelBaseNetModel) throws Exception {
                // An empty response, or one without accounts, adds nothing, and the result stays
                // the database users only.
                if (userListModelBaseNetModel == null || userListModelBaseNetModel.getData() == null || userListModelBaseNetModel.getData().getAccounts() == null) {
                    return;
                }
                CommonLogger.i(TAG, "getUsersByIdsSync get user from server success");
                List<SimpleUserModel> saveUsers = new ArrayList<>();
                //保存到缓存中
                for (Map.Entry<String, UserInfoModel> item : userListModelBaseNetModel.getData().getAccounts().entrySet()) {
                    // Each user is cached under the key from the response's accounts map, not
                    // under the uid read from the model.
                    SimpleUserModel simpleUser = new SimpleUserModel(item.getValue());
                    addUserToCache(item.getKey(), simpleUser);
                    saveUsers.add(simpleUser);
                }
                //保存到db
                IMDataBaseHelper.getInst().saveListToDbSync(saveUsers);
                //返回结果
                userInDB.addAll(saveUsers);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Failures are only logged. No exception reaches the caller, and the method still
                // returns the database users.
                CommonLogger.e(TAG, "getUsersByIdsSync get user from server failed, error=" + throwable);
            }
        });
        CommonLogger.i(TAG, "getUsersByIdsSync get get all user success");
        return userInDB;
    }

    /**
     * Asks the database for one user asynchronously. A hit is cached and delivered to the callback
     * registered for this uid. An empty result, or an object of another type, falls through to the
     * network.
     */
    private void getSingleUserFromDB(final String uid) {
        CommonLogger.i(TAG, "getSingleUserFromDB called uid=" + uid);
        IMDataBaseHelper.getInst().getSingleUserFromDB(uid, new RealmQueryCallBack() {
            @Override
            public void backObject(RealmObject realmObject) {
                CommonLogger.i(TAG, "getSingleUserFromDB backObject find user(" + uid + ") from db success");
                if (realmObject instanceof SimpleUserModel) {
                    SimpleUserModel userModel = (SimpleUserModel) realmObject;
                    addUserToCache(uid, userModel);
                    notifyGetUserSuccess(userModel);
                    return;
                }
                getUserFromNetwork(uid);
            }

            // A list result does nothing in this single-user lookup.
            @Override
            public void backList(List<? extends RealmObject> result) {

            }

            @Override
            public void backEmpty() {
                CommonLogger.e(TAG, "getSingleUserFromDB backEmpty find user(" + uid + ") from db failed");
                getUserFromNetwork(uid);
            }
        });
    }

    /**
     * Fetches one user from the server. Success goes through saveUserInfo(AccountModel), which
     * stores the user and notifies. Failure hands the server code and message to the callback
     * waiting on this uid.
     */
    private void getUserFromNetwork(final String uid) {
        CommonLogger.i(TAG, "getUserFromNetwork called uid=" + uid);
        HttpParamsBuilder paramsBuilder = new HttpParamsBuilder();
        paramsBuilder.putParams("uid", uid);
        HttpRequestManager.getInst().doGet("api/user/info", paramsBuilder.build(), new RequestCallBack<AccountModel>() {
            @Override
            public void onRequestStart(DisposableCallBack disposable) {

            }

            @Override
            public void onRequestEnd() {

            }

            @Override
            public void onSuccess(AccountModel requestModel, String successMsg) {
                CommonLogger.i(TAG, "getUserFromNetwork onSuccess get user(" + uid + ") from server success");
                saveUserInfo(requestModel);
            }

            @Override
            public void onFailed(int netCode, String errorMsg) {
                CommonLogger.e(TAG, "getUserFromNetwork onFailed get user(" + uid + ") failed errCode=" + netCode + ", errMsg=" + errorMsg);
                notifyGetUserFailed(uid, netCode, errorMsg);
            }

        }, TypeTokenWrapper.getNetModelType(AccountModel.class));
    }

    private void saveUserInfo(AccountModel userInfoModel) {
        CommonLogger.i(TAG, "saveUserInfo called");
        // A null response or a null account returns at once, with nothing stored or notified.
        if (userInfoModel == null || userInfoModel.getAccount() == null) {
            return;
        }
        SimpleUserModel userModel = new SimpleUserModel(userInfoModel.getAccount());
        // Storing comes before notifying, so a callback that calls getUserFromCache for this uid
        // already finds the user.
        saveUserInfo(userModel);
        notifyGetUserSuccess(userModel);
    }

    //保存用户信息
    public void saveUserInfo(SimpleUserModel user) {
        // The database write passes a null callback, so its outcome is not observed here. The
        // memory entry is keyed by the user's own uid, and no pending callback is notified by this
        // method.
        IMDataBaseHelper.getInst().saveToDb(user, null);
        mUserInfoMap.put(user.getUid(), user);
    }

    //notify 所有监听此uid的对象
    private void notifyGetUserSuccess(SimpleUserModel user) {
        // Delivers the user to the callback registered under user.getUid(). Since each uid has at
        // most one entry, at most one callback runs. A cleared weak reference is simply dropped
        // and the loop stops.
        CommonLogger.i(TAG, "notifyGetUserSuccess listeners size=" + mRequestInfoMap.size() + ", user=" + user.getUid());
        Iterator<Map.Entry<String, WeakReference<IUserInfoCallback>>> iterator = mRequestInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, WeakReference<IUserInfoCallback>> requestInfo = iterator.next();
            if (!TextUtils.equals(requestInfo.getKey(), user.getUid())) {
                continue;
            }
            WeakReference<IUserInfoCallback> callRef = requestInfo.getValue();
            if (callRef == null || callRef.get() == null) {
                iterator.remove();
                CommonLogger.i(TAG, "notifyGetUserSuccess callback is invalid, item=" + requestInfo + ", callRef=" + callRef + ", callRef.get()=" + (callRef == null ? null : callRef.get()));
                break;
            }
            CommonLogger.i(TAG, "notifyGetUserSuccess notify success callback=" + callRef.get());
            callRef.get().onGetUserSucceed(user);
            // Removing through the iterator keeps iteration valid and makes each registration
            // one-shot, so a later request has to register again.
            iterator.remove();
        }
    }

    //notify 所有监听此uid的对象
    private void notifyGetUserFailed(String uid, int code, String errorMsg) {
        // Mirrors notifyGetUserSuccess for failures. The callback registered for uid receives the
        // code and message, and its entry is removed. A cleared reference is dropped without any
        // call.
        CommonLogger.e(TAG, "notifyGetUserFailed uid=" + uid + ", code=" + code + ", errMsg=" + errorMsg + ", listeners size=" + mRequestInfoMap.size());
        Iterator<Map.Entry<String, WeakReference<IUserInfoCallback>>> iterator = mRequestInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, WeakReference<IUserInfoCallback>> requestInfo = iterator.next();
            if (!TextUtils.equals(requestInfo.getKey(), uid)) {
                continue;
            }
            WeakReference<IUserInfoCallback> callRef = requestInfo.getValue();
            if (callRef == null || callRef.get() == null) {
                iterator.remove();
                CommonLogger.i(TAG, "notifyGetUserFailed callback is invalid ");
                break;
            }
            CommonLogger.i(TAG, "notifyGetUserFailed notify failed callback=" + callRef.get());
            callRef.get().onGetUserFailed(code, errorMsg);
            iterator.remove();
        }
    }
}
