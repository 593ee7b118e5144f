/*
 * Builds the inbound message pipeline: one MessageParser, a MessageDispatcher with every handler
 * registered in a fixed order, and a SimpleMessageHandler that receives messages first and is
 * given the dispatcher. Incoming JSON strings are parsed into a BaseMsgModel and then go to that
 * first handler, the same way already-parsed models do. The caller must supply the send handler
 * and the two send listeners to the constructor, because registration happens during construction
 * and nothing replaces them later.
 */
package com.lorvelix.bigbang.im.message;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.IRequestListener;
import com.lorvelix.bigbang.im.callback.ISendHandler;
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel;
import com.lorvelix.bigbang.im.message.handler.AuditNoticeHandler;
import com.lorvelix.bigbang.im.message.handler.DeleteMsgHandler;
import com.lorvelix.bigbang.im.message.handler.ExitGroupHandler;
import com.lorvelix.bigbang.im.message.handler.GroupInfoHandler;
import com.lorvelix.bigbang.im.message.handler.GroupNewMsgHandler;
import com.lorvelix.bigbang.im.message.handler.JoinGroupHandler;
import com.lorvelix.bigbang.im.message.handler.KickOffHandler;
import com.lorvelix.bigbang.im.message.handler.KickOffVoiceHandler;
import com.lorvelix.bigbang.im.message.handler.LoginFailedHandler;
import com.lorvelix.bigbang.im.message.handler.LoginSuccessHandler;
import com.lorvelix.bigbang.im.message.handler.NoticeGameHandler;
import com.lorvelix.bigbang.im.message.handler.SetLiveModeHandler;
import com.lorvelix.bigbang.im.message.handler.SetPhotoIdHandler;
import com.lorvelix.bigbang.im.message.handler.SetPhotoListHandler;
import com.lorvelix.bigbang.im.message.handler.SetSubjectHandler;
import com.lorvelix.bigbang.im.message.handler.SimpleMessageHandler;
import com.lorvelix.bigbang.im.message.handler.SimpleNoticeHandler;
import com.lorvelix.bigbang.im.message.handler.SingleAuditHandler;
import com.lorvelix.bigbang.im.message.handler.SingleNewMsgHandler;
import com.lorvelix.bigbang.im.message.handler.SpeakerInfoHandler;
import com.lorvelix.bigbang.im.message.handler.SystemNoticeHandler;
import com.lorvelix.bigbang.im.message.handler.VChannelInfoHandler;
import com.lorvelix.bigbang.im.message.handler.VideoGetHandler;
import com.lorvelix.bigbang.im.message.handler.VideoSetHandler;
import com.lorvelix.bigbang.im.message.handler.VoiceInviteHandler;
import com.lorvelix.bigbang.im.message.notification.NewNotifyHandler;
import com.lorvelix.bigbang.im.message.notification.SysActionNotifyHandler;
import com.lorvelix.bigbang.im.message.notification.SysMessageNoticeHandler;
import com.lorvelix.bigbang.im.model.BaseMsgModel;
import com.lorvelix.network.HttpRequestManager;

public class NewMessageHandler {

    /**
     * Holds the handler list; in this class handlers are registered only during construction.
     */
    private MessageDispatcher mDispatcher;
    private SimpleMessageHandler mFirstHandler;
    private IMessageParser mMessageParser;

    //注入依赖
    private ISendHandler mSendHandler;
    /**
     * Listeners injected by the caller: the first goes to SingleNewMsgHandler and the second to
     * GroupNewMsgHandler.
     */
    private IRequestListener<SimpleMsgModel> mSingleSendMsgListener;
    private IRequestListener<SimpleMsgModel> mGroupSendMsgListener;

    public NewMessageHandler(ISendHandler sendHandler, IRequestListener<SimpleMsgModel> singleSendListener,
                             IRequestListener<SimpleMsgModel> groupSendListener) {
        // Fields are assigned before init because initDispatcher registers mSendHandler and hands
        // both listeners to their handlers; assigning them after init would register nulls.
        mSendHandler = sendHandler;
        mSingleSendMsgListener = singleSendListener;
        mGroupSendMsgListener = groupSendListener;
        init();
    }

    private void init() {
        // The parser is created first because every handler below is built with it. It wraps the
        // Gson returned by HttpRequestManager's shared instance.
        mMessageParser = new MessageParser(HttpRequestManager.getInst().getJsonParser());
        initDispatcher();
        // Created last because it needs the dispatcher already filled with handlers.
        mFirstHandler = new SimpleMessageHandler(mDispatcher);
    }

    private void initDispatcher() {
        mDispatcher = new MessageDispatcher();
        //注册Handler
        //mediator
        mDispatcher.registerHandler(mSendHandler);
        //chats
        mDispatcher.registerHandler(new SingleNewMsgHandler(mMessageParser, mSingleSendMsgListener));
        mDispatcher.registerHandler(new GroupNewMsgHandler(mMessageParser, mGroupSendMsgListener));
        //群组消息
        mDispatcher.registerHandler(new GroupInfoHandler(mMessageParser));
        //登录
        mDispatcher.registerHandler(new LoginSuccessHandler(mMessageParser));
        mDispatcher.registerHandler(new LoginFailedHandler(mMessageParser));
        //notify
        mDispatcher.registerHandler(new NewNotifyHandler(mMessageParser));
        //vchannel
        mDispatcher.registerHandler(new VChannelInfoHandler(mMessageParser));
        //chatgroup
        mDispatcher.registerHandler(new JoinGroupHandler(mMessageParser));
        mDispatcher.registerHandler(new ExitGroupHandler(mMessageParser));
        //chatgroup voice action
        mDispatcher.registerHandler(new VoiceInviteHandler(mMessageParser));
        mDispatcher.registerHandler(new KickOffHandler(mMessageParser));
        mDispatcher.registerHandler(new KickOffVoiceHandler(mMessageParser));
        mDispatcher.registerHandler(new SetLiveModeHandler(mMessageParser));

        mDispatcher.registerHandler(new SetPhotoListHandler(mMessageParser));
        mDispatcher.registerHandler(new SetPhotoIdHandler(mMessageParser));

        mDispatcher.registerHandler(new NoticeGameHandler(mMessageParser));
        mDispatcher.registerHandler(new SetSubjectHandler(mMessageParser));

        //video
        mDispatcher.registerHandler(new VideoGetHandler(mMessageParser));
        mDispatcher.registerHandler(new VideoSetHandler(mMessageParser));

        //audit
        mDispatcher.registerHandler(new AuditNoticeHandler(mMessageParser));
        //simple
        mDispatcher.registerHandler(new SimpleNoticeHandler(mMessageParser));
        mDispatcher.registerHandler(new DeleteMsgHandler(mMessageParser));
        mDispatcher.registerHandler(new SingleAuditHandler(mMessageParser));
        mDispatcher.registerHandler(new SystemNoticeHandler(mMessageParser));
        mDispatcher.registerHandler(new SpeakerInfoHandler(mMessageParser));
        //sys msg show notice
        mDispatcher.registerHandler(new SysMessageNoticeHandler(mMessageParser));

        // Registered last, so it only receives messages whose key no earlier handler matched.
        mDispatcher.registerHandler(new SysActionNotifyHandler(mMessageParser));
    }

    public boolean handleMessage(BaseMsgModel msg) {
        // A null model, including one that parsing produced from null or empty text, returns false
        // without reaching any handler.
        if(null == msg) return false;
        return mFirstHandler.handleMessage(msg);
    }

    public boolean handleMessage(String msg) {
        // Malformed JSON makes Gson throw here, and the exception propagates to the caller instead
        // of returning false.
        BaseMsgModel msgModel = mMessageParser.parseRawMessage(msg);
        return handleMessage(msgModel);
    }

}
