/*
 * Drives the author header of a story browse screen: bindData fills name, avatar, location and
 * follow state from a Story and stores it, and setViews wires taps and bus events that act on that
 * stored story. User actions go to a lazily built UGCBrowsePresenter, whose replies come back
 * through bind keyed by API path. When role() is -1, story deletion takes two steps: the action
 * menu asks the presenter for related items, and the reply opens either a chooser or a confirm
 * dialog whose listener deletes. Three listener objects share the story field, and
 * mListener1.result carries the target id from whichever path set it to the delete call.
 */
package com.lorvelix.bigbang.ui.ugc.browse.controller

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.ui.activity.profile.ProfileActivity
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.dialog.ActionDialog
import com.lorvelix.bigbang.ui.dialog.ReportNewDialog
import com.lorvelix.bigbang.ui.model.ReportNewModel
import com.lorvelix.bigbang.ui.ugc.browse.dialog.UGCDeleteDialog
import com.lorvelix.bigbang.ui.ugc.browse.dialog.UGCDialog
import com.lorvelix.bigbang.ui.ugc.browse.extension.gone
import com.lorvelix.bigbang.ui.ugc.browse.extension.isJoin
import com.lorvelix.bigbang.ui.ugc.browse.extension.qdClick
import com.lorvelix.bigbang.ui.ugc.browse.extension.registerEvent
import com.lorvelix.bigbang.ui.ugc.browse.extension.role
import com.lorvelix.bigbang.ui.ugc.browse.extension.send
import com.lorvelix.bigbang.ui.ugc.browse.extension.setCircleUrl
import com.lorvelix.bigbang.ui.ugc.browse.extension.visible
import com.lorvelix.bigbang.ui.ugc.browse.model.Comment
import com.lorvelix.bigbang.ui.ugc.browse.model.Related
import com.lorvelix.bigbang.ui.ugc.browse.model.RelatedItem
import com.lorvelix.bigbang.ui.ugc.browse.model.Story
import com.lorvelix.bigbang.ui.ugc.browse.presenter.UGCBrowsePresenter
import com.lorvelix.bigbang.utils.ToastUtils
import org.jetbrains.anko.startActivity

/**
 * Works only inside an Activity context: several paths cast context to Activity, and some finish
 * it.
 */
class AuthorController(viewGroup: ViewGroup) : BaseViewController(viewGroup) {

    /**
     * Created on the first getControPresenter call; every action reaches it through ?., so a call
     * made before then does nothing.
     */
    private var ugcPresenter: UGCBrowsePresenter? = null

    /**
     * Set by bindData and read by every listener and click handler, so they all act on the last
     * bound story.
     */
    private var story: Story? = null

    /**
     * Compared against RelatedItem.type in deleteConfirm; each value is also the prefix of the id
     * string built there.
     */
    companion object {
        const val UNION = "union"
        const val GROUP = "group"
        const val USER = "user"
    }


    override fun onCreateLayoutId() = -1

    /**
     * Reply handler: tag is the API path the presenter called, and unmatched tags are ignored.
     */
    override fun bind(tag: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        when (tag) {
            "api/story/related" -> {
                related(data)
            }
            "api/comment/delete" -> {
                ToastUtils.show(R.string.ugc_delete_suc, R.mipmap.ic_toast_success)
                send("event_comment_deleted", data)
            }
            "api/story/delete" -> {
                // The event is sent before finish() closes the screen; the cast below throws if
                // getContext() is not an Activity.
                send("event_refresh_ugc_list", 102)
                ToastUtils.show(R.string.ugc_delete_suc, R.mipmap.ic_toast_success)
                (getContext() as Activity).finish()
            }
            "api/follow/follow" -> {
                // The label changes at once; after 1000 ms the button is disabled and fades to
                // alpha 0 over 400 ms, so it takes no more taps once hidden.
                rv?.findViewById<TextView>(R.id.tv_follow)?.let {
                    it.text = view?.resources?.getString(R.string.followed)
                }
                rv?.findViewById<TextView>(R.id.tv_follow)?.postDelayed({
                    rv!!.findViewById<TextView>(R.id.tv_follow).isEnabled = false
                    rv!!.findViewById<TextView>(R.id.tv_follow).animate().alpha(0f).setDuration(400L).start()
                }, 1000)
            }
        }
    }

    private fun related(data: IBaseModel?) {
        // Throws ClassCastException if the reply is not a Related.
        val related = data as Related
        val list = related.list
        // The elvis binds first, so a null list counts as size 0. More than one related item opens
        // a chooser; a single item goes straight to the confirm dialog; none, nothing.
        if (list?.size ?: 0 > 1) {
            // The group id is parsed to Int, with 0 when absent; the chooser's callback value is
            // cast to String and used as the delete target id.
            UGCDeleteDialog(context, story?.storyInfo?.groupId?.toInt() ?: 0, list) {
                getFromInfo { storyId, uid ->
                    ugcPresenter?.delete(storyId, uid, it as String)
                }
            }.show()
        } else {
            list?.firstOrNull()?.let { deleteConfirm(it) }
        }
    }

    private var mListener1 = object : ActionDialog.DialogActionListener {

        // Delete target id, e.g. "user_12_34". It is set by deleteConfirm or by mListener's role
        // -2 branch and never reset, so it must be assigned before a dialog with this listener is
        // shown.
        var result = ""

        // Position and data are ignored: every callback deletes, using the source ids from
        // getFromInfo.
        override fun onDialogActionBack(position: Int, data: Any?) {
            getFromInfo { storyId, uid ->
                ugcPresenter?.delete(storyId, uid, result)
            }
        }
    }

    private var mListener2 = object : ActionDialog.DialogActionListener {

        // Comment under the long press, set in the event_long handler just before the dialog
        // opens.
        var comment: Comment? = null

        override fun onDialogActionBack(position: Int, data: Any?) {
            // With role() -1 any comment is deleted; otherwise the user's own comments are deleted
            // and other people's are reported.
            if (story?.role() == -1) {
                ugcPresenter?.deleteComment(comment, story)
            } else {
                if (!isMe(comment)) {
                    // Report id: a story whose groupId is "" or "0" is keyed by author uid,
                    // otherwise by group; e.g. groupId "7", storyId "9", commentId "3" gives
                    // "group_7_9_3".
                    val fromId = if (story?.storyInfo?.groupId == "" || story?.storyInfo?.groupId == "0") {
                        "uid_${story?.storyInfo?.uid}_${story?.storyInfo?.storyId}_${comment?.commentId}"
                    } else {
                        "group_${story?.storyInfo?.groupId}_${story?.storyInfo?.storyId}_${comment?.commentId}"
                    }
                    val reportModel = ReportNewModel(fromId, 600, comment?.account?.uid, comment?.content)
                    ReportNewDialog(context).setReport(reportModel).show()
                } else {
                    ugcPresenter?.deleteComment(comment, story)
                }
            }
        }
    }

    /**
     * Builds the delete target id from one related item, e.g. type "union", unionId 5, storyId 9
     * gives "union_5_9". A type matching none of the three leaves result unchanged, and the dialog
     * is still shown.
     */
    private fun deleteConfirm(relatedItem: RelatedItem) {
        when (relatedItem.type) {
            UNION -> {
                mListener1.result = "union_${relatedItem.unionId}_${relatedItem.storyId}"
            }
            USER -> {
                mListener1.result = "user_${relatedItem.uid}_${relatedItem.storyId}"
            }
            GROUP -> {
                mListener1.result = "group_${relatedItem.groupId}_${relatedItem.storyId}"
            }
        }
        UGCDialog(context, -99, mListener1).show()
    }

    /**
     * Action-menu listener; the branch is chosen by the story's role().
     */
    private var mListener = object : ActionDialog.DialogActionListener {
        override fun onDialogActionBack(position: Int, data: Any?) {
            val storyInfo = story?.storyInfo
            if (story?.role() == -1) {
                // Asynchronous: the reply returns to bind as "api/story/related" and continues in
                // related().
                ugcPresenter?.getRelated(storyInfo?.unionId, storyInfo?.groupId, storyInfo?.uid, storyInfo?.storyId)
            } else if (story?.role() == -2) {
                // Union comes before group and group before user: the first id whose isJoin() is
                // true picks the prefix, and a null id counts as false.
                val join = storyInfo?.unionId?.isJoin() ?: false
                when {
                    join -> mListener1.result = "union_${storyInfo?.unionId}_${storyInfo?.storyId}"
                    storyInfo?.groupId?.isJoin() ?: false -> mListener1.result = "group_${storyInfo?.groupId}_${storyInfo?.storyId}"
                    else -> mListener1.result = "user_${storyInfo?.uid}_${storyInfo?.storyId}"
                }
                UGCDialog(context, -99, mListener1).show()
            } else {
                // Every other role reports the story instead, keyed by author uid and story id,
                // e.g. "12_34".
                val report = ReportNewModel("${story?.storyAccount?.uid}_${storyInfo?.storyId}", 500)
                report.setUGC(storyInfo)
                ReportNewDialog(context).setReport(report).show()
            }
        }
    }

    /**
     * Builds the presenter once and reuses it. This needs context to be an Activity, and the
     * unchecked cast relies on UGCBrowsePresenter implementing IPresenter.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if (ugcPresenter == null) {
            ugcPresenter = UGCBrowsePresenter(context as Activity)
        }
        return ugcPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun setViews() {
        initEvent()
    }

    /**
     * Handlers read story when they fire, not when they are registered, so bindData may run after
     * this.
     */
    private fun initEvent() {
        rv?.findViewById<TextView>(R.id.tv_follow)?.qdClick {
            ugcPresenter?.follow(story?.storyAccount?.uid)
        }
        rv?.findViewById<ImageView>(R.id.iv_action)?.qdClick {
            actionDialog()
        }
        // The bus payload must be a View whose tag is a Comment. Own comments, or role() -1, pass
        // -1 to the dialog; all others pass the author's relation.
        registerEvent(this, "event_long") {
            val view = it as View
            val comment = view.tag as Comment
            mListener2.comment = comment
            if (isMe(comment) || story?.role() == -1) {
                UGCDialog(context, -1, mListener2).show()
            } else {
                UGCDialog(context, story?.storyAccount?.relation, mListener2).show()
            }
        }
        rv?.findViewById<ImageView>(R.id.iv_avatar)?.qdClick {
            goProfile(story?.storyAccount?.uid)
        }
        rv?.findViewById<LinearLayout>(R.id.ll_name)?.qdClick {
            goProfile(story?.storyAccount?.uid)
        }
        // The payload is a uid String. The screen is finished only when it is the story author's
        // uid, while avatar and name taps always finish through the default self = true.
        registerEvent(this, "event_profile") {
            val uid = it as String
            val self = uid == story?.storyAccount?.uid
            goProfile(uid, self)
        }
    }

    /**
     * Also true when both uids are null, e.g. there is no cached account and the comment has no
     * account.
     */
    private fun isMe(comment: Comment?): Boolean {
        return CommonCache.getInstance().accountInfo?.uid == comment?.account?.uid
    }

    /**
     * ProfileActivity is started with the uid extra before finish(), so the new screen launches
     * first.
     */
    private fun goProfile(uid: String?, self: Boolean = true) {
        context?.startActivity<ProfileActivity>("uid" to uid)
        if (self) (context as Activity).finish()
    }

    private fun actionDialog() {
        UGCDialog(context, story?.role(), mListener).show()
    }

    /**
     * Must run after rv is inflated: the !! lookups throw if rv, tv_name, tv_poi or iv_poi is
     * missing.
     */
    fun bindData(data: Story?) {
        this.story = data
        val storyInfo = data?.storyInfo
        // The author account is looked up in the accounts map by the story's uid, not taken from
        // storyAccount.
        val account = data?.accounts?.get(storyInfo?.uid)
        rv?.findViewById<TextView>(R.id.tv_name)!!.text = account?.nickname
        account?.avatar?.let {
            it.setCircleUrl(rv?.findViewById<ImageView>(R.id.iv_avatar)!!)
        }
        rv?.findViewById<TextView>(R.id.tv_poi)!!.text = storyInfo?.poi
        // The location row shows only when poi is non-empty.
        rv?.findViewById<LinearLayout>(R.id.ll_poi)?.visible(!storyInfo?.poi.isNullOrEmpty())
        rv?.findViewById<ImageView>(R.id.iv_action)?.visible()
        // storyType "2" puts the header icons and name into their selected state.
        val isChallenge = storyInfo?.storyType == "2"

        rv?.findViewById<ImageView>(R.id.iv_poi)!!.isSelected = isChallenge
        rv?.findViewById<ImageView>(R.id.iv_back)?.isSelected = isChallenge
        rv?.findViewById<ImageView>(R.id.iv_action)?.isSelected = isChallenge
        rv?.findViewById<TextView>(R.id.tv_name)!!.isSelected = isChallenge

        (if (data?.storyAccount?.relation == 0 || data?.storyAccount?.relation == 2) {
            rv?.findViewById<TextView>(R.id.tv_follow)?.visible()
        } else {
            rv?.findViewById<TextView>(R.id.tv_follow)?.gone()
        })

    }


    // Hands back the source story id and uid, falling back to this story's own when it was not forwarded
    internal fun getFromInfo(result: (String, String) -> Unit) {
        // The elvis binds before ==, so a null counts as 0: fromStoryId 0 with storyId 42 yields
        // "42", and fromStoryId 17 yields "17". With no storyInfo, both values become the text
        // "null".
        val storyInfo = story?.storyInfo
        result((if (storyInfo?.fromStoryId ?: 0 == 0) storyInfo?.storyId else storyInfo?.fromStoryId).toString(),
                (if (storyInfo?.fromUid ?: 0 == 0) storyInfo?.uid.toString() else storyInfo?.fromUid.toString()))
    }
}
