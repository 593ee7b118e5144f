/*
 * Shows tag suggestions for a search key, with the typed key as the first entry and tags from the
 * search appended after it. setViews builds the adapter over mData and resets the list, and
 * setSearhKey replaces the list with the key and asks searchPresenter for "api/search/tag". The
 * reply arrives through bind with tag "type_search", and loadData merges it. Clicks hand the
 * entry's string to the callback from setOnItemClickListener.
 */
package com.lorvelix.bigbang.ui.ugc.publish.preview

import android.text.TextUtils
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.model.SearchTopicModel
import com.lorvelix.bigbang.ui.presenter.SearchPresenter
import com.lorvelix.bigbang.utils.RecyclerViewUtil

class SearchTagResultController(viewGroup: ViewGroup) : BaseViewController(viewGroup), IRecyclerListener {

    var mclicklistener: ((String) -> Unit)? = null
    var mData: MutableList<String> = mutableListOf()
    var adapter: SearchTagAdapter? = null
    var listener: ((index: Int) -> Unit)? = null

    /**
     * If null, setSearhKey only updates the list and no search is requested.
     */
    var searchPresenter: SearchPresenter? = null

    override fun onCreateLayoutId(): Int {
        return R.layout.layout_search_history_controller
    }

    override fun setViews() {
        if (mData == null) {
            mData = mutableListOf()
        }
        adapter = SearchTagAdapter(getContext(), mData)
        // Maps the clicked position back to mData, so the callback gets the entry's text, which
        // may be the empty placeholder.
        adapter?.setOnItemClickListener { position -> mclicklistener?.invoke(mData[position]) }
        RecyclerViewUtil.init(getContext(), rv.findViewById<RecyclerView>(R.id.recycle_history), adapter)
        resetState()

    }

    fun resetState() {
        mData.clear()
        mData.add("")
        adapter?.notifyDataSetChanged()
    }

    fun setSearhKey(searchKey: String?) {
        // without an adapter the list always ends up holding only the empty entry
        if (searchKey == null || TextUtils.isEmpty(searchKey.trim()) || adapter == null) {
            if (mData.size > 0) {
                mData.clear()
                mData.add(0, "")
            } else {
                mData.add("")
            }
            adapter?.notifyDataSetChanged()
            // Even on this path a non-empty key is still searched, which happens when adapter is
            // null.
            if (!TextUtils.isEmpty(searchKey)) {
                searchPresenter?.getSearchData("api/search/tag", searchKey!!, SearchTopicModel::class.java)
            }
            return
        }
        if (mData.size > 0) {
            mData.clear()
            mData.add(0, searchKey)
        } else {
            mData.add(searchKey)
        }
        adapter?.notifyDataSetChanged()
        if (!TextUtils.isEmpty(searchKey)) {
            searchPresenter?.getSearchData("api/search/tag", searchKey, SearchTopicModel::class.java)
        }
    }

    fun setOnItemClickListener(listener: ((content: String) -> Unit)?) {
        mclicklistener = (listener)
    }


    override fun bind(tag: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        // Only replies tagged "type_search" are handled, and any other tag, including null, is
        // ignored.
        when {
            "type_search".equals(tag) -> loadData(data)
        }
    }

    fun loadData(data: IBaseModel?) {
        if (data is SearchTopicModel) {
            var tagList = data.tag_list
            // A null tag_list leaves the list and isNewTAG unchanged.
            if (tagList != null) {
                var isContainDefault = false
                if (mData.size > 0) {
                    //遍历列表的第一个 是否与搜素获取的相同 如果相同 去掉第一个元素  不管相不相同 都提后面添加新元素
                    isContainDefault = tagList.size > 0 && mData.get(0).equals(tagList.get(0))
                    if (isContainDefault) {
                        mData.removeAt(0)
                        adapter?.isNewTAG = false
                    } else {
                        adapter?.isNewTAG = true
                    }
                }
                for (tag in tagList) {
                    mData.add(tag)
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onStop() {

    }


}
