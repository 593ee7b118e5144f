/*
 * Fetches chat history from the IM HTTP API and converts each server body into a SimpleMsgModel.
 * Single-chat history has two paths. The blocking path saves the page to the local database
 * synchronously and then appends it to a list the caller passes in. The async path saves the page
 * and then reports it through IRequestMsgCallBack. Group history is fetched asynchronously,
 * reversed into the opposite order and returned without being saved locally. On the async paths a
 * null or empty list from the server is reported as a success with null, which callers read as "no
 * more data".
 */
package com.lorvelix.bigbang.im.processor;

import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack;
import com.lorvelix.bigbang.im.callback.IRequestMsgCallBack;
import com.lorvelix.bigbang.im.database.IMDataBaseHelper;
import com.lorvelix.bigbang.im.database.model.SimpleMsgExtra;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.model.MessageListModel;
import com.lorvelix.bigbang.im.model.body.GroupMsgBodyModel;
import com.lorvelix.bigbang.im.model.body.SingleMsgBodyModel;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.network.HttpRequestManager;
import com.lorvelix.network.core.HttpParamsBuilder;
import com.lorvelix.network.core.NewResponseObserver;
import com.lorvelix.network.core.TypeTokenWrapper;
import com.lorvelix.network.interfaces.DisposableCallBack;
import com.lorvelix.network.interfaces.RequestCallBack;
import com.lorvelix.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class HttpIMMsgProvider {

    private static final String TAG = "IMLogic#" + HttpIMMsgProvider.class.getSimpleName();

    /**
     * 同步从服务器拉取单聊消息
     *
     * @param result      要返回的列表引用
     * @param toUid       聊天对象id
     * @param lastMsgId   最老的一条消息id（用于定位从哪开始拉消息）
     * @param pageSize    一页大小
     */
    public void loadSingleMsgFromServerSync(final List<SimpleMsgModel> result, String toUid, String lastMsgId, int pageSize) {
        // The page is located by last_message_id, the oldest id the caller already holds, with
        // limit as the page size; the async single-chat method sends the same three parameters to
        // the same URL.
        HttpParamsBuilder builder = new HttpParamsBuilder();
        builder.putParams("talk_uid", toUid);
        builder.putParams("last_message_id", lastMsgId);
        builder.putParams("limit", pageSize);
        // blockingSubscribe keeps the calling thread waiting until the request finishes, so by the
        // time this method returns, result already holds the converted messages or is unchanged.
        HttpRequestManager.getInst()
                .newGetObservable("https://im-api.example/api/message/list",
                        builder.build(), TypeTokenWrapper.getNetModelType(
                                TypeTokenWrapper.getType(MessageListModel.class, SingleMsgBodyModel.class)))
                .blockingSubscribe(new NewResponseObserver(new RequestCallBack<MessageListModel<SingleMsgBodyModel>>() {
            @Override
            public void onSuccess(MessageListModel<SingleMsgBodyModel> model, String msg) {
                CommonLogger.i(TAG, "loadSingleMsgFromServerSync onSuccess, thread=" + Thread.currentThread().getId());
                // A missing model or list leaves result exactly as the caller passed it in, the
                // same outcome as an empty page.
                if (model == null || model.getList() == null) {
                    return;
                }
                handleServerMsgResp(result, model.getList());
            }

            @Override
            public void onRequestStart(DisposableCallBack disposableCallBack) {

            }

            @Override
            public void onRequestEnd() {

            }

            @Override
            public void onFailed(int i, String s) {
                // Failure is only logged; no error reaches the caller, who sees result unchanged.
                CommonLogger.i(TAG, "loadSingleMsgFromServerSync onFailed code=" + i + ", errMsg=" + s + ", thread=" +
                    Thread.currentThread().getId());
            }
        }));
    }

    /**
     * 处理从服务器拿到的消息列表
     *
     * @param result   返回的结果列表
     * @param bodyList 原始返回消息列表
     */
    private void handleServerMsgResp(final List<SimpleMsgModel> result, List<SingleMsgBodyModel> bodyList) {
        // Messages are written to the database with the synchronous save before they are appended,
        // so the caller's list is filled only after the save call has returned.
        CommonLogger.i(TAG, "handleServerMsgResp called");
        if (CollectionUtils.isEmpty(bodyList)) return;

        // Server order is kept here, unlike the group path, which reverses it.
        List<SimpleMsgModel> msgList = new ArrayList<>();
        for (SingleMsgBodyModel m : bodyList) {
            SimpleMsgModel model = new SimpleMsgModel();
            model.setStatus(0);
            model.setContent(m.getMessage());
            model.setId(m.getMessageId());
            model.setTime(m.getCtime());
            model.setTimeStamp(m.getCtimeTs());
            // The raw extra field is wrapped in SimpleMsgExtra rather than stored as-is.
            model.setExtra(new SimpleMsgExtra(m.getExtra()));
            model.setSenderId(m.getUid());
            model.setToId(m.getToUid());
            // Single-chat records are tagged with session type 1; group records built in
            // handleGroupServerMsgResp use 2.
            model.setSessionType(1);
            model.setType(m.getMessageType());
            msgList.add(model);
        }
        // 将结果存入本地
        IMDataBaseHelper.getInst().saveListToDbSync(msgList);
        // 返回结果
        result.addAll(msgList);
    }

    /**
     * Async counterpart of loadSingleMsgFromServerSync: it uses the same URL and parameters, but
     * the outcome arrives later through callBack instead of a caller-owned list.
     */
    public void loadSingleMsgFromServer(String toId, String lastMsgId, int pageSize, final IRequestMsgCallBack callBack) {
        CommonLogger.i(TAG, "loadMsgFromServer call, toId=" + toId + ", lastMsgId=" + lastMsgId + ", pageSize=" + pageSize);
        HttpParamsBuilder builder = new HttpParamsBuilder();
        builder.putParams("talk_uid", toId);
        builder.putParams("last_message_id", lastMsgId);
        builder.putParams("limit", pageSize);
        HttpRequestManager.getInst().doGet("https://im-api.example/api/message/list",
                builder.build(), new RequestCallBack<MessageListModel<SingleMsgBodyModel>>() {
                    @Override
                    public void onSuccess(MessageListModel<SingleMsgBodyModel> model, String msg) {
                        CommonLogger.i(TAG, "loadMsgFromServer onSuccess load msg from server success");
                        // A null model is reported as failure -1 with "unknown error". A model
                        // whose list is null instead reaches handleServerMsgResp, where it becomes
                        // a success with null.
                        if (model == null) {
                            callBack.onRequestFailed(-1, "unknown error");
                            return;
                        }
                        handleServerMsgResp(model.getList(), callBack);
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        CommonLogger.e(TAG, "loadMsgFromServer onFailed load msg from server failed");
                        // The network layer's code and message are forwarded unchanged.
                        callBack.onRequestFailed(i, s);
                    }

                    @Override
                    public void onRequestEnd() {

                    }

                    @Override
                    public void onRequestStart(DisposableCallBack disposableCallBack) {

                    }
                }, TypeTokenWrapper.getNetModelType(
                        TypeTokenWrapper.getType(MessageListModel.class, SingleMsgBodyModel.class)));
    }

    /**
     * 处理从服务器拿到的消息列表
     *
     * @param bodies   获取到的未整合为对话的消息列表
     * @param callBack 请求结果回调
     */
    private void handleServerMsgResp(List<SingleMsgBodyModel> bodies, final IRequestMsgCallBack callBack) {
        CommonLogger.i(TAG, "handleServerMsgResp called");
        // Both null and empty count as end of history; callers must handle a null list in
        // onRequestSuccess.
        if (CollectionUtils.isEmpty(bodies)) {
            // 返回空表示没有更多数据
            callBack.onRequestSuccess(null);
            return;
        }

        final List<SimpleMsgModel> msgList = new ArrayList<>();
        for (SingleMsgBodyModel m : bodies) {
            SimpleMsgModel model = new SimpleMsgModel();
            model.setStatus(0);
            model.setContent(m.getMessage());
            model.setId(m.getMessageId());
            model.setTime(m.getCtime());
            model.setTimeStamp(m.getCtimeTs());
            model.setExtra(new SimpleMsgExtra(m.getExtra()));
            model.setSenderId(m.getUid());
            model.setToId(m.getToUid());
            model.setSessionType(1);
            model.setType(m.getMessageType());
            msgList.add(model);
        }
        // 将结果存入本地
        IMDataBaseHelper.getInst().saveListToDb(msgList, new RealmResultCallBack() {
            @Override
            public void onSuccess() {
                // The callback fires only after the database save completes, so a caller that
                // re-reads the database here sees the new page.
                CommonLogger.i("handleServerMsgResp#onSuccess save server msg success");
                callBack.onRequestSuccess(msgList);
            }

            @Override
            public void onError() {
                // A failed save still reports success with the converted list. The caller gets the
                // messages either way, and only the local copy is missing.
                CommonLogger.i("handleServerMsgResp#onError save server msg failed");
                callBack.onRequestSuccess(msgList);
            }
        });
    }

    /**
     * Unlike the single-chat methods, this sends only group_id, with no cursor or page size, to a
     * separate group endpoint.
     */
    public void loadGroupMsgFromServerAsync(String groupId, final IRequestMsgCallBack callBack) {
        CommonLogger.i(TAG, "loadGroupMsgFromServerAsync call, groupId=" + groupId);
        HttpParamsBuilder builder = new HttpParamsBuilder();
        builder.putParams("group_id", groupId);
        HttpRequestManager.getInst().doGet("https://im-api.example/api/group/messages2",
                builder.build(), new RequestCallBack<MessageListModel<GroupMsgBodyModel>>() {
                    @Override
                    public void onSuccess(MessageListModel<GroupMsgBodyModel> model, String msg) {
                        CommonLogger.i(TAG, "loadGroupMsgFromServerAsync onSuccess load msg from server success");
                        // Same null handling as the single-chat path: a null model is a -1
                        // failure, and a null list inside a model becomes a success with null.
                        if (model == null) {
                            callBack.onRequestFailed(-1, "unknown error");
                            return;
                        }
                        handleGroupServerMsgResp(model.getList(), callBack);
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        CommonLogger.e(TAG, "loadGroupMsgFromServerAsync onFailed load msg from server failed");
                        callBack.onRequestFailed(i, s);
                    }

                    @Override
                    public void onRequestEnd() {

                    }

                    @Override
                    public void onRequestStart(DisposableCallBack disposableCallBack) {

                    }
                }, TypeTokenWrapper.getNetModelType(
                        TypeTokenWrapper.getType(MessageListModel.class, GroupMsgBodyModel.class)));
    }

    /**
     * 处理从服务器拿到的群消息列表
     *
     * @param bodies   原始返回消息列表
     * @param callBack 结果回调
     */
    private void handleGroupServerMsgResp(List<GroupMsgBodyModel> bodies, final IRequestMsgCallBack callBack) {
        CommonLogger.i(TAG, "handleGroupServerMsgResp called");
        if (CollectionUtils.isEmpty(bodies)) {
            // 返回空表示没有更多数据
            callBack.onRequestSuccess(null);
            return;
        }

        // 由后向前遍历，反转列表顺序
        List<SimpleMsgModel> msgList = new ArrayList<>();
        // Walking from the last index down reverses the order: a server list [A, B, C] becomes [C,
        // B, A] in msgList.
        for (int i = bodies.size() - 1; i >= 0; i--) {
            GroupMsgBodyModel m = bodies.get(i);
            SimpleMsgModel model = new SimpleMsgModel();
            model.setStatus(0);
            model.setContent(m.getMessage());
            model.setId(m.getMessageId());
            model.setTime(m.getCtime());
            model.setTimeStamp(m.getCtimeTs());
            model.setExtra(new SimpleMsgExtra(m.getExtra()));
            model.setSenderId(m.getUid());
            // For group messages the target id is the group id rather than a user id, and the
            // session type is 2.
            model.setToId(m.getGroupId());
            model.setSessionType(2);
            model.setType(m.getMessageType());
            msgList.add(model);
        }
        // 返回结果
        callBack.onRequestSuccess(msgList);
    }
}
