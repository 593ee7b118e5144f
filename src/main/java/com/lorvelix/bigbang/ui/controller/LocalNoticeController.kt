/*
 * setViews builds the list once and subscribes to "event_notice": a visible page refetches, a
 * hidden one only redraws the badge. loadNotices clears the unread count and moves the shared
 * lastNoticeId up to the newest notice listed. It then asks for notices from there, unless that
 * same cursor is already on its way. bind clears the cursor in flight and records the newest id.
 */
package com.lorvelix.bigbang.ui.controller

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.adapter.LocalNoticeAdapter
import com.lorvelix.bigbang.ui.presenter.LocalNoticePresenter
import com.lorvelix.bigbang.ui.ugc.browse.model.Notice
import com.lorvelix.flycotablayout.SlidingTabLayout

/**
 * Notices page of the messages tab: the cached notices first, then the newer ones fetched each
 * time the page is shown while some are unread. While the page is hidden the unread count shows
 * as a badge on its tab.
 */
class LocalNoticeController(val activity: FragmentActivity) : BaseTabViewController(activity) {
    /**
     * Created lazily by getControPresenter, which is why loadCount calls that method before it
     * uses mPresenter.
     */
    private var mPresenter: LocalNoticePresenter? = null
    private var mAdapter: LocalNoticeAdapter? = null
    private var mTabLayout: SlidingTabLayout? = null
    /**
     * The cursor of the notices fetch on its way (-1: none), and the newest notice listed. A page
     * shown at once asks from its hint and again on the count's reply, and that reply, when it
     * comes after the fetch's, hands back the older cursor it was asked with: either way one
     * cursor asked twice lists its notices twice.
     */
    private var mFetchFrom = -1
    /**
     * Only grows: bind keeps the larger of this value and the first listed notice's id.
     */
    private var mNewest = 0

    override fun onCreateLayoutId(): Int? = R.layout.layout_local_notice

    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if (mPresenter == null) {
            mPresenter = LocalNoticePresenter(activity)
        }
        @Suppress("UNCHECKED_CAST")
        return mPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun setViews() {
        // Guards against a second call adding another adapter and another event_notice observer.
        if (mAdapter != null) return
        mAdapter = LocalNoticeAdapter(activity).apply { init() }
        (rv as RecyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = mAdapter
        }
        EventDispatcher.getInstance().observer("event_notice", activity, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                // A hidden page only shows the count; loadNotices clears it once the page is
                // shown.
                if (isVisible) loadNotices() else showCount()
            }
        })
    }

    /**
     * Keeps the tab strip for the badge and asks the server how many notices are new.
     */
    fun loadCount(tabLayout: SlidingTabLayout?) {
        mTabLayout = tabLayout
        showCount()
        // Makes sure mPresenter exists; without this call the ?. below would do nothing.
        getControPresenter()
        mPresenter?.getNoticeCount()
    }

    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
        // a fetch that never came back is asked again when the page is shown again
        if (!isVisibleToUser) mFetchFrom = -1
        // A pending unread count fetches on show even when the data has not expired: with
        // unReadCount 3, the page refetches.
        if (isVisibleToUser && (isExpire() || LocalNoticePresenter.unReadCount > 0)) loadNotices()
    }

    private fun loadNotices() {
        // The count is cleared before the fetch, so the badge and a later hint see nothing unread
        // while it runs.
        LocalNoticePresenter.unReadCount = 0
        mTabLayout?.hideMsg(TAB_NOTICE)
        // lastNoticeId never moves back: lastNoticeId 40 and mNewest 57 give 57, the cursor
        // compared below.
        LocalNoticePresenter.lastNoticeId = maxOf(LocalNoticePresenter.lastNoticeId, mNewest)
        // A second call with the same cursor is dropped while the first is pending; once bind or a
        // hide resets mFetchFrom to -1, the call goes through again.
        if (mFetchFrom == LocalNoticePresenter.lastNoticeId) return
        mFetchFrom = LocalNoticePresenter.lastNoticeId
        mPresenter?.getNotice()
    }

    private fun showCount() {
        // Nothing is drawn at zero; hiding the badge is left to loadNotices.
        if (LocalNoticePresenter.unReadCount > 0) mTabLayout?.showMsg(TAB_NOTICE, LocalNoticePresenter.unReadCount)
    }

    override fun bind(tag: String?, model: IBaseModel?, list: MutableList<Any>?) {
        if (tag == "https://notice.example/api/user/notices") {
            // The reply ends the fetch in flight, so the next loadNotices may ask again.
            mFetchFrom = -1
            (model as Notice?)?.list?.firstOrNull()?.body?.noticeId?.let { mNewest = maxOf(mNewest, it) }
            mAdapter?.update(model)
        }
    }

    companion object {
        /** the notices page's place among the messages tab's pages */
        const val TAB_NOTICE = 1
    }
}
