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
import com.lorvelix.flycotablayout.SlidingTabLayout

/**
 * Notices page of the messages tab: the cached notices first, then the newer ones fetched each
 * time the page is shown while some are unread. While the page is hidden the unread count shows
 * as a badge on its tab.
 */
class LocalNoticeController(val activity: FragmentActivity) : BaseTabViewController(activity) {
    private var mPresenter: LocalNoticePresenter? = null
    private var mAdapter: LocalNoticeAdapter? = null
    private var mTabLayout: SlidingTabLayout? = null

    override fun onCreateLayoutId(): Int? = R.layout.layout_local_notice

    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if (mPresenter == null) {
            mPresenter = LocalNoticePresenter(activity)
        }
        @Suppress("UNCHECKED_CAST")
        return mPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    override fun setViews() {
        if (mAdapter != null) return
        mAdapter = LocalNoticeAdapter(activity).apply { init() }
        (rv as RecyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = mAdapter
        }
        EventDispatcher.getInstance().observer("event_notice", activity, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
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
        getControPresenter()
        mPresenter?.getNoticeCount()
    }

    override fun onUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser && (isExpire() || LocalNoticePresenter.unReadCount > 0)) loadNotices()
    }

    private fun loadNotices() {
        LocalNoticePresenter.unReadCount = 0
        mTabLayout?.hideMsg(TAB_NOTICE)
        mPresenter?.getNotice()
    }

    private fun showCount() {
        if (LocalNoticePresenter.unReadCount > 0) mTabLayout?.showMsg(TAB_NOTICE, LocalNoticePresenter.unReadCount)
    }

    override fun bind(tag: String?, model: IBaseModel?, list: MutableList<Any>?) {
        if (tag == "https://notice.example/api/user/notices") mAdapter?.update(model)
    }

    companion object {
        /** the notices page's place among the messages tab's pages */
        const val TAB_NOTICE = 1
    }
}
