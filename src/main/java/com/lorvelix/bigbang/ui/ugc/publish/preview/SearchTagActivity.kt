/*
 * Runs a bottom-sheet style screen where the user types a tag and picks one from a result list.
 * Each text change is passed to SearchTagResultController, which draws results inside
 * container_result_search and receives data through the SearchPresenter that is attached to it.
 * Picking a result puts it in the "mData" extra, sets RESULT_OK and closes the screen. initViews
 * reads searchPresenter as it is at that moment, so the controller is wired to a presenter only if
 * getPresenter has already run.
 */
package com.lorvelix.bigbang.ui.ugc.publish.preview

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.SimpleTextWatcher
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.extension.bottomEnter
import com.lorvelix.bigbang.common.extension.bottomExit
import com.lorvelix.bigbang.ui.presenter.SearchPresenter
import com.lorvelix.bigbang.ui.view.SoftListenLayout
import com.lorvelix.utils.SystemTool
import kotlinx.android.synthetic.main.layout_activity_search_tag.*

/**
 * 搜索界面
 */
class SearchTagActivity : BaseActivity(), View.OnClickListener,
        SoftListenLayout.OnSoftKeyboardListener {
    var searchPresenter: SearchPresenter? = null
    var searchKey: String? = null
    var offsetSearch: Int = 0
    var offsetLayout: Int = 0
    var mSearchTagResultController  : SearchTagResultController ? = null

    // Builds the SearchPresenter only on the first call and keeps it in searchPresenter. The
    // method itself returns null, so other code reaches the presenter through that field.
    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if (searchPresenter == null) {
            searchPresenter = SearchPresenter(this)
        }
        return null
    }

    // Cancel closes the screen directly. Back goes through onBackPressed so the exit slide runs.
    // Clear empties the field, hides its own button and gives focus back to the input.
    override fun onClick(v: View?) {
        when (v) {
            tv_cancel_search -> finish()
            iv_back -> onBackPressed()
            iv_clear -> {
                // setText("") also fires the text watcher, which sends an empty key to the
                // controller and hides iv_clear.
                edit_search?.setText("")
                v?.visibility = View.GONE
                edit_search?.isFocusable = true
                edit_search.requestFocus()
            }
        }
    }

    override fun bind(action: String?, bean: IBaseModel?, list: MutableList<Any>?) {

    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_search_tag;
    }

    override fun getDecorViewColor(): Int {
       return   resources.getColor(R.color.app_background_color)
    }

    override fun initViews() {
        edit_search.isFocusableInTouchMode = true;
        tv_cancel_search.setOnClickListener(this)
        layout_search.setOnClickListener(this)
        edit_search.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        edit_search?.isFocusable = true
        edit_search.requestFocus()
        input_layout.setListener(this)
        // The controller is given the presenter before attachView, so the presenter's results
        // render into the controller rather than this activity.
        mSearchTagResultController= SearchTagResultController(container_result_search)
        mSearchTagResultController?.searchPresenter = searchPresenter
        searchPresenter?.attachView(mSearchTagResultController as IBaseView<IBaseModel>?)
        // A tapped result goes back to the caller under the "mData" key with RESULT_OK, and the
        // screen closes.
        mSearchTagResultController?.setOnItemClickListener {
            val intent = Intent()
            intent.putExtra("mData", it)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // As a lifecycle observer, the controller follows this activity's lifecycle events.
        lifecycle.addObserver(mSearchTagResultController!!)
        container_result_search.visibility = View.VISIBLE
        edit_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard's search key only records the text in searchKey, hides the keyboard
                // and drops focus. The actual querying already happens on every text change.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val key: String = v?.text?.toString() ?: "null"
                    if (key.length > 0) {
                        searchKey = key
                        SystemTool.hideKeyBoard(this@SearchTagActivity);
                        // Clearing focus is posted, so it runs after the keyboard-hide call has
                        // been handled.
                        edit_search.post(Runnable {
                            edit_search.clearFocus()
                        })
                    }
                }
                // Returning false leaves the default editor-action handling in place.
                return false
            }

        })

        edit_search?.addTextChangedListener(object : SimpleTextWatcher() {
            // Every edit, including a programmatic clear, pushes the current text to the
            // controller as the search key.
            override fun afterTextChanged(s: Editable?) {
                mSearchTagResultController?.setSearhKey(s?.toString())
            }

            // The clear icon tracks the text: it shows for any non-empty text and hides at zero
            // length.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.length > 0) {
                    if (iv_clear.visibility == View.GONE) {
                        iv_clear.visibility = View.VISIBLE
                    }
                } else if (s?.length == 0) {
                    iv_clear.visibility = View.GONE
                }
            }
        })

        SearchTagActivity@ this.iv_clear.setOnClickListener(this)
        val context = this@SearchTagActivity

        offsetSearch = SystemTool.dip2px(context, 47 * 1.0f)
        offsetLayout = SystemTool.dip2px(context, 10 * 1.0f)
    }

    override fun softKeyboardClose() {

    }

    // When the keyboard reopens over existing text, the clear icon is shown again.
    override fun softKeyboardPop(height: Int) {
        if (!edit_search?.text.isNullOrEmpty()) {
            iv_clear.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        // The exit slide is applied after the default back handling has begun finishing the
        // activity.
        super.onBackPressed()
        bottomExit()
    }

    override fun startActivityAnim() {
        bottomEnter()
    }

    override fun closeActivityAnim() {
        bottomExit()
    }
}
