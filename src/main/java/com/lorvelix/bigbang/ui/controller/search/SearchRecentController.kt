/*
 * Keeps and shows two short histories of search hits, one of groups and one of users, stored in
 * Realm. The companion functions write an entry inside an async transaction and evict the oldest
 * entry by time once the table holds 20. setViews reads up to 20 of each, newest first, and builds
 * a horizontal list for each non-empty history, with taps opening the group cover or profile
 * screen. The close icons route through onClick, which clears the matching table and runs
 * deleteAnim to fade that section out.
 */
package com.lorvelix.bigbang.ui.controller.search

import android.animation.ValueAnimator
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.database.RealmHelper
import com.lorvelix.bigbang.common.itemdecoration.LinearItemDecoration
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.im.model.SearchGroupInfo
import com.lorvelix.bigbang.im.model.SearchUserInfo
import com.lorvelix.bigbang.im.model.body.JoinFromInfoModel
import com.lorvelix.bigbang.ui.activity.group.GroupCoverActivity
import com.lorvelix.bigbang.ui.activity.profile.ProfileActivity
import com.lorvelix.bigbang.ui.adapter.SearchRecentAdapter
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.utils.SystemTool

import io.reactivex.functions.Consumer
import io.realm.Realm
import io.realm.RealmObject
import io.realm.Sort

import java.io.Serializable

class SearchRecentController(viewGroup: ViewGroup) : BaseViewController(viewGroup), IRecyclerListener, View.OnClickListener {
    companion object {
        fun recordGroupHistory(groupInfo: GroupInfoModel) {
            RealmHelper.getInstance().transactionAsync(Realm.Transaction { realm ->
                // History holds at most 20 entries: drop the oldest before adding a new one
                val find = realm.where(SearchGroupInfo::class.java)
                if (find.findAll().size == 20) {
                    // Sorting by time ascending puts the oldest entry first, so findFirst picks
                    // the one to evict.
                    val need = find.sort("time", Sort.ASCENDING).findFirst()
                    if (need != null) {
                        need.deleteFromRealm()
                    }
                }
                // The current time stamps the entry; both the eviction sort above and the
                // newest-first query in setViews order by this field.
                val searchGroupInfo = SearchGroupInfo(groupInfo, System.currentTimeMillis(), groupInfo.group_id)
                realm.copyToRealmOrUpdate(searchGroupInfo)
            })
        }

        fun recordUserHistory(accountModel: AccountInfo) {
            RealmHelper.getInstance().transactionAsync(Realm.Transaction { realm ->
                // History holds at most 20 entries: drop the oldest before adding a new one
                val find = realm.where(SearchUserInfo::class.java)
                if (find.findAll().size == 20) {
                    val need = find.sort("time", Sort.ASCENDING).findFirst()
                    if (need != null) {
                        need.deleteFromRealm()
                    }
                }
                // The account is reduced to a SimpleUserModel before storage and is timestamped
                // the same way as group entries, with its uid passed alongside.
                val searchUserInfo = SearchUserInfo(SimpleUserModel(accountModel), System.currentTimeMillis(), accountModel.uid)
                realm.copyToRealmOrUpdate(searchUserInfo)
            })
        }
    }

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_search_recent_controller
    }

    override fun setViews() {
        // Neither query filters anything; each is capped at 20 rows and sorted by time descending,
        // so the adapters receive the newest entries first.
        RealmHelper.getInstance().queryAllByParams(SearchGroupInfo::class.java, null, 20, "time", Sort.DESCENDING)?.subscribe(Consumer { list ->
            list?.let {
                if (it.isNotEmpty()) {
                    val layout = rv?.findViewById<RelativeLayout>(R.id.layout_search_room_recent)!!
                    layout.visibility = View.VISIBLE
                    // Type 2 marks the group list for SearchRecentAdapter, and the user list below
                    // passes 1.
                    initCacheData(it as MutableList<RealmObject>, 2, rv!!.findViewById<RecyclerView>(R.id.recycle_recent_room))
                } else {
                    // With no group history this code leaves the group section's visibility
                    // unchanged, and it sets the user section's top margin to 25dp so that section
                    // sits near the top instead of below the group block.
                    val layoutParams = rv?.findViewById<RelativeLayout>(R.id.layout_search_user_recent)!!.layoutParams as FrameLayout.LayoutParams
                    layoutParams.topMargin = SystemTool.dip2px(context, 25f)
                }
            }
        })
        RealmHelper.getInstance().queryAllByParams(SearchUserInfo::class.java, null, 20, "time", Sort.DESCENDING)?.subscribe(Consumer { list ->
            list?.let {
                if (it.isNotEmpty()) {
                    val layout = rv?.findViewById<RelativeLayout>(R.id.layout_search_user_recent)!!
                    layout.visibility = View.VISIBLE
                    initCacheData(it as MutableList<RealmObject>, 1, rv!!.findViewById<RecyclerView>(R.id.recycle_recent_user))
                }
            }
        })
        rv!!.findViewById<ImageView>(R.id.close_room_search_recent).setOnClickListener(this)
        rv!!.findViewById<ImageView>(R.id.close_user_search_recent).setOnClickListener(this)
    }

    /**
     * Builds an adapter over the cached rows, attaches it as a horizontal list and returns it. The
     * tap listener dispatches on the row's class, so one listener body serves both the group list
     * (type 2) and the user list (type 1).
     */
    fun initCacheData(data: MutableList<RealmObject>, type: Int, recyclerView: RecyclerView): SearchRecentAdapter {
        val searchRecentAdapter = SearchRecentAdapter(context, data, type)
        RecyclerViewUtil.initHorizontal(context, recyclerView, searchRecentAdapter)
        recyclerView.addItemDecoration(LinearItemDecoration(0, 0))
        searchRecentAdapter.setOnItemClickListener(object : ItemClickViewListener {
            override fun onItemClick(position: Int, dta: Any?) {
                if (dta is SearchGroupInfo) {
                    val intent = Intent(context, GroupCoverActivity::class.java)
                    intent.putExtra("group", dta.gid)
                    // Along with the group id, a join-source model carrying an empty first field,
                    // a fixed label and code 5 is sent as a Serializable extra.
                    intent.putExtra("join_from", JoinFromInfoModel("", "房间搜索", 5) as Serializable)
                    context?.startActivity(intent)
                } else if (dta is SearchUserInfo) {
                    val intent = Intent(context, ProfileActivity::class.java)
                    intent.putExtra("uid", dta.uid)
                    context?.startActivity(intent)
                }
            }
        })
        return searchRecentAdapter
    }

    override fun onClick(v: View?) {
        // The tapped view is compared by identity with fresh lookups of the two close icons, which
        // are the only views that setViews gives this listener.
        if (v == rv!!.findViewById<ImageView>(R.id.close_room_search_recent)) {
            deleteAnim(true)
            RealmHelper.getInstance().deleteAllAsync(SearchGroupInfo::class.java, null)
        } else if (v == rv!!.findViewById<ImageView>(R.id.close_user_search_recent)) {
            deleteAnim(false)
            RealmHelper.getInstance().deleteAllAsync(SearchUserInfo::class.java, null)
        }
    }

    /**
     * Animates from 0 to 1 over 400 ms. Clearing the group history fades that section out and
     * shrinks the user section's top margin from 165dp to 0, so the user section slides up.
     * Clearing the user history only fades the user section.
     */
    fun deleteAnim(isDeleteRoom: Boolean) {
        rv?.let {
            val value = ValueAnimator.ofFloat(0f, 1f)
            value.duration = 400
            value.addUpdateListener { animation ->
                val floatValue = animation.animatedValue as Float
                if (isDeleteRoom) {
                    it.findViewById<RelativeLayout>(R.id.layout_search_room_recent).alpha = 1 - floatValue
                    val layoutParams = it.findViewById<RelativeLayout>(R.id.layout_search_user_recent).layoutParams as FrameLayout.LayoutParams
                    // Worked number: at floatValue 0.5 the margin is half of 165dp in pixels, and
                    // it reaches 0 when the animation ends.
                    layoutParams.topMargin = (SystemTool.dip2px(it.context, 165f) - SystemTool.dip2px(it.context, 165f) * floatValue).toInt()
                    // Changing layoutParams in place does not trigger a layout pass by itself, so
                    // requestLayout is needed for the new margin to show on each frame.
                    it.findViewById<RelativeLayout>(R.id.layout_search_user_recent).requestLayout()
                } else {
                    it.findViewById<RelativeLayout>(R.id.layout_search_user_recent).alpha = 1 - floatValue
                }
            }
            value.start()
        }
    }
}
