/*
 * Presenter for a group management screen: it reads group info over HTTP, writes single group
 * fields through SimpleIMManager's room handler, and opens separate activities to edit the name,
 * description, join option and tags. Results from those activities come back as EventDispatcher
 * events, which the presenter applies to the passed views or hands to listeners supplied by the
 * caller. An avatar change runs as a chain: crop picker, event_image, upload, updateGroupInfo,
 * then Glide into the view. Observers are registered in different ways, some with mActivity as
 * owner and some forever, and handleDispose removes only the description observer.
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.CommonDisposeCallBack
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.common.config.model.RoomConfigModel.RoomOptionModel
import com.lorvelix.bigbang.common.showDialogOnlyOk
import com.lorvelix.bigbang.common.upload.UpLoadManager
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.model.GroupModel
import com.lorvelix.bigbang.ui.activity.group.EditGroupDescActivity
import com.lorvelix.bigbang.ui.activity.group.EditGroupNameActivity
import com.lorvelix.bigbang.ui.activity.group.GroupLimitsSettingActivity
import com.lorvelix.bigbang.ui.activity.group.SetGroupTagsActivity
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.utils.ImageSelectorUtil
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.log.CommonLogger
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.box.oss.interfaces.UploadCallBack
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.network.interfaces.IDisposableCallBack
import com.lorvelix.network.model.BaseNetModel

/**
 * mActivity serves as the context for intents, the owner of activity-bound observers and the
 * thread used for UI updates.
 */
class GroupManagePresenter(private val mActivity: FragmentActivity) : BasePresenter(mActivity as android.app.Activity) {
    private var mLoadingDialog: LoadingDialog? = null
    private val TAG = "IMLogic#" + javaClass.simpleName
    var descUpdateListener: EventDispatcher.ObserverListener? = null
    private var avatarImageListener: EventDispatcher.ObserverListener? = null
    private var mAvatarGroupId: String? = null
    private var mAvatarView: ImageView? = null
    /**
     * Once set it is never cleared in this class, so only the listener from the first
     * selectJoinOption call is registered.
     */
    private var mJoinOptionObserved = false

    /**
     * Created on first access and reused afterwards.
     */
    val loadingDialog: LoadingDialog
        get() {
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialog(mActivity)
            }

            return mLoadingDialog!!
        }

    /**
     * The group id comes from the room handler's current groupInfo rather than a parameter, and
     * the response is parsed as a BaseNetModel wrapping a GroupModel.
     */
    fun loadGroupInfo(callBack: IDisposableCallBack){
        val params = HttpParamsBuilder().let {
            it.putParams("group_id", SimpleIMManager.getInst().roomHandler.groupInfo?.group_id)
            it.putParams("recommend", 1)
            it.build()
        }
        HttpRequestManager.getInst().doGet("api/group/info", params, callBack, TypeTokenWrapper.getNetModelType(GroupModel::class.java))
    }

    fun setGroupAvatar(groupId: String?, avatarView: ImageView?) {
        startSetGroupAvatar(groupId, avatarView)
    }

    private fun startSetGroupAvatar(groupId: String?, avatarView: ImageView?){
        ImageSelectorUtil.getImageWithCrop(mActivity, 2, mActivity.resources.getDimension(R.dimen.d_5))
        // The cropped image arrives as a local path String on event_image; any other payload type
        // is ignored. The listener is added once and uploads for the latest call's group and view.
        mAvatarGroupId = groupId
        mAvatarView = avatarView
        if (avatarImageListener == null) {
            val listener = object : EventDispatcher.ObserverListener {
                override fun callback(event: String?, obj: Any?) {
                    if (obj is String) {
                        uploadAvatar(mAvatarGroupId, obj, mAvatarView)
                    }
                }
            }
            avatarImageListener = listener
            EventDispatcher.getInstance().observer("event_image", mActivity, listener)
        }
    }
    /**
     * The local path is kept alongside the remote URL so that setAvatar can show the picked file
     * without downloading it again.
     */
    private fun uploadAvatar(groupId: String?, avatarLocal: String, avatarView: ImageView?) {
        UpLoadManager.getInstance().uploadAvatar(avatarLocal, object : UploadCallBack {
            override fun onSuccess(avatarRemote: String?) {
                // The confirmation dialog appears only for a non-null remote URL; upload failures
                // are only logged. The upload calls back off the UI thread, so the views are
                // updated on it.
                if (avatarRemote != null) mActivity.runOnUiThread {
                    setAvatar(groupId, avatarLocal, avatarRemote, avatarView)
                    CommonFragmentDialog.Builder()
                            .setContentRes(R.string.tip_update_avatar)
                            .setRightButton(R.string.txt_ok, null)
                            .build()
                            .show(mActivity)
                }
            }

            override fun onFailed(code: Int, e: String) {
                CommonLogger.e(TAG, "avatar upload failed code= $code, msg=$e")
            }

            override fun onProgressChanged(progress: Float) {

            }
        })
    }

    private fun setAvatar(groupId: String?, avatarLocal: String, avatarRemote: String, avatarView: ImageView?) {
        // The server stores the remote URL under the "avatar" field, while the local cache and the
        // view are given the local file path.
        SimpleIMManager.getInst().roomHandler.updateGroupInfo(groupId, "avatar", avatarRemote, object : CommonDisposeCallBack<Any>(this@GroupManagePresenter) {
            override fun onSuccess(data: BaseNetModel<Any>) {
                SimpleIMManager.getInst().roomHandler.groupInfo?.avatar=avatarLocal
                val view = avatarView
                view?.let {
                    // The corner radius uses the same d_5 dimension that was passed to the
                    // cropper.
                    Glide.with(it)
                            .load(avatarLocal)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(mActivity.resources.getDimensionPixelSize(R.dimen.d_5))))
                            .into(view)
                }
            }
        })
    }

    /**
     * Each call adds another observer bound to mActivity. A name equal to the view's current text
     * is dropped, so the view update and the dialog happen only for a changed name. If nameView is
     * null, the check passes and the dialog is still shown.
     */
    fun setGroupName(groupId: String?, nameView: TextView?) {
        val intent = Intent(mActivity, EditGroupNameActivity::class.java)
        intent.putExtra("group_id", groupId)
        val text = nameView?.text?.toString()
        intent.putExtra("name", text)
        mActivity.startActivity(intent)

        EventDispatcher.getInstance().observer("event_group_name_update", mActivity, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                if (obj is String) {
                    //过滤重复处理
                    val name = obj.takeIf { it != nameView?.text }
                    name?.apply {
                        nameView?.text = this
                        mActivity?.showDialogOnlyOk(mActivity, R.string.dialog_info_group_change_name){

                        }
                    }
                }
            }
        })
    }

    /**
     * The listener is registered forever and removes itself after its first event, whatever the
     * payload. If this is called twice before an event arrives, descUpdateListener points only at
     * the second listener, so handleDispose cannot remove the first one.
     */
    fun setGroupDesc(groupId: String?, descView: TextView?) {
        val intent = Intent(mActivity, EditGroupDescActivity::class.java)
        intent.putExtra("group_id", groupId)
        val text = descView?.text?.toString()
        intent.putExtra("content", text)
        mActivity.startActivity(intent)

        var listener = object : EventDispatcher.ObserverListener{
            override fun callback(event: String?, obj: Any?) {
                if (obj is String) {
                    descView?.text = obj
                }
                EventDispatcher.getInstance().removeObserver("event_group_desc_update", this)
            }
        }

        this.descUpdateListener = listener
        EventDispatcher.getInstance().observerForever("event_group_desc_update", descUpdateListener)
    }

    fun selectJoinOption(curJoinOption: RoomOptionModel?, listener: EventDispatcher.ObserverListener) {
        val intent = Intent(mActivity, GroupLimitsSettingActivity::class.java)
        curJoinOption?.apply {
            // curJoinOption must implement Parcelable or this cast throws; a null option starts
            // the activity with no "limitation" extra.
            intent.putExtra("limitation",this as Parcelable)
        }
        mActivity.startActivity(intent)
        // Observed once for the activity's life, so one chosen option is handled once.
        if (!mJoinOptionObserved) {
            mJoinOptionObserved = true
            EventDispatcher.getInstance().observer("event_join_condition_update", mActivity, listener)
        }
    }

    /**
     * The model's value is converted with toInt(). A null model or null value sends no request,
     * and callBack is never called.
     */
    fun setJoinOption(groupId: String?, optionModel: RoomOptionModel?, callBack: IDisposableCallBack) {
        optionModel?.apply {
            value?.apply {
                val joinOpt = toInt()
                SimpleIMManager.getInst().roomHandler.updateJoinOption(groupId, joinOpt, callBack)
            }
        }
    }

    /**
     * A null recommendGroupId sends no request and leaves callBack uncalled.
     */
    fun setGroupRecommend(groupId: String?, recommendGroupId:String?, callBack: IDisposableCallBack){
        recommendGroupId?.let {
            SimpleIMManager.getInst().roomHandler.updateGroupInfo(groupId, "recommend_group_id", recommendGroupId, callBack)
        }
    }

    /**
     * On success the activity is finished first, then event_group_dismiss is posted carrying the
     * same groupId so other observers can react to the removal.
     */
    fun performGroupDismiss(groupId: String?) {

         val params = HttpParamsBuilder().apply {
            putParams("group_id", groupId)
        }

        HttpRequestManager.getInst().doGet("api/group/dismiss", params.build(), object: CommonDisposeCallBack<Any>(this@GroupManagePresenter){
            override fun onSuccess(data: BaseNetModel<Any>) {
                mActivity?.finish()

                EventDispatcher.getInstance().postEvent("event_group_dismiss", groupId)
            }

            // Supplies mActivity to the base callback.
            override fun getActivity(): Activity {
                return mActivity
            }
        }, TypeTokenWrapper.getNetModelType(Any::class.java))

    }

    /**
     * topicStr is sent unchanged as the "tags" field, null included.
     */
    fun setGroupTags(groupId: String?, topicStr: String?, callBack: IDisposableCallBack) {
        SimpleIMManager.getInst().roomHandler.updateGroupInfo(groupId, "tags", topicStr, callBack)
    }

    fun addGroupTags(groupId: String?, tagsStr: String?, listener: EventDispatcher.ObserverListener?){
        val intent = Intent(mActivity, SetGroupTagsActivity::class.java)
        intent.putExtra("group_id", groupId)
        intent.putExtra("tags", tagsStr)
        mActivity.startActivity(intent)
        // The listener's earlier registration goes first, so one added tag is handled once.
        EventDispatcher.getInstance().removeObserver("event_group_tag_add", listener)
        // handleDispose does not remove this forever registration, so removing it is up to the
        // caller.
        EventDispatcher.getInstance().observerForever("event_group_tag_add", listener)
    }

    fun setJoinVerify(groupId: String?, isVerify: Boolean, callBack: IDisposableCallBack) {
        // Verification on maps to 0 and off to 1; for example, setJoinVerify(id, true) sends 0.
        SimpleIMManager.getInst().roomHandler.updateJoinState(groupId, if (isVerify) 0 else 1, callBack)
    }


    /**
     * Runs the base disposal first, then drops only the latest description observer. The name,
     * avatar and join-option observers are registered with mActivity as owner, and the tag
     * observer is left to the caller.
     */
    override fun handleDispose() {
        super.handleDispose()
        EventDispatcher.getInstance().removeObserver("event_group_desc_update", descUpdateListener)
    }
}
