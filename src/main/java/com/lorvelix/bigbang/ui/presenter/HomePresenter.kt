/*
 * Drives a four-tab home screen: it builds tab entries from a string array and two icon arrays,
 * creates and caches one fragment per tab index on demand, and forwards tab changes and the unread
 * message count to a LocalNoticeBusinessLogic. loadData() must run before setCurTab() for tab
 * changes to reach the notice logic, because that object is created in initTabs(). It also fetches
 * the user's account into CommonCache. When a stored timestamp exists, it asks the server how many
 * new followers have arrived since then.
 */
package com.lorvelix.bigbang.ui.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.util.SparseArray

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.fragment.BaseFragment
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.push.navigation.NavigationUtils
import com.lorvelix.bigbang.ui.fragment.DiscoverFragment
import com.lorvelix.bigbang.ui.fragment.GroupContentFragment
import com.lorvelix.bigbang.ui.fragment.MessageFragment
import com.lorvelix.bigbang.ui.fragment.MineFragment
import com.lorvelix.bigbang.ui.model.NewFanCount
import com.lorvelix.bigbang.ui.model.TabItemModel
import com.lorvelix.bigbang.ui.model.login.UserModel
import com.lorvelix.bigbang.ui.notification.LocalNoticeBusinessLogic
import com.lorvelix.bigbang.ui.ugc.browse.extension.send
import com.lorvelix.flycotablayout.listener.CustomTabEntity
import com.lorvelix.log.CommonLogger
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.pool.JobManager

import java.util.ArrayList

class HomePresenter(activity: Activity?) : BasePresenter(activity) {

    val TAG: String = HomePresenter::class.java.simpleName

    /**
     * Fragments keyed by tab index; getFragment() fills it lazily, and the whole map is passed to
     * the notice logic on every tab change.
     */
    var mFragmentList: SparseArray<BaseFragment>? = SparseArray()

    var mTabList: ArrayList<CustomTabEntity>? = ArrayList()

    /**
     * Indexed by tab position in the same order as R.array.tab_name_array; initTabs() reads one
     * entry per tab name, so this array needs at least as many entries as there are names.
     */
    val TAB_ICON_NORMAL: IntArray = intArrayOf(
            R.mipmap.ic_room_normal,
            R.mipmap.ic_discover_normal,
            R.mipmap.ic_msg_normal,
            R.mipmap.ic_mine_normal
    )

    var mLocalNoticeBusinessLogic: LocalNoticeBusinessLogic? = null

    val TAB_ICON_SELECTED: IntArray = intArrayOf(
            R.mipmap.ic_room_selected,
            R.mipmap.ic_discover_selected,
            R.mipmap.ic_msg_selected,
            R.mipmap.ic_mine_selected
    )

    /**
     * -1 means no tab has been chosen yet, and getFragment() then returns null.
     */
    var mCurTab: Int = -1

    @SuppressLint("CheckResult")
    override fun loadData() {
        initTabs()
        bindData("initTab", null, null)
    }

    private fun initTabs() {
        val tabNameList: Array<String> = mContext.resources.getStringArray(R.array.tab_name_array)
        val tabCount: Int = tabNameList.size
        for (i in 0 until tabCount) {
            mTabList?.let {
                it.add(TabItemModel(tabNameList[i], TAB_ICON_SELECTED[i], TAB_ICON_NORMAL[i]))
            }
        }
        mLocalNoticeBusinessLogic = LocalNoticeBusinessLogic()
    }

    fun setCurTab(curTab: Int, ismisFromPush: Boolean = false) {
        this.mCurTab = curTab
        this.misFromPush = ismisFromPush
        NavigationUtils.mCurTabHome = mCurTab.toString()
        // Before loadData() this is null and the tab change is not forwarded.
        if (mLocalNoticeBusinessLogic != null) {
            mLocalNoticeBusinessLogic!!.setCurTab(mCurTab, mFragmentList, misFromPush)
}

    }

    var misFromPush: Boolean = false

    fun getTabList(): ArrayList<CustomTabEntity>? {
        return mTabList
    }

    fun getFragment(): BaseFragment? {
        var fragment: BaseFragment? = null
        if (mCurTab < 0) return null
        if (null != mFragmentList) {
            fragment = mFragmentList?.get(mCurTab)
        }
        if (fragment != null) {
            CommonLogger.i(TAG, "getFragment use cache tabIndex=" + mCurTab)
            return fragment
        }
        CommonLogger.e(TAG, "getFragment generate new fragment tabIndex=" + mCurTab)
        val nBundle = Bundle()
        nBundle.putInt("tabIndex", mCurTab)
        // Index 0 maps to GroupContentFragment, 1 to DiscoverFragment, 2 to MessageFragment and 3
        // to MineFragment; any other index leaves fragment null, so null is stored and returned.
        when (mCurTab) {
            0 -> {
                fragment = GroupContentFragment()
            }
            1 -> {
                fragment = DiscoverFragment()
            }
            2 -> {
                fragment = MessageFragment()
            }

            3 -> {
                fragment = MineFragment()
            }

        }

        fragment?.arguments = nBundle
        if (null != mFragmentList) {
            mFragmentList?.put(mCurTab, fragment)
        }
        // The notice logic's callback fires only when the message tab's fragment is newly created,
        // since a cached fragment returns earlier.
        if (mCurTab == 2) {
            mLocalNoticeBusinessLogic?.mNewFragmentCallBacl?.invoke()
        }
        return fragment
    }

    /**
     * Setting the count also pushes it into the notice logic when that object exists.
     */
    var newMsg: Int = 0
        set(value) {
            field = value
            mLocalNoticeBusinessLogic?.newMsg = value
        }

    fun getUserInfo(uid: String?) {
        HttpRequestManager.getInst().doGet("api/user/info", HttpParamsBuilder()
                .putParams("uid", uid).build(),
                object : SimpleCallBack<UserModel>(this) {
                    override fun onRequestSuccess(result: UserModel?, method: String?) {
                        result?.let {
                            // Only a non-null account is cached; a null result or a null account
                            // leaves the cache unchanged.
                            result.account?.let {
                                it -> CommonCache.getInstance().saveAccountInfo(it)
                            }
                        }
                    }
                }, TypeTokenWrapper.getNetModelType<UserModel>(UserModel::class.java))
    }

    fun getNewFans() {
        val ctime =
                CommonCache.getInstance().getLongCache("fan_follow_info_ctime")
        // Without a saved timestamp (0) the request is skipped.
        if (ctime == 0L) {
            return
        }
        HttpRequestManager.getInst().doGet("api/follow/newfollowcount", HttpParamsBuilder()
                .putParams("time", ctime).build(),
                object : SimpleCallBack<NewFanCount>(this) {
                    override fun onRequestSuccess(result: NewFanCount?, method: String?) {
                        super.onRequestSuccess(result, method)
                        result?.run {
                            // The new count is added to the shared unread total, an event
                            // announces it, and the raw count is written to the cache on a
                            // background job; for example, an unread total of 3 and a count of 2
                            // gives 5, while the cache stores 2.
                            ProfilePresenter.unReadCount += result.count
                            send("event_notice_fan_new")
                            JobManager.getInstance().submitRunnable {
                                CommonCache.getInstance().saveIntCache("fan_follow_new_count", result.count)
                            }
                        }
                    }

                    override fun onRequestFailed(errorCode: Int, errorInfo: String?) {
                        super.onRequestFailed(errorCode, errorInfo)
                    }
                }, TypeTokenWrapper.getNetModelType<NewFanCount>(NewFanCount::class.java))
    }
}
