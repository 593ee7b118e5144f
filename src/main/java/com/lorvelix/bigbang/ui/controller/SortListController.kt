/*
 * Provides a list sorted by first letter, with a letter side bar for fast jumping. Callers supply
 * a SortBaseAdapter through setAdapter and the side-bar letters through setSideBar. Touching the
 * side bar calls back setLetterVisibility and setLetter, which show the touched letter and scroll
 * the list to the adapter's first position for that section. getLetter and filterData both work on
 * the spelling returned by CharacterParser.getSelling.
 */
package com.lorvelix.bigbang.ui.controller

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.CharacterParser
import com.lorvelix.bigbang.ui.adapter.SortBaseAdapter
import com.lorvelix.bigbang.ui.view.lettersort.LetterModel
import com.lorvelix.bigbang.ui.view.lettersort.SideBarView
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import kotlinx.android.synthetic.main.layout_sort_list.view.*

open class SortListController(viewGroup: ViewGroup) : BaseViewController(viewGroup), SideBarView.LetterTouchListener {
    var mAdapter: SortBaseAdapter? = null

    override fun onCreateLayoutId() = R.layout.layout_sort_list

    override fun setViews() {
        rv.sort_side_bar?.setLetterTouchListener(this)
    }

    // Takes the first character of the converted spelling and uppercases it; an empty spelling
    // makes substring throw StringIndexOutOfBoundsException.
    fun getLetter(name: String?): String {
        return CharacterParser.getSelling(name).substring(0, 1).toUpperCase()
    }

    // Matches when the raw name contains filter anywhere, or when its converted spelling starts
    // with filter, case-sensitively; a null or empty name never matches. For example, name "Anna"
    // with filter "nn" gives indexOf 1, so it matches.
    fun filterData(name: String?, filter: String): Boolean {
        return !TextUtils.isEmpty(name)
                && (name!!.indexOf(filter) != -1 || CharacterParser.getSelling(name).startsWith(filter))
    }

    // Keeps each letter once, in first-seen order, so the side bar follows the order of list.
    fun setSideBar(list: List<LetterModel>) {
        val letter = ArrayList<String>()
        for (d in list) {
            if (!letter.contains(d.letter)) {
                letter.add(d.letter)
            }
        }
        rv.sort_side_bar?.setLetter(letter)
    }

    fun setAdapter(adapter: SortBaseAdapter?) {
        mAdapter = adapter
        RecyclerViewUtil.init(context, rv.sort_recycler_view, mAdapter)
    }

    fun setEmpty(empty: Boolean) {
        if (empty) {
            rv.group_empty_layout?.setEmptyContent(R.string.tip_empty_select_friend)
            rv.group_empty_layout?.visibility = View.VISIBLE
        } else {
            rv.group_empty_layout?.visibility = View.GONE
        }
    }

    override fun setLetterVisibility(visibility: Int) {
        rv.sort_tv_letter?.visibility = visibility
    }

    override fun setLetter(letter: String?) {
        rv.sort_tv_letter?.text = letter
        if (letter != null) {
            // A null result (no adapter) or -1 means no item has that letter, so the list does not
            // scroll; otherwise the item is placed at the top with zero offset.
            var index: Int? = mAdapter?.getPositionForSection(letter)
            if (index != null && index != -1) {
                (rv.sort_recycler_view?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
            }
        }
    }
}
