/*
 * Lazily creates and caches one instance of each message sender and request handler. All of them
 * share the presenter and parser given to the constructor. Each getter checks its own field,
 * builds the object on the first call and returns that same object afterwards, so callers can ask
 * repeatedly without creating duplicates. Senders are handed out as IMessageSender, and handlers
 * as IRequestListener or ISendHandler. No call order is needed: any getter may be called first,
 * and nothing is built until it is asked for.
 */
package com.lorvelix.bigbang.im.message.sender;

import com.lorvelix.bigbang.im.callback.IMessageParser;
import com.lorvelix.bigbang.im.callback.IMessageSender;
import com.lorvelix.bigbang.im.callback.IRequestListener;
import com.lorvelix.bigbang.im.callback.ISendHandler;
import com.lorvelix.bigbang.im.message.handler.SendGroupMsgHandler;
import com.lorvelix.bigbang.im.message.handler.SendSingleMsgHandler;
import com.lorvelix.bigbang.im.message.handler.SimpleRespHandler;
import com.lorvelix.bigbang.im.message.handler.SimpleSendHandler;
import com.lorvelix.bigbang.im.message.sender.group.DeleteMsgSender;
import com.lorvelix.bigbang.im.message.sender.group.ExitGroupSender;
import com.lorvelix.bigbang.im.message.sender.group.ExitVChannelSender;
import com.lorvelix.bigbang.im.message.sender.group.GroupAudioMsgSender;
import com.lorvelix.bigbang.im.message.sender.group.GroupImageMsgSender;
import com.lorvelix.bigbang.im.message.sender.group.GroupInfoSender;
import com.lorvelix.bigbang.im.message.sender.group.GroupTextMsgSender;
import com.lorvelix.bigbang.im.message.sender.group.GroupVideoMsgSender;
import com.lorvelix.bigbang.im.message.sender.group.InviteVoiceSender;
import com.lorvelix.bigbang.im.message.sender.group.JoinGroupSender;
import com.lorvelix.bigbang.im.message.sender.group.JoinVChannelSender;
import com.lorvelix.bigbang.im.message.sender.group.KickOffSender;
import com.lorvelix.bigbang.im.message.sender.group.KickOffVoiceSender;
import com.lorvelix.bigbang.im.message.sender.group.RefuseInviteSender;
import com.lorvelix.bigbang.im.message.sender.group.SetLiveModeSender;
import com.lorvelix.bigbang.im.message.sender.group.SetPhotoIdSender;
import com.lorvelix.bigbang.im.message.sender.group.SetPhotoListSender;
import com.lorvelix.bigbang.im.message.sender.group.SetSubjectSender;
import com.lorvelix.bigbang.im.message.sender.group.VideoGetSender;
import com.lorvelix.bigbang.im.message.sender.group.VideoSetSender;
import com.lorvelix.im.sdk.callback.IMPresenter;

/**
 * SenderProvider
 */
public class MsgSenderProvider {
    /**
     * Presenter handed to every sender this provider builds. None of the handlers receives it.
     */
    private IMPresenter mPresenter;
    /**
     * Parser passed to every sender and to the three request handlers. SimpleSendHandler is the
     * only object built here without it.
     */
    private IMessageParser mMessageParser;
    /*****message*****/
    private TextMessageSender mTextSender;
    /**
     * Sender fields hold concrete classes, but every getter returns them as IMessageSender, so
     * callers only see the interface.
     */
    private ChatSourceMsgSender mChatSourceSender;
    private MsgReadSender mReadSender;
    private ImageMessageSender mImageSender;
    private AudioMessageSender mAudioSender;
    private VideoMessageSender mVideoSender;

    /**
     * Group content senders get their own fields, separate from the one-to-one senders above.
     */
    private GroupTextMsgSender mGroupTextSender;
    private GroupImageMsgSender mGroupImageSender;
    private GroupAudioMsgSender mGroupAudioSender;
    private GroupVideoMsgSender mGroupVideoSender;
    /****控制消息*****/
    private JoinTalkSender mJoinTalkSender;
    private ExitTalkSender mExitTalkSender;
    private JoinGroupSender mJoinGroupSender;
    private ExitGroupSender mExitGroupSender;
    private JoinVChannelSender mJoinVChannelSender;
    private ExitVChannelSender mExitVChannelSender;
    private KickOffVoiceSender mKickVoiceSender;
    private InviteVoiceSender mInviteSender;
    private RefuseInviteSender mRefuseSender;
    private KickOffSender mKickOffSender;
    private SetLiveModeSender mLiveModeSender;
    private SetPhotoListSender mPhotoListSender;
    private SetPhotoIdSender mPhotoIdSender;
    private SetSubjectSender mSubjectSender;
    private GroupInfoSender mGroupInfoSender;

    /**
     * These three fields sit apart from the other control senders, and their getters come near the
     * end of the class. Only the getters assign them.
     */
    private VideoGetSender mVideoGetSender;
    private VideoSetSender mVideoSetSender;
    private DeleteMsgSender mDeleteMsgSender;
    /*****handler*****/
    private IRequestListener mSendSingleMsgHandler;
    /**
     * Handler fields are typed by interface rather than by concrete class, unlike the sender
     * fields.
     */
    private IRequestListener mSendGroupMsgHandler;
    private IRequestListener mSimpleRespHandler;
    private ISendHandler mSendHandler;

    /**
     * Only stores the two shared references. No sender or handler is built here, so a provider
     * that is never asked for a sender creates none.
     */
    public MsgSenderProvider(IMPresenter presenter, IMessageParser parser) {
        mPresenter = presenter;
        mMessageParser = parser;
    }

    /**
     * Builds the text sender on the first call and returns the same cached instance on every later
     * call. Every getter below follows this same null-check pattern.
     */
    public IMessageSender getTextMsgSender() {
        // A null field means "not built yet". Nothing in this class sets a field back to null, so
        // once an object is built it lives as long as the provider.
        if (mTextSender == null) {
            // Every sender receives the same presenter and parser as its siblings, so replacing
            // either one would require a new provider.
            mTextSender = new TextMessageSender(mPresenter, mMessageParser);
        }
        return mTextSender;
    }

    public IMessageSender getChatSourceSender() {
        if (mChatSourceSender == null) {
            mChatSourceSender = new ChatSourceMsgSender(mPresenter, mMessageParser);
        }
        return mChatSourceSender;
    }

    /**
     * Same lazy pattern as the text sender. Calling this getter twice yields the identical
     * MsgReadSender object.
     */
    public IMessageSender getReadSender() {
        if (mReadSender == null) {
            mReadSender = new MsgReadSender(mPresenter, mMessageParser);
        }
        return mReadSender;
    }

    public IMessageSender getImageMsgSender() {
        if (mImageSender == null) {
            mImageSender = new ImageMessageSender(mPresenter, mMessageParser);
        }
        return mImageSender;
    }

    public IMessageSender getAudioMsgSender() {
        if (mAudioSender == null) {
            mAudioSender = new AudioMessageSender(mPresenter, mMessageParser);
        }
        return mAudioSender;
    }

    public IMessageSender getVideoMsgSender() {
        if (mVideoSender == null) {
            mVideoSender = new VideoMessageSender(mPresenter, mMessageParser);
        }
        return mVideoSender;
    }
    /****group message*****/

    public IMessageSender getGroupTextMsgSender() {
        // A group text sender and a one-to-one text sender are different classes in different
        // fields, so they are never the same object.
        if (mGroupTextSender == null) {
            mGroupTextSender = new GroupTextMsgSender(mPresenter, mMessageParser);
        }
        return mGroupTextSender;
    }

    public IMessageSender getGroupImageMsgSender() {
        if (mGroupImageSender == null) {
            mGroupImageSender = new GroupImageMsgSender(mPresenter, mMessageParser);
        }
        return mGroupImageSender;
    }

    public IMessageSender getGroupAudioMsgSender() {
        if (mGroupAudioSender == null) {
            mGroupAudioSender = new GroupAudioMsgSender(mPresenter, mMessageParser);
        }
        return mGroupAudioSender;
    }

    public IMessageSender getGroupVideoMsgSender() {
        if (mGroupVideoSender == null) {
            mGroupVideoSender = new GroupVideoMsgSender(mPresenter, mMessageParser);
        }
        return mGroupVideoSender;
    }
    /**
     * 控制消息
     **/
    public IMessageSender getJoinTalkSender() {
        // The talk join and exit senders are classes from this package. The group and
        // voice-channel control senders that follow come from the group subpackage.
        if (mJoinTalkSender == null) {
            mJoinTalkSender = new JoinTalkSender(mPresenter, mMessageParser);
        }
        return mJoinTalkSender;
    }

    public IMessageSender getExitTalkSender() {
        if (mExitTalkSender == null) {
            mExitTalkSender = new ExitTalkSender(mPresenter, mMessageParser);
        }
        return mExitTalkSender;
    }

    /**
     * Joining and leaving a group each use their own cached sender. Neither getter creates the
     * other's object.
     */
    public IMessageSender getJoinGroupSender() {
        if (mJoinGroupSender == null) {
            mJoinGroupSender = new JoinGroupSender(mPresenter, mMessageParser);
        }
        return mJoinGroupSender;
    }

    public IMessageSender getExitGroupSender() {
        if (mExitGroupSender == null) {
            mExitGroupSender = new ExitGroupSender(mPresenter, mMessageParser);
        }
        return mExitGroupSender;
    }

    /**
     * The voice-channel join and exit senders follow the same pattern, keyed by their own fields.
     */
    public IMessageSender getJoinVChannelSender() {
        if (mJoinVChannelSender == null) {
            mJoinVChannelSender = new JoinVChannelSender(mPresenter, mMessageParser);
        }
        return mJoinVChannelSender;
    }

    public IMessageSender getExitVChannelSender() {
        if (mExitVChannelSender == null) {
            mExitVChannelSender = new ExitVChannelSender(mPresenter, mMessageParser);
        }
        return mExitVChannelSender;
    }

    /**
     * 群聊控制消息
     **/
    public IMessageSender getKickVoiceSender() {
        // The group control getters from here to getGroupInfoSender each cache one sender
        // independently. Asking for one never builds another.
        if (mKickVoiceSender == null) {
            mKickVoiceSender = new KickOffVoiceSender(mPresenter, mMessageParser);
        }
        return mKickVoiceSender;
    }

    public IMessageSender getInviteSender() {
        if (mInviteSender == null) {
            mInviteSender = new InviteVoiceSender(mPresenter, mMessageParser);
        }
        return mInviteSender;
    }

    public IMessageSender getRefuseSender() {
        if (mRefuseSender == null) {
            mRefuseSender = new RefuseInviteSender(mPresenter, mMessageParser);
        }
        return mRefuseSender;
    }

    public IMessageSender getKickOffSender() {
        if (mKickOffSender == null) {
            mKickOffSender = new KickOffSender(mPresenter, mMessageParser);
        }
        return mKickOffSender;
    }

    public IMessageSender getLiveModeSender() {
        if (mLiveModeSender == null) {
            mLiveModeSender = new SetLiveModeSender(mPresenter, mMessageParser);
        }
        return mLiveModeSender;
    }

    public IMessageSender getPhotoListSender() {
        if (mPhotoListSender == null) {
            mPhotoListSender = new SetPhotoListSender(mPresenter, mMessageParser);
        }
        return mPhotoListSender;
    }

    public IMessageSender getPhotoIdSender() {
        if (mPhotoIdSender == null) {
            mPhotoIdSender = new SetPhotoIdSender(mPresenter, mMessageParser);
        }
        return mPhotoIdSender;
    }

    public IMessageSender getSubjectSender() {
        if (mSubjectSender == null) {
            mSubjectSender = new SetSubjectSender(mPresenter, mMessageParser);
        }
        return mSubjectSender;
    }

    public IMessageSender getGroupInfoSender() {
        if (mGroupInfoSender == null) {
            mGroupInfoSender = new GroupInfoSender(mPresenter, mMessageParser);
        }
        return mGroupInfoSender;
    }

    /**
     * Request handler for one-to-one sends. It is built with the parser only, because the handler
     * constructors take no presenter, and it is cached like the senders.
     */
    public IRequestListener getSendSingleMsgHandler() {
        if (mSendSingleMsgHandler == null) {
            mSendSingleMsgHandler = new SendSingleMsgHandler(mMessageParser);
        }
        return mSendSingleMsgHandler;
    }

    /**
     * Counterpart of the single-message handler for group sends, also built from the parser alone.
     */
    public IRequestListener getSendGroupMsgHandler() {
        if (mSendGroupMsgHandler == null) {
            mSendGroupMsgHandler = new SendGroupMsgHandler(mMessageParser);
        }
        return mSendGroupMsgHandler;
    }

    /**
     * Getter for a field declared among the control senders. Its position in the file has no
     * effect on when the object is created.
     */
    public IMessageSender getVideoGetSender() {
        if (mVideoGetSender == null) {
            mVideoGetSender = new VideoGetSender(mPresenter, mMessageParser);
        }
        return mVideoGetSender;
    }

    public IMessageSender getVideoSetSender() {
        if (mVideoSetSender == null) {
            mVideoSetSender = new VideoSetSender(mPresenter, mMessageParser);
        }
        return mVideoSetSender;
    }

    /**
     * Same lazy creation for the delete-message sender. The first caller pays the construction
     * cost, and later callers get the cached object.
     */
    public IMessageSender getDeleteMsgSender() {
        if (mDeleteMsgSender == null) {
            mDeleteMsgSender = new DeleteMsgSender(mPresenter, mMessageParser);
        }
        return mDeleteMsgSender;
    }

    /**
     * Third request handler, again built from the parser only and shared by every caller of this
     * getter.
     */
    public IRequestListener getSimpleRespHandler() {
        if (mSimpleRespHandler == null) {
            mSimpleRespHandler = new SimpleRespHandler(mMessageParser);
        }
        return mSimpleRespHandler;
    }

    /**
     * Returned as ISendHandler, unlike the other handlers, which are IRequestListener.
     */
    public ISendHandler getSendHandler() {
        if (mSendHandler == null) {
            // The only object here built with no arguments: SimpleSendHandler gets neither the
            // presenter nor the parser.
            mSendHandler = new SimpleSendHandler();
        }
        return mSendHandler;
    }

}
