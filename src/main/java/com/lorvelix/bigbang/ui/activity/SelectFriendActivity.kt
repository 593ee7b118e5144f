/*
 * Lets the user pick a friend from a letter-sorted, searchable list and, after confirming in a
 * dialog, sends that friend an invitation to the current IM room. initViews hooks a
 * SortListController to the container, asks the presenter for the first page of friends and shows
 * a loading dialog. bind collects pages into mData until a short page arrives, then initData sorts
 * the list and fills the adapter. Typing filters mData by nickname through the controller. Tapping
 * the field or its clear icon animates it between its collapsed width and the full search bar.
 */
package com.lorvelix.bigbang.ui.activity

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.SimpleTextWatcher
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.interfaces.TitleHandler
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.model.body.JoinFromInfoModel
import com.lorvelix.bigbang.ui.adapter.SelectFriendAdapter
import com.lorvelix.bigbang.ui.controller.SortListController
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.FriendModel
import com.lorvelix.bigbang.ui.presenter.ProfilePresenter
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.bigbang.ui.view.lettersort.LetterComparator
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.utils.SystemTool

import java.util.Collections

import kotlinx.android.synthetic.main.layout_activity_select_friend.*
import org.jetbrains.anko.dip

class SelectFriendActivity : BaseTitleActivity(), ItemClickViewListener {
    var mAdapter: SelectFriendAdapter? = null
    lateinit var mController: SortListController
    var mDialogView: View? = null
    private var mProfilePresenter: ProfilePresenter? = null
    /**
     * Holds every friend loaded so far across all pages; both initData and the search filter work
     * from this list.
     */
    var mData = mutableListOf<FriendModel>()
    /**
     * Horizontal margin in pixels on each side of the expanded search field; initViews sets it to
     * dip(15).
     */
    var offsetLayout: Int = 0

    override fun getContentLayoutId(): Int = R.layout.layout_activity_select_friend

    private var mLoadingDialog: LoadingDialog? = null
        get() {
            // Created on first read and kept, so each later read returns the same dialog.
            if (field == null) {
                field = LoadingDialog(this)
            }
            return field
        }

    // Collapsed width of the search field, read lazily once it has been laid out
    private var startPos: Int = 0
        get() {
            // A zero width is not cached, so the field is read again on each access until layout
            // has given it a size.
            if (field == 0) {
                field = edit_search.width
            }
            return field
        }

    override fun customTitle(handler: TitleHandler?) {
        super.customTitle(handler)
        val title = intent?.getStringExtra("title")
        // A missing or empty "title" extra falls back to the default title. The same extra also
        // decides in onItemClick whether the invitation is sent.
        if (TextUtils.isEmpty(title)) {
            handler?.setTitle(getString(R.string.txt_select_friend))
        } else {
            handler?.setTitle(title)
        }
    }

    override fun getPresenter(): IPresenter<IBaseView<*>>? {
        // Creates the ProfilePresenter on the first call and returns the same instance afterwards.
        if (mProfilePresenter == null) {
            mProfilePresenter = ProfilePresenter(this@SelectFriendActivity)
        }
        return mProfilePresenter as IPresenter<IBaseView<*>>
    }

    override fun bind(tag: String?, data: IBaseModel?, listData: List<Any>?) {
        when(tag) {
            "error" ->{
                mLoadingDialog?.hide()
            }
            "friend_list" ->{
                if (listData != null) {
                    // The current count is the offset for the next page. Pages of 20, 20 and 7 are
                    // requested at offsets 0, 20 and 40. After those 47 friends, the dialog hides
                    // and initData runs.
                    mData.addAll(listData as MutableList<FriendModel>)
                    // A full page of 20 means more friends may follow
                    if (listData.size == 20){
                        mProfilePresenter?.getFriendList(mData.size)
                    }else {
                        mLoadingDialog?.hide()
                        if(mData.size > 0) {
                            initData()
                        }else {
                            // With no friends at all, the controller shows its empty state instead
                            // of a list.
                            mController.setEmpty(true)
                        }
                    }
                }
            }
        }
    }

    override fun initViews() {
        mController = SortListController(friend_container)
        lifecycle.addObserver(mController)
        // Starts loading at offset 0; results come back through bind under the tag "friend_list"
        // or "error".
        mProfilePresenter?.getFriendList(0)
        mAdapter = SelectFriendAdapter(mutableListOf(), this)
        mController.setAdapter(mAdapter)
        mLoadingDialog?.showDelay()
        offsetLayout = dip(15)
            // The field starts unfocusable, so a tap reaches the click listener below and opens
            // search rather than editing text.
            edit_search.isFocusableInTouchMode = false
        edit_search?.addTextChangedListener(object : SimpleTextWatcher() {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                s?.let {
                    val length = it.length
                    if(length > 0 && iv_clear.visibility == View.GONE){
                        iv_clear.visibility = View.VISIBLE
                    }else if(s.isEmpty()){
                        iv_clear.visibility = View.GONE
                    }
                    // The text is trimmed before filtering, so input of only spaces counts as
                    // empty and shows the full list.
                    filterSearch(s.trim().toString())
                }
            }
        })
        // One animator drives both expanding and collapsing; handleSearchState swaps its update
        // listener on each call.
        mSearchAnimator = ValueAnimator.ofFloat(0f, 1f)
        mSearchAnimator?.setTarget(edit_search)
        mSearchAnimator?.duration = 200
        edit_search.setOnClickListener {
            if (!edit_search.isFocusableInTouchMode) {
                handleSearchState(true)
            }
        }
        iv_clear.setOnClickListener {
            if (edit_search.isFocusableInTouchMode) {
                handleSearchState(false)
                // Clearing the text fires onTextChanged, which hides the clear icon and restores
                // the full list.
                edit_search?.setText("")
            }
        }
    }

    var mSearchAnimator: ValueAnimator? = null
    private fun handleSearchState(isSearch: Boolean) {
        if (isSearch) {
            edit_search.requestFocus()
            // The keyboard is shown 300 ms later, after the 200 ms width animation has finished.
            edit_search.postDelayed({ SystemTool.showKeyboard(edit_search) }, 300)
        } else {
            SystemTool.hideKeyBoard(this@SelectFriendActivity)
            edit_search.clearFocus()
        }
        edit_search?.isFocusable = isSearch
        edit_search.isFocusableInTouchMode = isSearch
        // Old listeners are removed so that only the current direction updates the width.
        mSearchAnimator?.removeAllUpdateListeners()
        mSearchAnimator?.addUpdateListener { animator ->
            val floatValue = animator.animatedValue as Float
            if (isSearch) {
                // Interpolates from startPos to the bar width minus both margins. With a 700 px
                // bar, 30 px margins and a startPos of 200, the target is 640 and the halfway
                // width is 420.
                edit_search.width = (startPos + (layout_search.width - offsetLayout * 2 - startPos) * floatValue).toInt()
            } else {
                // This is the reverse path: the width shrinks from the full target back to
                // startPos as floatValue goes from 0 to 1.
                edit_search.width = (layout_search.width - offsetLayout * 2 - (layout_search.width - offsetLayout * 2 - startPos) * floatValue).toInt()
            }
        }
        mSearchAnimator?.start()
    }

    fun filterSearch(filter: String) {
        // Nothing is filtered before the first load completes; the adapter keeps what it shows.
        if (mData.isEmpty()){
            return
        }
        var mFilterData: MutableList<FriendModel> = mutableListOf()
        if ("" == filter) {
            // An empty filter hands mData itself to the adapter rather than a filtered copy.
            mFilterData = mData
        } else {
            mData.forEach {
                if (mController.filterData(it.nickname, filter)) {
                    mFilterData.add(it)
                }
            }
        }
        mAdapter?.updateData(mFilterData)
    }

    fun initData() {
        // Sets each friend's letter from the nickname before sorting with LetterComparator and
        // building the side bar.
        mData.forEachIndexed { index, data -> mData[index].letter = mController.getLetter(data.nickname) }
        Collections.sort(mData, LetterComparator())
        mController.setSideBar(mData)
        mAdapter?.updateData(mData)
    }

    override fun onItemClick(position: Int, data: Any?) {
        super.onItemClick(position, data)
        val model = data as FriendModel
        if (mDialogView == null) {
            // Inflated once and reused; each later click only refreshes the avatar and name.
            mDialogView = CommonViewUtils.newInstance(this, R.layout.layout_dialog_send_friend)
        }
        mDialogView?.findViewById<RoundImageView>(R.id.dialog_iv_avatar)?.let { it.loadImage(model.avatar) }
        mDialogView?.findViewById<TextView>(R.id.dialog_tv_name)?.let { it.text = model.nickname }
        val commonDialog = CommonFragmentDialog.Builder()
                .setContentView(mDialogView)
                .setLeftButton(R.string.txt_cancel, null)
                .setRightButton(R.string.txt_send, DialogInterface.OnClickListener { d, which ->
                    // The room's invitation: a chat-source message of type 10 (a group room) to the friend
                    val group = SimpleIMManager.getInst().roomHandler.groupInfo
                    // Sends only when the room handler has group info and no "title" extra was
                    // passed.
                    if (group != null && intent.getStringExtra("title") == null) {
                        SimpleIMManager.getInst().sendChatSourceMessage(JoinFromInfoModel(group.group_id, group.name, 10).toString(), model.uid, null)
                    }
                })
                .build()
        commonDialog.show(this)
    }

}
