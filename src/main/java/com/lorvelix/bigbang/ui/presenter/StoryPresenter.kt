/*
 * Fetches pages of stories from several HTTP endpoints and toggles a like, passing results to the
 * view through bindData with a key that names the list. Each list request asks for 20 items. On
 * success it attaches an account object to every story from the response before binding; on
 * failure it binds the key "error" with no data. Pages continue from a last-story-id cursor,
 * except for liked stories, which use a numeric start offset.
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.ui.model.StoryListModel
import com.lorvelix.bigbang.ui.ugc.browse.model.StoryInfo
import com.lorvelix.bigbang.ui.ugc.browse.presenter.UGCBrowsePresenter
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper

class StoryPresenter(activity: Activity) : BasePresenter(activity) {
    /**
     * These are the keys passed as the first bindData argument, so the view can tell which request
     * a result belongs to.
     */
    companion object {
        const val HOME_FOLLOW_LIST = "home_follow_list"
        const val HOME_LIST = "home_list"
        const val GROUP_LIST = "group_list"
        const val PROFILE_LIST = "profile_list"
        const val LIKE_LIST = "like_list"
        const val LIKE_STORY = "like_story"
    }

    /**
     * refresh is sent as given, and the story list is bound under HOME_LIST.
     */
    fun getHomeStory(refresh: Int) {
        HttpRequestManager.getInst().doGet("api/home/story", HttpParamsBuilder().putParams("refresh", refresh).putParams("limit", 20).build(),
            object : SimpleCallBack<StoryListModel>(this) {
                override fun onRequestSuccess(data: StoryListModel?, successMsg: String?) {
                    super.onRequestSuccess(data, successMsg)
                    // A null body binds nothing, so the view gets neither a list nor an error.
                    data?.let {
                        val list = it.list
                        for (info in list) {
                            // Accounts are keyed by the string form of fromUid here, so a story
                            // whose fromUid has no entry gets a null account.
                            info.account = it.accounts[info.fromUid.toString()]
                        }
                        bindData(HOME_LIST, null, list)
                    }

                }

                override fun onRequestFailed(errCode: Int, errMsg: String?) {
                    super.onRequestFailed(errCode, errMsg)
                    // Failure binds the shared "error" key, which does not say which list failed.
                    bindData("error", null, null)
                }
            }, TypeTokenWrapper.getNetModelType(StoryListModel::class.java))
    }

    /**
     * Pages by the id of the last story already shown rather than by an offset.
     */
    fun getHomeFollowStory(lastStoryId: String?) {
        HttpRequestManager.getInst().doGet("api/story/follow", HttpParamsBuilder().putParams("last_story_id", lastStoryId).putParams("limit", 20).build(),
            object : SimpleCallBack<StoryListModel>(this) {
                override fun onRequestSuccess(data: StoryListModel?, successMsg: String?) {
                    super.onRequestSuccess(data, successMsg)
                    data?.let {
                        val list = it.list
                        for (info in list) {
                            info.account = it.accounts[info.fromUid.toString()]
                        }
                        bindData(HOME_FOLLOW_LIST, null, list)
                    }

                }

                override fun onRequestFailed(errCode: Int, errMsg: String?) {
                    super.onRequestFailed(errCode, errMsg)
                    bindData("error", null, null)
                }
            }, TypeTokenWrapper.getNetModelType(StoryListModel::class.java))
    }

    fun getGroupStory(groupId: String?, lastStoryId: String?) {
        HttpRequestManager.getInst().doGet("api/group/story",
            HttpParamsBuilder().putParams("group_id", groupId)
                .putParams("last_story_id", lastStoryId).putParams("limit", 20).build(),
            object : SimpleCallBack<StoryListModel>(this) {
                override fun onRequestSuccess(data: StoryListModel?, successMsg: String?) {
                    super.onRequestSuccess(data, successMsg)
                    data?.let {
                        val list = it.list
                        for (info in list) {
                            // Unlike the home lists, accounts here are looked up by uid, not by
                            // fromUid.
                            info.account = it.accounts[info.uid]
                        }
                        bindData(GROUP_LIST, null, list)
                    }

                }

                override fun onRequestFailed(errCode: Int, errMsg: String?) {
                    super.onRequestFailed(errCode, errMsg)
                    bindData("error", null, null)
                }
            }, TypeTokenWrapper.getNetModelType(StoryListModel::class.java))
    }

    fun getUserStory(uid: String?, lastStoryId: String?) {
        HttpRequestManager.getInst().doGet("api/user/story",
            HttpParamsBuilder().putParams("uid", uid)
                .putParams("last_story_id", lastStoryId).putParams("limit", 20).build(),
            object : SimpleCallBack<StoryListModel>(this) {
                override fun onRequestSuccess(data: StoryListModel?, successMsg: String?) {
                    super.onRequestSuccess(data, successMsg)
                    data?.let {
                        val list = it.list
                        for (info in list) {
                            // Every story on a profile shares the single account object returned
                            // with the response.
                            info.account = it.account
                        }
                        bindData(PROFILE_LIST, null, list)
                    }

                }

                override fun onRequestFailed(errCode: Int, errMsg: String?) {
                    super.onRequestFailed(errCode, errMsg)
                    bindData("error", null, null)
                }
            }, TypeTokenWrapper.getNetModelType(StoryListModel::class.java))
    }

    /**
     * Pages by a numeric offset that defaults to 0, and reads story_list instead of list from the
     * response.
     */
    fun getLikeStory(start: Int = 0) {
        HttpRequestManager.getInst().doGet("api/story/goodlist",
            HttpParamsBuilder().putParams("start", start).putParams("limit", 20).build(),
            object : SimpleCallBack<StoryListModel>(this) {
                override fun onRequestSuccess(data: StoryListModel?, successMsg: String?) {
                    super.onRequestSuccess(data, successMsg)
                    data?.let {
                        val list = it.story_list
                        for (info in list) {
                            info.account = it.accounts[info.uid]
                        }
                        bindData(LIKE_LIST, null, list)
                    }

                }

                override fun onRequestFailed(errCode: Int, errMsg: String?) {
                    super.onRequestFailed(errCode, errMsg)
                    bindData("error", null, null)
                }
            }, TypeTokenWrapper.getNetModelType(StoryListModel::class.java))
    }

    fun likeStory(story: StoryInfo?) {
        // good is 0 when UGCBrowsePresenter.isGood reports the story as already liked and 1
        // otherwise, so the same call both likes and unlikes. A null story sends null for every
        // id.
        val map = HttpParamsBuilder().putParams("union_id", story?.unionId)
            .putParams("group_id", story?.groupId).putParams("uid", story?.uid)
            .putParams("story_id", story?.storyId)
            .putParams("good", if (UGCBrowsePresenter.isGood(story?.storyId)) 0 else 1).build()
        // Only success is overridden here, so a failed request binds nothing from this method; on
        // success the story itself is bound under LIKE_STORY with no list.
        HttpRequestManager.getInst().doGet("api/story/good", map, object : SimpleCallBack<Any>(this) {
            override fun onRequestSuccess(data: Any?, successMsg: String?) {
                super.onRequestSuccess(data, successMsg)
                bindData(LIKE_STORY, story, null)
            }
        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

}
