/*
 * Hosts the message screen's three tabs: chat sessions, notices and a user list. getPagerView
 * builds one controller per tab, registers it with the activity lifecycle, stores it in listeners
 * and returns its rv view. The notice and user-list controllers also receive the top tab layout so
 * they can load their counts into it. The user-list controller is kept in mUserController so the
 * popup can switch which list it shows. Reselecting the user-list tab opens a three-entry popup,
 * which is built on first use and reused after that; picking an entry renames the tab, changes the
 * list and closes the popup.
 */
package com.lorvelix.bigbang.ui.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.ui.adapter.UserPopAdapter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.controller.LocalNoticeController
import com.lorvelix.bigbang.ui.controller.SingleSessionTabController
import com.lorvelix.bigbang.ui.controller.UserListController
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.presenter.ProfilePresenter
import com.lorvelix.bigbang.ui.ugc.browse.extension.send
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.flycotablayout.SlidingTabLayout
import com.growingio.android.sdk.autoburry.VdsAgent

/*
* 消息页
* */

class MessageFragment : BaseContentFragment() {

    /**
     * Stays null until the first reselection of TAB_FANS, which builds the popup; later
     * reselections show this same instance again.
     */
    var mPopupWindow: PopupWindow? = null
    /**
     * Built only once and handed back on each TAB_FANS request, so changes made from the popup
     * reach the same controller the pager shows.
     */
    var mUserController: UserListController? = null

    override fun onLeftAction(view: View?) {
    }

    override fun getLeftIconResId(): Int {
        return 0
    }

    override fun getRightIconResId(): Int {
        return 0
    }

    override fun onRightAction(view: View?) {
    }

    override fun getPagerTitles(): Array<String> {
        return resources.getStringArray(R.array.tab_array_message)
    }

    override fun getPagerView(position: Int): View {
        val controller: BaseTabViewController? =
                when (position) {
                    TAB_SINGER_CHAT -> {
                        SingleSessionTabController(activity as FragmentActivity)
                    }
                    TAB_NOTICE -> {
                        LocalNoticeController(activity as FragmentActivity).apply {
                            // view!! requires the fragment's view to exist while pages are being
                            // built; the controller gets the top tab layout so it can load its
                            // count into it.
                            loadCount(this@MessageFragment.view!!.findViewById(R.id.tl_top))
                        }
                    }
                    TAB_FANS -> {
                        if (mUserController == null)
                            mUserController = UserListController(activity as FragmentActivity)
                        mUserController?.apply {
                            loadCount(this@MessageFragment.view!!.findViewById(R.id.tl_top))
                        }
                    }
                    else -> null
                }
        if (controller != null) {
            activity?.lifecycle?.addObserver(controller as LifecycleObserver)
            listeners.put(position, controller)
        }
        return controller?.rv!!
    }

    override fun onTabSelect(position: Int) {
        super.onTabSelect(position)
        send("event_tab", position)
        // The arrow is hidden on every selection, so only the user-list tab shows it again below.
        view!!.findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE
        when (position) {
            TAB_FANS -> {
                view!!.findViewById<ImageView>(R.id.iv_arrow).visibility = View.VISIBLE
                view!!.findViewById<SlidingTabLayout>(R.id.tl_top).hideMsg(TAB_FANS)
                // Clearing the badge and setting the shared ProfilePresenter.unReadCount to 0
                // together mark the fans as seen.
                ProfilePresenter.unReadCount = 0
            }
            TAB_SINGER_CHAT -> {
                // Opening the chat tab clears all of this app's notifications shown by JPush.
                JPushInterface.clearAllNotifications(context)
            }
        }
    }

    override fun onTabReselect(position: Int) {
        super.onTabReselect(position)
        send("event_tab", position)
        when (position) {
            TAB_FANS -> {
                ProfilePresenter.unReadCount = 0
                view!!.findViewById<SlidingTabLayout>(R.id.tl_top).hideMsg(TAB_FANS)
                if (position == TAB_FANS) {
                    // If the popup already exists, it is shown again under the tab layout;
                    // otherwise showPopupWindow builds it and shows it.
                    mPopupWindow?.apply {
                        view!!.findViewById<SlidingTabLayout>(R.id.tl_top).apply {
                            this@MessageFragment.mPopupWindow?.showAsDropDown(this)
                            VdsAgent.showAsDropDown(this@MessageFragment.mPopupWindow, this)
                        }
                    } ?: kotlin.run {
                        showPopupWindow()
                    }
                }
            }
        }
    }

    private fun showPopupWindow() {
        // If context is null, nothing is built or shown.
        context?.also {
            val root = View.inflate(context, R.layout.layout_popup_list_view, null)
            // The order of this list fixes the item positions that are later passed to changeTitle
            // and changeListData.
            val strList = arrayListOf(it.getString(R.string.txt_fan_list), it.getString(R.string.txt_friend_list), it.getString(R.string.txt_follow_list))
            val adapter = UserPopAdapter(strList)
            root.findViewById<RecyclerView>(R.id.popup_window_recycler).also {
                RecyclerViewUtil.init(context, it, adapter)
            }
            // The last argument makes the popup focusable; together with isOutsideTouchable, a
            // touch outside it closes it.
            mPopupWindow = PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            mPopupWindow?.apply {
                isOutsideTouchable = true
                isTouchable = true
                animationStyle = R.style.alpha_animation
                view!!.findViewById<SlidingTabLayout>(R.id.tl_top).apply {
                    this@MessageFragment.mPopupWindow?.showAsDropDown(this)
                    VdsAgent.showAsDropDown(this@MessageFragment.mPopupWindow, this)
                }
            }
            // Tapping the area below the list closes the popup without changing the list.
            root.findViewById<View>(R.id.popup_view_bottom).setOnClickListener {
                this.mPopupWindow?.dismiss()
            }
            adapter.setItemListener(object : ItemClickViewListener {
                override fun onItemClick(position: Int) {
                    super.onItemClick(position)
                    // The tapped position is applied to both the tab title and the controller, so
                    // the two stay in step.
                    changeTitle(position)
                    mUserController?.changeListData(position)
                    mPopupWindow?.dismiss()
                }
            })
        }
    }

    private fun changeTitle(position: Int) {
        // Positions 0, 1 and 2 map to title strings; any other position returns early and leaves
        // the title as it is.
        val resource = when (position) {
            0 -> R.string.txt_fans
            1 -> R.string.txt_follow
            2 -> R.string.txt_focus
            else -> return
        }
        view!!.findViewById<SlidingTabLayout>(R.id.tl_top)?.apply {
            // Only the title of the TAB_FANS tab is changed.
            getTitleView(TAB_FANS)?.apply {
                text = this@MessageFragment.context?.getString(resource)
            }
        }
    }

    companion object {
        /**
         * These indices serve both as pager positions in getPagerView and as tab indices in the
         * SlidingTabLayout calls.
         */
        const val TAB_SINGER_CHAT = 0
        const val TAB_NOTICE = 1
        const val TAB_FANS = 2
    }
}
