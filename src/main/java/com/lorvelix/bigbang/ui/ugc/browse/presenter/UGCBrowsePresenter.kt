/*
 * Sends the story browse screen's network requests: story details, related stories, the user's
 * like records, comment posting and paging, story and comment likes, following, group chat info
 * and deletions. Each method builds parameters with HttpParamsBuilder and sends a GET or POST
 * through HttpRequestManager.sInst, with a SimpleCallBack bound to this presenter and a response
 * type from TypeTokenWrapper. On success, most methods pass the result to bindData, keyed by the
 * same endpoint string they requested, while the like calls broadcast an event through send. The
 * like record lives in the companion's likeInfo, so every presenter instance shares it:
 * getLikeList fills it, and isGood and goodStory read and toggle it locally.
 */
package com.lorvelix.bigbang.ui.ugc.browse.presenter

import android.app.Activity
import android.view.View

import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.ui.model.GroupIMModel
import com.lorvelix.bigbang.ui.model.SimpleCommonModel
import com.lorvelix.bigbang.ui.ugc.browse.adapter.CommentAdapter
import com.lorvelix.bigbang.ui.ugc.browse.extension.send
import com.lorvelix.bigbang.ui.ugc.browse.model.Account
import com.lorvelix.bigbang.ui.ugc.browse.model.AddComment
import com.lorvelix.bigbang.ui.ugc.browse.model.Comment
import com.lorvelix.bigbang.ui.ugc.browse.model.CommentList
import com.lorvelix.bigbang.ui.ugc.browse.model.Like
import com.lorvelix.bigbang.ui.ugc.browse.model.Related
import com.lorvelix.bigbang.ui.ugc.browse.model.Story
import com.lorvelix.bigbang.ui.ugc.browse.model.StoryInfo
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.bigbang.utils.ToastUtils

class UGCBrowsePresenter(activity: Activity) : BasePresenter(activity) {

    companion object {
        /**
         * These values go out as the "good" parameter of likeComment, chosen from the tapped
         * view's selected state.
         */
        private const val CANCEL_LIKE = 0
        private const val LIKE = 1
        /**
         * Page size sent as "limit" with every reply-page request in getCommentList.
         */
        const val commentLimit = 20
        /**
         * Shared by all instances and null until getLikeList succeeds; isGood and goodStory both
         * treat null as "no likes recorded".
         */
        var likeInfo: Like? = null

        fun isGood(storyId : String?) : Boolean {
            // The safe-call chain plus the elvis operator makes this false whenever likeInfo, its
            // userRecord or its id collection is null.
            return likeInfo?.userRecord?.goodStoryIds?.contains(storyId) ?: false
        }

        /**
         * Toggles the id locally without any request: if "42" is present it is removed, otherwise
         * it is added. When the id collection is null, the add and remove are skipped through the
         * safe calls.
         */
        fun goodStory(storyId : String?){
            if (storyId != null){
                val ids = likeInfo?.userRecord?.goodStoryIds
                if(ids != null && ids.contains(storyId)){
                    ids?.remove(storyId)
                }else{
                    ids?.add(storyId)
                }
            }
        }
    }

    /**
     * All four identifiers are sent as given; the parsed Story is bound under "api/story/info".
     */
    fun getUGC(unionId: String?, groupId: String?, uId: String?, storyId: String?) {
        val params = HttpParamsBuilder()
                .putParams("union_id", unionId)
                .putParams("group_id", groupId)
                .putParams("uid", uId)
                .putParams("story_id", storyId)
                .build()
        HttpRequestManager.sInst.doGet("api/story/info", params, object : SimpleCallBack<Story>(this) {
            override fun onRequestSuccess(data: Story?, successMsg: String?) {
                bindData("api/story/info", data, null)
            }

            // Every failure handler in this class first lets the base callback handle it, then
            // shows a toast only when the server supplied a message.
            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                errMsg?.apply { ToastUtils.show(errMsg) }
            }

        }, TypeTokenWrapper.getNetModelType(Story::class.java))
    }

    /**
     * Takes the same identifiers as getUGC but binds a Related result under its own endpoint key.
     */
    fun getRelated(unionId: String?, groupId: String?, uId: String?, storyId: String?) {
        val params = HttpParamsBuilder()
                .putParams("union_id", unionId)
                .putParams("group_id", groupId)
                .putParams("uid", uId)
                .putParams("story_id", storyId)
                .build()
        HttpRequestManager.sInst.doGet("api/story/related", params, object : SimpleCallBack<Related>(this) {
            override fun onRequestSuccess(data: Related?, successMsg: String?) {
                bindData("api/story/related", data, null)
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                errMsg?.apply { ToastUtils.show(errMsg) }
            }

        }, TypeTokenWrapper.getNetModelType(Related::class.java))
    }

    /**
     * Requests only when nothing is cached or remote forces a refresh. A success carrying null
     * data stores null, so the next plain call requests again.
     */
    fun getLikeList(remote: Boolean = false) {
        if (likeInfo == null || remote) {
            HttpRequestManager.sInst.doGet("api/user/recordids", null, object : SimpleCallBack<Like>(this) {
                override fun onRequestSuccess(data: Like?, successMsg: String?) {
                    likeInfo = data
                }

                override fun onRequestFailed(errCode: Int, errMsg: String?) {
                    super.onRequestFailed(errCode, errMsg)
                    errMsg?.apply { ToastUtils.show(errMsg) }
                }

            }, TypeTokenWrapper.getNetModelType(Like::class.java))
        }
    }

    /**
     * Keeps replies two levels deep. Replying to comment 7, whose parent is 3, sends parent 3 and
     * reply_uid set to comment 7's uid. Replying to top-level comment 3 (parent 0) sends parent 3
     * and reply_uid 0. A null comment sends a null parent and reply_uid 0.
     */
    fun comment(comment: Comment?, story: Story?, content: String) {
        val storyInfo = story?.storyInfo
        val params = HttpParamsBuilder()
                .putParams("union_id", storyInfo?.unionId)
                .putParams("group_id", storyInfo?.groupId)
                .putParams("uid", storyInfo?.uid)
                .putParams("story_id", storyInfo?.storyId)
                .putParams("parent_comment_id", if ((comment?.parentCommentId ?: 0) > 0) comment?.parentCommentId else comment?.commentId)
                .putParams("reply_uid", if ((comment?.parentCommentId ?: 0) > 0) comment?.uid else 0)
                .putParams("content", content)
                .build()
        HttpRequestManager.sInst.doPost("api/comment/add", params, object : SimpleCallBack<AddComment>(this) {
            override fun onRequestSuccess(data: AddComment?, successMsg: String?) {
                // The new comment's account is filled from the cached local account, and any
                // missing field becomes an empty string.
                val addComment = data?.commentInfo
                //发评论成功后，添加头像昵称
                val account = CommonCache.getInstance().accountInfo
                val avatar = account?.avatar ?: ""
                val gender = account?.gender ?: ""
                val nickname = account?.nickname ?: ""
                val uid = account?.uid ?: ""
                addComment?.account = Account(avatar, gender, nickname, uid)
                //添加新评论的标识
                CommentAdapter.list.add(addComment?.commentId?:0)
                // For a reply to a reply, the nickname is looked up in the story's accounts by the
                // replied-to comment's uid, and it may be null if that uid is missing. Otherwise
                // it is empty, matching the reply_uid rule above.
                addComment?.replyName = if((comment?.parentCommentId ?:0) > 0) story?.accounts?.get(comment?.uid)?.nickname else ""
                bindData("api/comment/add", addComment, null)
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                errMsg?.apply { ToastUtils.show(errMsg) }
            }

        }, TypeTokenWrapper.getNetModelType(AddComment::class.java))
    }

    /**
     * Fetches one page of replies under comment.commentId, starting after subLastCommentId, with
     * at most commentLimit items.
     */
    fun getCommentList(comment: Comment) {
        val params = HttpParamsBuilder()
                .putParams("story_id", comment.storyId)
                .putParams("parent_comment_id", comment.commentId)
                .putParams("last_comment_id", comment.subLastCommentId)
                .putParams("limit", commentLimit)
                .build()
        HttpRequestManager.sInst.doGet("api/comment/list", params, object : SimpleCallBack<CommentList?>(this) {
            override fun onRequestSuccess(data: CommentList?, successMsg: String?) {
                // The response is stamped with the parent's id, so whatever bindData drives can
                // tell which thread the page belongs to.
                data?.commentId = comment.commentId
                bindData("api/comment/list", data, null)
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                errMsg?.apply { ToastUtils.show(errMsg) }
            }

        }, TypeTokenWrapper.getNetModelType(CommentList::class.java))
    }

    /**
     * isGood is sent unchanged as "good"; this method does not touch likeInfo, which goodStory
     * updates separately.
     */
    fun likeStory(story: StoryInfo?, isGood: Int) {
        val params = HttpParamsBuilder()
                .putParams("union_id", story?.unionId)
                .putParams("group_id", story?.groupId)
                .putParams("uid", story?.uid)
                .putParams("story_id", story?.storyId)
                .putParams("good", isGood)
                .build()
        HttpRequestManager.sInst.doGet("api/story/good", params, object : SimpleCallBack<Any>(this) {
            override fun onRequestSuccess(data: Any?, successMsg: String?) {
                // The event carries the story id and the same isGood value that was sent, so
                // receivers learn the requested state without another request.
                send("event_comment_update", SimpleCommonModel(story?.storyId, isGood))
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                errMsg?.apply { ToastUtils.show(errMsg) }
            }

        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    /**
     * target must be a non-null View whose tag is a Comment; otherwise one of the two casts
     * throws.
     */
    fun likeComment(story: StoryInfo?, target: Any?) {
        val view = target as View
        val comment = view.tag as Comment
        val params = HttpParamsBuilder()
                .putParams("union_id", story?.unionId)
                .putParams("group_id", story?.groupId)
                .putParams("uid", story?.uid)
                .putParams("story_id", story?.storyId)
                .putParams("comment_id", comment.commentId)
                .putParams("good", if (!view.isSelected) LIKE else CANCEL_LIKE)
                .build()
        HttpRequestManager.sInst.doGet("api/comment/good", params, object : SimpleCallBack<Any>(this) {
            override fun onRequestSuccess(data: Any?, successMsg: String?) {
                // Only a bare event is sent; the view's selected state is not changed here.
                send("event_comment_update")
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                errMsg?.apply { ToastUtils.show(errMsg) }
            }

        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    /**
     * The followed user's id goes out as "fuid"; success binds no data, only the endpoint key.
     */
    fun follow(uId: String?) {
        val params = HttpParamsBuilder()
                .putParams("fuid", uId)
                .build()
        HttpRequestManager.sInst.doGet("api/follow/follow", params, object : SimpleCallBack<Any>(this) {
            override fun onRequestSuccess(data: Any?, successMsg: String?) {
                bindData("api/follow/follow", null, null)
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                errMsg?.apply { ToastUtils.show(errMsg) }
            }

        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    fun getGroupIM(groupId:String) {
        val params = HttpParamsBuilder()
                .putParams("group_id", groupId)
                .build()
        // Unlike the other calls, this passes a full URL, and the same string serves as the
        // bindData key.
        HttpRequestManager.sInst.doGet("https://chat-api.example/api/group/info", params, object : SimpleCallBack<GroupIMModel>(this) {
            override fun onRequestSuccess(data: GroupIMModel?, successMsg: String?) {
                // The requested group id is written onto the response before binding, so the bound
                // model carries the id it was fetched for.
                data?.groupId = groupId
                bindData("https://chat-api.example/api/group/info", data, null)
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                errMsg?.apply { ToastUtils.show(errMsg) }
            }

        }, TypeTokenWrapper.getNetModelType(GroupIMModel::class.java))
    }

    /**
     * ids is sent as a single preformatted string; success binds only the endpoint key.
     */
    fun delete(storyId:String?, uid : String?, ids:String) {
        val params = HttpParamsBuilder()
                .putParams("from_uid", uid)
                .putParams("from_story_id", storyId)
                .putParams("delete_ids", ids)
                .build()
        HttpRequestManager.sInst.doPost("api/story/delete", params, object : SimpleCallBack<Any>(this) {
            override fun onRequestSuccess(data: Any?, successMsg: String?) {
                bindData("api/story/delete", null, null)
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                errMsg?.apply { ToastUtils.show(errMsg) }
            }

        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    /**
     * A null comment or story leaves the matching parameters null, and the request is sent anyway.
     */
    fun deleteComment(comment: Comment?, story: Story?){
        val storyInfo = story?.storyInfo
        val params = HttpParamsBuilder()
                .putParams("union_id", storyInfo?.unionId)
                .putParams("group_id", storyInfo?.groupId)
                .putParams("uid", storyInfo?.uid)
                .putParams("story_id", storyInfo?.storyId)
                .putParams("comment_id", comment?.commentId)
                .build()
        HttpRequestManager.sInst.doGet("api/comment/delete", params, object : SimpleCallBack<Any>(this) {
            override fun onRequestSuccess(data: Any?, successMsg: String?) {
                // The response is ignored, and the caller's own comment object is bound, so the
                // receiver gets the exact comment that was deleted.
                bindData("api/comment/delete", comment, null)
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                errMsg?.apply { ToastUtils.show(errMsg) }
            }

        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }
}
