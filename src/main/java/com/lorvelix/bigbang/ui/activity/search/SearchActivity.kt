/*
 * Runs a search screen whose search bar switches between a collapsed idle state and an expanded
 * editing state, swapping which of three containers (recent, history, results) is visible. Taps
 * reach onClick, which calls handleSearchState to change visibility and animate the input's width
 * and left margin. Both the keyboard's search action and a tapped history item pass a key to
 * resultController.doSearch. input_layout's keyboard callbacks show the history list again
 * whenever the keyboard opens. Whether edit_search is focusable in touch mode records the expanded
 * state, and initViews must set both offsets before any animation runs.
 */
package com.lorvelix.bigbang.ui.activity.search

import android.animation.ValueAnimator
import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.SimpleTextWatcher
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.common.extension.rightExit
import com.lorvelix.bigbang.ui.controller.search.SearchHistoryController
import com.lorvelix.bigbang.ui.controller.search.SearchRecentController
import com.lorvelix.bigbang.ui.controller.search.SearchResultController
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.view.SoftListenLayout
import com.lorvelix.utils.SystemTool
import kotlinx.android.synthetic.main.layout_activity_search.*

class SearchActivity : BaseActivity(), View.OnClickListener, SoftListenLayout.OnSoftKeyboardListener {
    // Collapsed width of edit_search, cached by getStartPos; 0 means not yet read.
    private var startPos = 0
    // Left margin of layout_search when collapsed: 47dp converted to pixels in initViews.
    var offsetSearch = 0
    // Left margin when expanded: 10dp in pixels, also subtracted twice from the bar width to give
    // the expanded input width.
    var offsetLayout = 0
    var resultController: SearchResultController? = null
    var historyController: SearchHistoryController? = null
    var searchKey: String? = null

    // Reads the width lazily, because a view has width 0 before layout; while the width reads as 0
    // it is re-read on every call.
    private fun getStartPos(): Int {
        if (startPos == 0) {
            startPos = edit_search.width
        }
        return startPos
    }

    override fun onClick(v: View?) {
        // When already expanded (focusable in touch mode) the tap is ignored; otherwise it expands
        // only if iv_back is fully opaque, so taps during a collapse animation do nothing.
        if (v == layout_search || v == edit_search) {
            if (edit_search.isFocusableInTouchMode) {
                return
            }
            if (iv_back != null && iv_back.alpha == 1f) {
                handleSearchState(true)
            }
        } else if (v == tv_cancel_search) {
            // The same opacity check ignores cancel taps while the expand animation is still
            // running.
            if (tv_cancel_search.alpha == 1f) {
                handleSearchState(false)
            }
        } else if (v == iv_back) {
            finish()
            rightExit()
        } else if (v == iv_clear) {
            edit_search.setText("")
            iv_clear.visibility = View.GONE
            tv_cancel_search.visibility = View.VISIBLE
            container_history.visibility = View.VISIBLE
            container_recent.visibility = View.GONE
            edit_search.setFocusable(true)
            edit_search.requestFocus()
            edit_search.postDelayed({
                SystemTool.showKeyboard(edit_search)
            }, 400)
        }
    }

    /**
     * 处理不同情况下的布局
     */
    private fun handleSearchState(isSearch: Boolean) {
        if (isSearch) {
            tv_cancel_search.visibility = View.VISIBLE
            container_history.visibility = View.VISIBLE
            container_recent.visibility = View.GONE

            edit_search.setFocusable(true)
            edit_search.requestFocus()
            edit_search.postDelayed({
                SystemTool.showKeyboard(edit_search)
            }, 400)
        } else {
            // Collapsing also empties the text, which fires the text watcher and hides iv_clear.
            SystemTool.hideKeyBoard(this@SearchActivity)

            edit_search.setFocusable(false)
            edit_search.clearFocus()

            iv_back.visibility = View.VISIBLE
            container_result_search.visibility = View.GONE

            edit_search.setText("")

            container_history.visibility = View.GONE
            container_recent.visibility = View.VISIBLE
        }

        // This flag is the one onClick checks to tell whether the bar is expanded.
        edit_search.setFocusableInTouchMode(isSearch)
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.setTarget(edit_search)
        valueAnimator.duration = 200
        // pos runs from 0 to 1 over 200 ms; expanding with a start width of 200 px, a bar width of
        // 1000 and offsetLayout 30 gives a target of 940, so at pos 0.5 the width is 200 + 740 ×
        // 0.5 = 570.
        valueAnimator.addUpdateListener { animation ->
            val pos = animation.animatedValue as Float
            if (isSearch) {
                edit_search.width = (getStartPos() +
                        (layout_search.width - offsetLayout * 2 - getStartPos()) * pos).toInt()
                (layout_search.layoutParams as RelativeLayout.LayoutParams).leftMargin =
                    (offsetSearch - (offsetSearch - offsetLayout) * pos).toInt()
                tv_cancel_search.alpha = pos
                iv_back.alpha = 1 - pos

                // iv_back is hidden only on the final frame, after its alpha reaches 0.
                if (pos == 1f) {
                    iv_back.visibility = View.GONE
                }
            } else {
                // Mirrors the expand formula: the width shrinks back to getStartPos() and the
                // margin moves from offsetLayout back to offsetSearch.
                edit_search.width = (layout_search.width - offsetLayout * 2 -
                        (layout_search.width - offsetLayout * 2 - getStartPos()) * pos).toInt()
                (layout_search.layoutParams as RelativeLayout.LayoutParams).leftMargin =
                    (offsetLayout + (offsetSearch - offsetLayout) * pos).toInt()
                tv_cancel_search.alpha = 1 - pos
                iv_back.alpha = pos
                if (pos == 1f) {
                    tv_cancel_search.visibility = View.GONE
                }
            }
        }
        valueAnimator.start()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_search
    }

    override fun initViews() {
        edit_search.setFocusableInTouchMode(false)
        // Only the search action with non-empty text runs a search; other actions and empty input
        // fall through.
        edit_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val key = v?.text.toString()
                if (key.length > 0) {
                    // The key is stored in history before the search starts.
                    historyController?.addHistoryData(v?.text.toString())
                    container_history.visibility = View.GONE
                    container_result_search.visibility = View.VISIBLE
                    searchKey = key
                    resultController?.doSearch(key)
                    SystemTool.hideKeyBoard(this@SearchActivity)
                    // Clearing focus is posted, so it runs after the current editor action
                    // returns.
                    edit_search.post { edit_search.clearFocus() }
                }
            }
            return@setOnEditorActionListener false //返回false，不会隐藏键盘
        }
        tv_cancel_search.setOnClickListener(this)
        layout_search.setOnClickListener(this)
        edit_search.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        input_layout.setListener(this)
        edit_search?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // iv_clear is shown once text appears and hidden when the text becomes empty.
                if (s != null && s.length > 0 && iv_clear.visibility == View.GONE) {
                    iv_clear.visibility = View.VISIBLE
                } else if (s?.isEmpty() == true) {
                    iv_clear.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        iv_clear.setOnClickListener(this)
        // The recent controller is built but no reference to it is kept.
        SearchRecentController(container_recent)
        resultController = SearchResultController(this, container_result_search)
        historyController = SearchHistoryController(container_history)
        // A tapped history item runs the same search path as the keyboard action but does not add
        // a history entry.
        historyController?.listener = object : ItemClickViewListener {
            override fun onItemClick(position: Int, data: Any?) {
                val search = data as String
                searchKey = search
                container_history.visibility = View.GONE
                container_result_search.visibility = View.VISIBLE
                resultController?.doSearch(search)
                edit_search.setText(search)
                edit_search.setSelection(search.length)
                SystemTool.hideKeyBoard(this@SearchActivity)
                edit_search.clearFocus()
            }
        }
        // Registers the history controller with the activity lifecycle; the non-null assertion
        // relies on the assignment just above.
        lifecycle.addObserver(historyController!!)
        offsetSearch = SystemTool.dip2px(this, 47f)
        offsetLayout = SystemTool.dip2px(this, 10f)
    }

    override fun getDecorViewColor(): Int {
        return this.resources.getColor(R.color.app_background_color)
    }

    override fun getPresenter(): Nothing? {
        return null
    }

    override fun bind(s: String?, data: IBaseModel?, listData: MutableList<Any>?) {
    }

    // Every time the keyboard opens, the history list replaces the results and its adapter is
    // refreshed.
    override fun softKeyboardPop(height: Int) {
        container_history.visibility = View.VISIBLE
        historyController?.adapter?.notifyDataSetChanged()
        container_result_search.visibility = View.GONE
        if (edit_search?.text?.isNotEmpty() == true) {
            iv_clear.visibility = View.VISIBLE
        }
    }

    // When the keyboard closes, history is hidden only if there is text; with an empty field it
    // stays visible.
    override fun softKeyboardClose() {
        if (edit_search.text?.isNotEmpty() == true) {
            container_history.visibility = View.GONE
        }
    }
}
