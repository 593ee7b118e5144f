/*
 * Keeps a most-recent-first list of up to 20 search strings. The list is loaded from CommonCache
 * in setViews, displayed through SearchHistoryAdapter, and written back on a background job in
 * onStop. Tapping an entry forwards the tap to listener and then moves that entry to the front.
 */
package com.lorvelix.bigbang.ui.controller.search

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.ui.adapter.SearchHistoryAdapter
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.pool.JobManager

/**
 * 搜索历史
 */
class SearchHistoryController(viewGroup: ViewGroup): BaseViewController(viewGroup), IRecyclerListener {
    companion object {
        const val KEY_SEARCH_HISTORY = "key_search_history"
        const val MAX_HISTORY_SIZE = 20
    }

    var adapter: SearchHistoryAdapter? = null
    var mData: MutableList<String> = mutableListOf()
    var listener: ItemClickViewListener? = null

    override fun setViews() {
        // If nothing is cached or the cached list is null, mData stays the empty list it was
        // initialised with.
        var cacheObj: SearchHistory? = CommonCache.getInstance().getCache(KEY_SEARCH_HISTORY,SearchHistory::class.java)
        if (cacheObj?.list != null) {
            // The cached list object is used directly, so later edits change that same list.
            mData = cacheObj.list!!
        }
        if (mData == null) {
            mData = mutableListOf()
        }
        adapter = SearchHistoryAdapter(context,mData)
        RecyclerViewUtil.init(context, rv.findViewById<RecyclerView>(R.id.recycle_history),adapter)
        adapter?.setOnItemClickListener(object: ItemClickViewListener {
            override fun onItemClick(position: Int, data: Any?) {
                listener?.onItemClick(position,data)
                // Removes the tapped entry so that addHistoryData can put it back at the front.
                // For example, tapping "c" at index 2 of [a, b, c] gives [c, a, b].
                if (position < mData.size) {
                    mData.removeAt(position)
                }
                addHistoryData(data as String)
            }
        })
    }

    /**
     * Removes any earlier copy of the string, inserts it at index 0, and trims to
     * MAX_HISTORY_SIZE. With 20 entries, adding a new string makes 21, and the entry at index 20,
     * the oldest, is dropped. One removal is enough because each call adds only one entry.
     */
    fun addHistoryData(str: String) {
        if (mData.contains(str)) {
            mData.remove(str)
        }
        mData.add(0,str)
        if (mData.size > MAX_HISTORY_SIZE) {
            mData.removeAt(MAX_HISTORY_SIZE)
        }
    }

    override fun onStop() {
        // Saves on a JobManager job. If adapter is null, the stored SearchHistory holds a null
        // list, which setViews treats as empty.
        JobManager.getInstance().submitRunnable(Runnable {
            //持久化
            CommonCache.getInstance().saveCache(KEY_SEARCH_HISTORY,SearchHistory(adapter?.data))
        })
    }

    /**
     * Wrapper stored under KEY_SEARCH_HISTORY and read back in setViews.
     */
    inner class SearchHistory(var list: MutableList<String>?)

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_search_history_controller
    }
}
