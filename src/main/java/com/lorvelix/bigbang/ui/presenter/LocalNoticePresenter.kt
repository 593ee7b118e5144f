/*
 * Polls a notice service for an unread count and for notice pages, and keeps the paging cursor and
 * unread total in companion fields shared by every presenter instance. Both requests send the same
 * page size and the current lastNoticeId, and their success callbacks update that cursor. A count
 * response adds to unReadCount and broadcasts "event_notice". A notice page is bound to the view,
 * then merged into the local cache on a background job.
 */
package com.lorvelix.bigbang.ui.presenter

import android.app.Activity
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.ui.ugc.browse.extension.send
import com.lorvelix.bigbang.ui.ugc.browse.model.Notice
import com.lorvelix.bigbang.ui.ugc.browse.model.NoticeCount
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.pool.JobManager

class LocalNoticePresenter(activity: Activity) : BasePresenter(activity) {

    companion object {
        const val NOTICE_LIST_CACHE = "notice_list"
        /**
         * Read by both requests, so whichever response arrives last sets the cursor the next call
         * sends.
         */
        var lastNoticeId: Int = 0
        var unReadCount: Int = 0
    }

    private val limit = 20


    fun getNoticeCount() {
        val params = HttpParamsBuilder()
                .putParams("limit", limit)
                .putParams("last_notice_id", lastNoticeId)
                .build()

        HttpRequestManager.sInst.doGet("https://notice.example/api/user/noticeCount", params, object : SimpleCallBack<NoticeCount>(this) {
            override fun onRequestSuccess(data: NoticeCount?, successMsg: String?) {
                // A null response resets the cursor to 0 instead of keeping the previous value.
                lastNoticeId = data?.lastNoticeId ?: 0
                // Accumulates across calls: totals of 3 then 2 give 5; nothing shown here resets
                // it.
                unReadCount += (data?.totalCount ?: 0)
                "event_notice".send()
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                // Base failure handling runs first, then a toast appears only when a message
                // exists.
                super.onRequestFailed(errCode, errMsg)
                errMsg?.let {
                    ToastUtils.show(it)
                }
            }
        }, TypeTokenWrapper.getNetModelType(NoticeCount::class.java))
    }

    fun getNotice() {
        val params = HttpParamsBuilder()
                .putParams("limit", limit)
                .putParams("last_notice_id", lastNoticeId)
                .build()
        HttpRequestManager.sInst.doGet("https://notice.example/api/user/notices", params, object : SimpleCallBack<Notice>(this) {
            override fun onRequestSuccess(data: Notice?, successMsg: String?) {
                bindData("https://notice.example/api/user/notices", data, null)
                var id = 0
                // Only a non-empty page moves the cursor; if the first item lacks a body or
                // noticeId, id stays 0 and the cursor resets to 0.
                if ((data?.list?.size ?: 0) > 0) {
                    data?.list?.first()?.body?.noticeId?.let { id = it }
                    lastNoticeId = id
                }

                data?.let { notice ->
                    notice.list?.let { list ->
                        JobManager.getInstance().submitRunnable {
                            CommonCache.getInstance().getCache(NOTICE_LIST_CACHE, Notice::class.java)?.let {
                                // The new page goes ahead of cached entries: cached [5,4] plus
                                // fetched [7,6] becomes [7,6,5,4].
                                it.list?.addAll(0, list)
                                CommonCache.getInstance().saveCache(NOTICE_LIST_CACHE, it)
                            } ?: run {
                                // With no cache yet, the whole response is stored as is.
                                CommonCache.getInstance().saveCache(NOTICE_LIST_CACHE, notice)
                            }
                        }
                    }
                }
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                super.onRequestFailed(errCode, errMsg)
                errMsg?.let {
                    ToastUtils.show(it)
                }
            }
        }, TypeTokenWrapper.getNetModelType(Notice::class.java))
    }

}
