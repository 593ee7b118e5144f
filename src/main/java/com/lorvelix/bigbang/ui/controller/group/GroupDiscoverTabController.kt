/*
 * Group list for the discover tab that shows cached groups from the local Realm store until other
 * data arrives, and reloads when the home tab is reselected. setViews runs the parent's setup
 * first, subscribes to the reselect event, then starts an async query of GroupDiscoverModel rows.
 * The rows are unwrapped to their GroupInfoModel and handed to the adapter on the UI thread, but
 * only while the list is still empty, so data loaded in the meantime is not replaced by the cache.
 */
package com.lorvelix.bigbang.ui.controller.group

import androidx.fragment.app.FragmentActivity

import com.lorvelix.bigbang.base.database.RealmHelper
import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.ui.model.GroupDiscoverModel

import io.realm.RealmObject

class GroupDiscoverTabController(var activity: FragmentActivity, mGroupType: String?) :
    GroupListController(activity, mGroupType) {

    override fun setViews() {
        super.setViews()

        EventDispatcher.getInstance().observer("event_home_tab_reselect", activity, this)
        getCacheData()
    }

    private fun getCacheData() {
        RealmHelper.getInstance().queryAllAsync(GroupDiscoverModel::class.java, object : RealmQueryCallBack {
            override fun backList(data: List<out RealmObject>) {
                super.backList(data)
                // The emptiness test here skips building a list when data is already present. Rows
                // whose groupInfoModel is null are dropped: three cached rows with one null group
                // give two items.
                if (mListData.size == 0 && data.isNotEmpty()) {
                    val listData = mutableListOf<GroupInfoModel>()
                    (data as MutableList<GroupDiscoverModel>).forEach {
                        it.groupInfoModel?.apply {
                            listData.add(this)
                        }
                    }
                    // the query answers on RealmThread; the list changes on the main thread, unless loaded meanwhile
                    activity.runOnUiThread { if (mListData.size == 0) mAdapter?.refreshData(listData) }
                }
            }

            override fun backEmpty() {
                super.backEmpty()
            }

            override fun backObject(data: RealmObject) {
                super.backObject(data)
            }
        })
    }

    override fun callback(event: String?, obj: Any?) {
        super.callback(event, obj)

        obj?.apply {
            when (event) {
                "event_home_tab_reselect" -> {
                    obj as Int
                    // Only the visible tab reacts, so a reselect reloads just the list on screen.
                    if (isVisible) {
                        changeMoreData()
                    }
                }
            }
        }
    }

}
