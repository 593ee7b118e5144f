/*
 * Hosts a group's space as a tabbed pager with a UGC list, a member tab and a manage tab. The tab
 * labels come from one of two string arrays, chosen by the user's role read from the IM room
 * handler. Each page view is built on demand by getViewByPosition through the pager view provider.
 * That call also records the page's controller in mListeners and attaches it to the lifecycle.
 * onTabSelect tells each recorded controller whether it is now selected and toggles the invite and
 * add-UGC buttons. Published media come back through onActivityResult and are forwarded to the
 * publish controller.
 */
package com.lorvelix.bigbang.ui.activity.group

import android.app.Activity
import android.content.Intent
import android.view.View

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.activity.SelectFriendActivity
import com.lorvelix.bigbang.ui.adapter.ContentPageAdapter
import com.lorvelix.bigbang.ui.controller.group.GroupManageTabController
import com.lorvelix.bigbang.ui.controller.group.GroupMemberTabController
import com.lorvelix.bigbang.ui.controller.ugc.UGCListController
import com.lorvelix.bigbang.ui.listener.IPagerViewProvider
import com.lorvelix.bigbang.ui.listener.ITabSelect
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.presenter.GroupSpacePresenter
import com.lorvelix.bigbang.ui.ugc.publish.PublishUGCActivity
import com.lorvelix.bigbang.ui.ugc.publish.PublishUGCContoller
import com.lorvelix.bigbang.ui.ugc.publish.bean.UGCBean
import com.lorvelix.flycotablayout.listener.OnTabSelectListener
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.layout_activity_group_space.*

import org.jetbrains.anko.startActivity

class GroupSpaceActivity : BaseTitleActivity(), OnTabSelectListener {

    private var mSpacePresenter: GroupSpacePresenter? = null

    private var mDefaultPage: Int = 0

    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if (mSpacePresenter == null) {
            mSpacePresenter = GroupSpacePresenter(this)
        }
        // The presenter is created once and reused on later calls; the cast matches it to the
        // generic base signature.
        return mSpacePresenter as IPresenter<IBaseView<IBaseModel>>
    }

    private fun getTabs(): Array<String> {
        // The role is compared as text, so a null role becomes "null" and gets the normal tabs;
        // for example, role 9 gets the owner tabs.
        when (mRole.toString()) {
            "2",
            "9"
            -> {
                return resources.getStringArray(R.array.tab_group_space_owner)
            }

            else -> {
                return resources.getStringArray(R.array.tab_group_space_normal)
            }
        }

    }

    private var mPublishUGCContoller: PublishUGCContoller? = null
    /**
     * Starts at 0 and is replaced in initViews by the room handler's mine info role, which may be
     * null.
     */
    private var mRole: Int? = 0
    override fun initViews() {
        // Defaults to page 1, the member tab, when no pageIndex extra is passed.
        mDefaultPage = intent.getIntExtra("pageIndex", 1)

        mRole = SimpleIMManager.getInst().roomHandler.mineInfo?.role

        mAdapter = ContentPageAdapter(getTabs(), mViewProvider)
        widget_vp_content.adapter = mAdapter
        // This keeps up to two pages on each side of the current page alive in the ViewPager.
        widget_vp_content.offscreenPageLimit = 2

        widget_tab_bar.setOnTabSelectListener(this)
        widget_tab_bar.setViewPager(widget_vp_content)
        mPublishUGCContoller = PublishUGCContoller(widget_ugc_container)
        mPublishUGCContoller?.setActivity(this)

        iv_back.setOnTouchListener(object : OnClickEffectTouchListener(){
            override fun onTouchClick(view: View) {
                onBackPressed()
            }
        })

        widget_vp_content.setCurrentItem(mDefaultPage, true)

        widget_iv_add_ugc?.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(view: View?) {
                MobclickAgent.onEvent(view?.context, "event_click_my_checkin_box_roominfo_works")
                PublishUGCActivity.show(this@GroupSpaceActivity, SimpleIMManager.getInst().roomHandler.groupInfo.group_id)
            }
        })
    }

    override fun useDefaultTitle(): Boolean {
        return false
    }

    override fun onTabSelect(position: Int) {

        // Each built page controller gets true only if its key equals the new position; pages not
        // yet built are not told.
        for (mListener in mListeners) {
            mListener.value.onTabSelect(mListener.key == position)
        }

        when (position) {
            0 -> {
                iv_action.visibility = View.GONE
                MobclickAgent.onEvent(this, "event_click_my_checkin_box_roominfo")
            }

            1 -> {
                iv_action.visibility = View.VISIBLE
                // A new click listener is set each time the member tab is selected.
                iv_action.setOnClickListener {
                    inviteToGroup()
                }
                MobclickAgent.onEvent(this, "event_click_my_checkin_box_roominfo_member")
            }

            2 -> {
                iv_action.visibility = View.GONE
                MobclickAgent.onEvent(this, "event_click_my_checkin_roominfo1_setting")
            }
        }

        mRole?.let {
            // The add-UGC button shows only on tab 0 for a role above 0; with a null role its
            // visibility is left unchanged.
            if (position == 0 && it > 0) {
                widget_iv_add_ugc?.visibility = View.VISIBLE
            } else {
                widget_iv_add_ugc?.visibility = View.GONE
            }
        }
    }

    override fun onTabReselect(position: Int) {

    }

    private fun inviteToGroup() {
        startActivity<SelectFriendActivity>()
    }

    override fun bind(s: String?, data: IBaseModel?, listData: MutableList<Any>?) {

    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_group_space
    }

    /**
     * 返回对应的 View
     * @param position Int
     * @return View
     */
    fun getViewByPosition(position: Int): View {

        // Only positions 0 to 2 are expected; any other position yields no controller, and the !!
        // below then throws.
        val listCtrl = when (position) {
            0 -> {
                UGCListController(this, 101, SimpleIMManager.getInst().roomHandler.groupInfo.group_id)
            }

            1 -> {
                GroupMemberTabController(this)
            }

            2 -> {
                GroupManageTabController(this)
            }

            else -> {
                null
            }
        }

        listCtrl?.let {
            // The controller is keyed by position so onTabSelect can notify it; building the same
            // page again replaces the earlier entry.
            mListeners[position] = it
            lifecycle.addObserver(it)
        }
        return listCtrl?.rv!!
    }

    private val mListeners = HashMap<Int, ITabSelect>()
    /**
     * The pager adapter calls back here for each page view it needs.
     */
    private val mViewProvider = object : IPagerViewProvider {
        override fun getView(position: Int): View? {
            return getViewByPosition(position)
        }
    }

    private var mAdapter : ContentPageAdapter? = null

    override fun isShowTip(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Only request code 2 with RESULT_OK is handled; the UGCBean comes from the "mData"
            // extra, and null is passed on when the intent or extra is missing.
            if (requestCode == 2) {
                var publishData: UGCBean? = null
                if (data != null) {
                    val dataUGC = data.getSerializableExtra("mData")
                    if (dataUGC != null) {
                        publishData = dataUGC as UGCBean
                    }
                }
                mPublishUGCContoller?.sendMedia(publishData)
            }
        }
    }
}
