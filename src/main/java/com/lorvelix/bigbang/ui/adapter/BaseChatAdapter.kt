/*
 * A RecyclerView adapter base for chat screens that shows a mutable list of SimpleMsgModel plus
 * one extra trailing row whenever the list is non-empty. Creating views is left to
 * MsgItemViewFactory, keyed by session type and view type, and binding is left to
 * SimpleMsgItemController. Each holder wires click listeners when it is created, and those
 * listeners read view tags at click time, so they follow whatever message was bound last. Clicking
 * media opens BrowseManager over every image and video message, and save, delete and report
 * actions from the browser come back through id lookups into the subclass's IMsgActionHandler.
 */
package com.lorvelix.bigbang.ui.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.IMUtils
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.controller.msgitemcontroller.SimpleMsgItemController
import com.lorvelix.bigbang.ui.listener.IBrowseInfo
import com.lorvelix.bigbang.ui.listener.IDestroyListener
import com.lorvelix.bigbang.ui.listener.IMsgActionHandler
import com.lorvelix.bigbang.ui.listener.IMsgProvider
import com.lorvelix.bigbang.ui.listener.IUserInfoProvider
import com.lorvelix.bigbang.ui.manager.BrowseManager
import com.lorvelix.bigbang.ui.manager.IActionListener
import com.lorvelix.bigbang.ui.model.SimpleBrowseInfo
import com.lorvelix.bigbang.ui.presenter.AccountInfoHandler
import com.lorvelix.bigbang.ui.view.MsgItemViewFactory
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.log.CommonLogger
import com.lorvelix.utils.SystemTool
import com.growingio.android.sdk.autoburry.VdsAgent

abstract class BaseChatAdapter(context: Context, var mMsgList:ArrayList<SimpleMsgModel>?) : RecyclerView.Adapter<BaseChatAdapter.ChatHolder>(), IDestroyListener {

    /**
     * Built from the runtime subclass name, so each concrete adapter logs under its own tag.
     */
    val TAG = "IMLogic#" + javaClass.simpleName
    val mContext = context
    protected var mLayoutInflater: LayoutInflater? = null
    protected val mMsgItemViewProvider = MsgItemViewFactory()
    protected val mItemController = SimpleMsgItemController()
    protected var mMsgActionHandler: IMsgActionHandler? = null
    var mAccountInfoHandler: AccountInfoHandler? = null
    var mUserInfoProvider: IUserInfoProvider? = null
    /**
     * Read once at construction; showMenuByMsg asks SimpleIMManager again instead of using this
     * value.
     */
    protected var mMyUid = SimpleIMManager.getInst().myUid

    /**
     * When no list exists yet, the caller's list is adopted by reference. Otherwise isNew appends
     * and false prepends; for example, [c,d] plus [a,b] with isNew=false gives [a,b,c,d]. No
     * notify call is made here, so the caller must refresh the adapter.
     */
    fun addMsgData(msgList: ArrayList<SimpleMsgModel>, isNew: Boolean) {
        if(mMsgList == null){
            mMsgList = msgList;
        }else{
            if(isNew){
                mMsgList!!.addAll(msgList)
            }else{
                mMsgList!!.addAll(0,msgList)
            }
        }
    }

    /**
     * Created lazily on first view creation and reused for every later holder.
     */
    private fun getInflater(): LayoutInflater {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(mContext)
        }
        return mLayoutInflater!!
    }

    override fun onDestroy(){
        mItemController.onDestroy(getSessionType())
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseChatAdapter.ChatHolder {
        return ChatHolder(mMsgItemViewProvider.getItemViewByType(getInflater(), getSessionType(), parent, viewType))
    }

    /**
     * For 3 messages this returns 4, and position 3 is the trailing row that binding leaves empty.
     * A null or empty list gives 0, with no trailing row.
     */
    override fun getItemCount(): Int {
        if(mMsgList == null || mMsgList!!.size <= 0) return 0
        return mMsgList!!.size+1
    }

    override fun onBindViewHolder(holder: BaseChatAdapter.ChatHolder, position: Int) {
        CommonLogger.i(TAG, "onBindViewHolder position=" + position)
        // The trailing row gets no tag and no binding. If mMsgList is null, item is null and
        // nothing is bound either.
        if(mMsgList != null && position == mMsgList!!.size) return
        val item = mMsgList?.get(position)
        holder.itemView.tag = item
        // The subclass must return a non-null provider whenever a real message is bound, because
        // the !! throws otherwise.
        if(item != null) mItemController.bindMsgItemView(holder.itemView, getItemViewType(position), getSessionType(), getMsgProvider()!!, mUserInfoProvider, position, item, null)
    }

    /**
     * Same path as the full bind, but forwards payloads so the controller can apply partial
     * updates.
     */
    override fun onBindViewHolder(holder: BaseChatAdapter.ChatHolder, position: Int, payloads: MutableList<Any>) {
        CommonLogger.i(TAG, "onBindViewHolder position=" + position + ", payloads=" + payloads)
        if(mMsgList != null && position == mMsgList!!.size) return
        val item = mMsgList?.get(position)
        holder.itemView.tag = item
        if(item != null) mItemController.bindMsgItemView(holder.itemView, getItemViewType(position), getSessionType(), getMsgProvider()!!, mUserInfoProvider, position, item, payloads)
    }

    protected abstract fun getSessionType():Int

    protected abstract fun getMsgProvider():IMsgProvider?

    protected abstract fun getMsgActionHandler(): IMsgActionHandler?

    inner class ChatHolder : RecyclerView.ViewHolder {

        // Listeners are attached once per created view, not on every bind.
        constructor(itemView: View) : super(itemView) {
            initHolder(itemView)
        }
    }

    /**
     * Each lookup may return null because layouts differ by view type, so only the views present
     * get listeners. A click that finds a tag which is not a String is ignored.
     */
    protected open fun initHolder(itemView: View) {
        val avatarView = itemView.findViewById<RoundImageView>(R.id.iv_item_avatar)
        avatarView?.let {
            avatarView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    VdsAgent.onClick(this, v)
                    val uid = avatarView.getTag(R.id.tag_user_avatar)
                    if (uid is String) {
                        onAvatarClick(uid)
                    }
                }
            })
        }
        val nameView = itemView.findViewById<TextView>(R.id.tv_item_name)
        nameView?.let {
            nameView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    VdsAgent.onClick(this, v)
                    val uid = nameView.tag
                    if (uid is String) {
                        onNickNameClick(uid)
                    }
                }
            })
        }
        val imageView = itemView.findViewById<RoundImageView>(R.id.iv_item_image)
        imageView?.let {
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    VdsAgent.onClick(this, v)
                    // The image URL is read from the clicked view's own tag, which binding is
                    // expected to set.
                    val url = v.getTag(R.id.tag_msg_image)
                    if (url is String) {
                        showBrowser(v, url)
                    }
                }
            })
            imageView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    // itemView.tag holds the message set in onBindViewHolder. The cast of mContext
                    // needs an Activity context, or a ClassCastException is thrown. The long click
                    // is consumed (true) even when no message is attached.
                    if (itemView.tag is SimpleMsgModel) {
                        SystemTool.hideKeyBoard(mContext as Activity)
                        showMenuByMsg(itemView.tag as SimpleMsgModel)
                    }
                    return true
                }
            })
        }
        val layout = itemView.findViewById<RelativeLayout>(R.id.layout_item_content_container)
        layout?.let {
            layout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    VdsAgent.onClick(this, v)
                    // The container opens the browser only when a video URL tag is present; other
                    // content types do nothing on a plain click.
                    val url = v.getTag(R.id.tag_msg_video)
                    if (url is String) {
                        showBrowser(v, url)
                    }
                }
            })
            layout.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    if (itemView.tag is SimpleMsgModel) {
                        SystemTool.hideKeyBoard(mContext as Activity)
                        showMenuByMsg(itemView.tag as SimpleMsgModel)
                    }
                    return true
                }
            })
        }
    }

    protected abstract fun onNickNameClick(uid: String?)

    protected abstract fun onAvatarClick(uid: String?)

    /**
     * Messages from the current user get the self menu, and all others except sender "-1" get the
     * peer menu.
     */
    private fun showMenuByMsg(msgModel: SimpleMsgModel){
        if(TextUtils.equals(msgModel.senderId, SimpleIMManager.getInst().getMyUid())){
            showMenuSendByMe(msgModel)
        }else if(!TextUtils.equals(msgModel.senderId, "-1")){ //发送者为"-1"的消息不显示长按菜单
            showMenuSendByPeer(msgModel)
        }
    }

    protected abstract fun showMenuSendByMe(msgModel: SimpleMsgModel)

    protected abstract fun showMenuSendByPeer(msgModel: SimpleMsgModel)

    /**
     * Walks the whole list and keeps only type 1 (image) and type 2 (video) messages as browse
     * entries. For [text, image a.jpg, video v, image b.gif] with curUrl b.gif, it builds 3
     * entries and curIndex is 2. If nothing matches, curIndex stays 0, and with duplicate URLs the
     * last match wins.
     */
    fun showBrowser(view: View, curUrl: String) {
        val messages = arrayListOf<IBrowseInfo>()
        var curIndex = 0
        for (index in 0..mMsgList!!.size-1) {
            val item = mMsgList!!.get(index)
            if (item != null) {
                if(item.type == 1){
                    val browseInfo = SimpleBrowseInfo(item)
                    val path = item.content
                    // This matches ".gif" anywhere after the first character, not only as a
                    // suffix, so "x.gif.png" is also typed 2.
                    if (path.lastIndexOf(".gif") > 0) {
                        browseInfo.mType = 2
                    } else {
                        browseInfo.mType = 1
                    }
                    messages.add(browseInfo)
                }else if(item.type == 2){
                    val browseInfo = SimpleBrowseInfo(item)
                    browseInfo.mType = 3
                    messages.add(browseInfo)
                }
                // Compared after the possible add, so a match points at the entry just added.
                if(TextUtils.equals(item.content, curUrl)){
                    curIndex = messages.size-1
                }
            }
        }
        // The builder calls configure the shared BrowseManager instance, replacing any earlier
        // list, index and listener.
        val browseManager = BrowseManager.getInstance().setBrowseList(messages)
                .setSessionType(getSessionType())
                .setActionListener(mActionListener)
                .setIndex(curIndex)
        browseManager.start(mContext as Activity, R.array.operate_menu_group_owner_browse)
    }

    /**
     * Declared after showBrowser but set up during construction; it is only read when a click
     * happens, so it is ready by then.
     */
    private val mActionListener  = object : IActionListener{
        override fun onSave(browseInfo: IBrowseInfo) {
            saveFromBrowse(browseInfo)
        }

        override fun onDelete(browseInfo: IBrowseInfo, isRemoteDelete: Boolean) {
            deleteFromBrowse(browseInfo, isRemoteDelete)
        }

        override fun onReport(context: Context, browseInfo: IBrowseInfo) {
            reportFromBrowse(context, browseInfo)
        }

    }

    /**
     * Each browser action re-finds the message by id in the current list. If it has since been
     * removed, the action is silently skipped.
     */
    protected fun saveFromBrowse(info: IBrowseInfo?){
        val msgModel = IMUtils.findMsgById(mMsgList, info?.getId())
        if (msgModel != null) {
            getMsgActionHandler()?.saveMsg(msgModel)
        }
    }

    protected fun deleteFromBrowse(info: IBrowseInfo, isRemoteDelete: Boolean) {
        // The remote delete is requested first, and local removal follows whether or not it was
        // requested.
        if (isRemoteDelete) {
            getMsgActionHandler()?.deleteRemoteMsg(info.getId())
        }
        val msgModel = IMUtils.findMsgById(mMsgList, info.getId())
        if (msgModel != null) {
            removeByMsg(msgModel)
        }
    }

    protected fun reportFromBrowse(context: Context, info: IBrowseInfo) {
        val msgModel = IMUtils.findMsgById(mMsgList, info.getId())
        if (msgModel != null) {
            getMsgActionHandler()?.reportMsg(context, msgModel)
        }
    }

    /**
     * Looks the message up by equality first and falls back to an id lookup. An out-of-range or
     * missing index leaves the list and the views untouched.
     */
    open fun removeByMsg(msgModel: SimpleMsgModel?){
        if(mMsgList != null ){
            var index = mMsgList!!.indexOf(msgModel)
            if(index == -1){ //indexOf查找不到则通过id查找
                index = IMUtils.findMsgPosById(mMsgList, msgModel?.id)
            }
            if(index >= 0 && index < mMsgList!!.size){
                mMsgList!!.removeAt(index)
                if (mMsgList!!.isEmpty()) {
                    // The trailing row goes with the last message.
                    notifyItemRangeRemoved(index, 2)
                } else {
                    // For 3 messages, removing index 1 takes the count from 4 to 3. The changed
                    // call then rebinds the message that shifted into index 1 with its new
                    // position. Removing the last message makes index point at the trailing row,
                    // which binds nothing.
                    notifyItemRemoved(index)
                    notifyItemChanged(index)
                }
            }
        }
    }
}
