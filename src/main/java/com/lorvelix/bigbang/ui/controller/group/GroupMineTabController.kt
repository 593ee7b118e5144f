/*
 * Shows the user's own groups on top of GroupListController. After the parent's setViews it
 * listens for two dispatcher events and seeds the list from a Realm cache of GroupMineModel rows.
 * A reselected home tab asks for more data while the tab is visible. A newly created group is put
 * at the top of the list.
 */
package com.lorvelix.bigbang.ui.controller.group

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.database.RealmHelper
import com.lorvelix.bigbang.base.database.callback.RealmQueryCallBack
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.ui.model.GroupMineModel
import io.realm.RealmObject

class GroupMineTabController(var activity: FragmentActivity, mGroupType: String?) : GroupListController(activity, mGroupType) {

    override fun setViews() {
        super.setViews()

        EventDispatcher.getInstance().observer("event_new_group", activity, this)

        EventDispatcher.getInstance().observer("event_home_tab_reselect", activity, this)

        getCacheData()
    }

    private fun getCacheData() {
        RealmHelper.getInstance().queryAllAsync(GroupMineModel::class.java, object : RealmQueryCallBack {
            override fun backList(data: List<out RealmObject>) {
                super.backList(data)
                data.apply {
                    // Cached rows are used only if the list is still empty. Entries whose
                    // getGroupInfoModel returns null are skipped.
                    if (mListData.size == 0 && this.size > 0) {
                        val list = ArrayList<GroupInfoModel>()
                        val items = data as MutableList<GroupMineModel>
                        items.forEach {
                            it.getGroupInfoModel()?.apply {
                                list.add(this)
                            }
                        }

                        // the query answers on RealmThread; the list changes on the main thread, unless loaded meanwhile
                        activity.runOnUiThread { if (mListData.size == 0) mAdapter?.refreshData(list) }
                    }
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

        // The parent's callback sees every event first. Events without a name or payload are then
        // ignored here.
        if (obj == null || event == null) {
            return
        }


        when (event) {
            "event_home_tab_reselect" -> {
                // The payload must be an Int or the cast throws, though its value is unused.
                val tab = obj as Int
                if (this.isVisible) {
                    changeMoreData()
                }
            }

            "event_new_group" -> {
                val model = obj as GroupInfoModel
                // For an empty list, switchView(true) runs first. Then the group is put first and
                // the list scrolls to position 0 so it is in view.
                if (mListData.size == 0) {
                    switchView(true)
                }

                mAdapter?.apply {
                    this.appendFirstData(model)
                }

                getRv().findViewById<RecyclerView>(R.id.group_list_recycler_view)?.scrollToPosition(0)
            }
        }
    }
}
