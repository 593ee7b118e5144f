/*
 * Fills a profile header view from an account and its optional group: stat tabs, intro text, lock
 * notices and a tappable group card. setAccountInfo draws the account parts and, when the account
 * status is non-negative and a group is given, stores that group and asks a GroupListPresenter,
 * created on first use, for the group's IM state via getGroupIM. bind takes IM state as a
 * GroupIMModel and switches the live animation, the online or member count and the location line.
 * mGroupInfo links the two: bind's member count and location, and the card's dialog, read whatever
 * group the latest non-locked setAccountInfo call stored.
 */
package com.lorvelix.bigbang.ui.controller.profile

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.extension.drawLeft
import com.lorvelix.bigbang.common.extension.drawRight
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.ui.activity.group.GroupCoverActivity
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.GroupIMModel
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.presenter.GroupListPresenter
import com.lorvelix.bigbang.ui.view.InfoTabView
import com.lorvelix.bigbang.ui.view.LiveView
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.bigbang.ui.view.RoundRelativeLayout
import com.lorvelix.bigbang.ui.view.expandable.ExpandableTextView
import com.lorvelix.bigbang.utils.CommonUtil
import com.lorvelix.common.dialog.CommonFragmentDialog
import org.jetbrains.anko.internals.AnkoInternals

/**
 * activity is handed to GroupListPresenter only when the presenter is first created, so changing
 * it afterwards does not reach an existing presenter.
 */
class ProfileInfoController(viewGroup: ViewGroup, var activity: BaseActivity? = null) : BaseViewController(viewGroup) {

    /**
     * Notified only after the user confirms the join dialog opened from the group card.
     */
    internal var mActionListener: ProfileInfoController.ProfileListener? = null
    /**
     * Written only in the non-negative status branch of setAccountInfo, so locked accounts keep
     * the group from an earlier call.
     */
    internal var mGroupInfo: GroupInfoModel? = null
    private var mListPresenter: GroupListPresenter? = null

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_common_profile_info
    }

    override fun setViews() {}

    /**
     * Builds the presenter once and then returns the same instance; the cast to the generic
     * presenter type is unchecked.
     */
    override fun getControPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        if (mListPresenter == null) {
            mListPresenter = GroupListPresenter(activity)
        }
        return mListPresenter as IPresenter<IBaseView<IBaseModel>>
    }

    /**
     * A null account changes nothing. When isCard is true or relation is not "-1", the tabs show
     * group, story and fans; for example, relation "-1" with isCard false shows group, fans and
     * follows instead.
     */
    fun setAccountInfo(account: AccountInfo?, groupInfo: GroupInfoModel?, isCard: Boolean) {
        val rv = getRv()
        account?.let {
            if (isCard || it.relation != "-1") {
                rv.findViewById<InfoTabView>(R.id.profile_tab_left)?.setTitleAndNumber(R.string.txt_group, it.groupNum)
                rv.findViewById<InfoTabView>(R.id.profile_tab_center)?.setTitleAndNumber(R.string.txt_story, it.storyNum)
                rv.findViewById<InfoTabView>(R.id.profile_tab_right)?.setTitleAndNumber(R.string.txt_fans, it.fansNum)
            } else {
                rv.findViewById<InfoTabView>(R.id.profile_tab_left)?.setTitleAndNumber(R.string.txt_group, it.groupNum)
                rv.findViewById<InfoTabView>(R.id.profile_tab_center)?.setTitleAndNumber(R.string.txt_fans, it.fansNum)
                rv.findViewById<InfoTabView>(R.id.profile_tab_right)?.setTitleAndNumber(R.string.txt_focus, it.followNum)
            }
            // A non-empty intro is trimmed before display; a null or empty one is replaced by the
            // placeholder text in grey.
            if (!TextUtils.isEmpty(it.intro)) {
                rv.findViewById<ExpandableTextView>(R.id.profile_tv_intro)?.setContent(it.intro.trim())
            } else {
                rv.findViewById<ExpandableTextView>(R.id.profile_tv_intro)?.text = rv.context.getString(R.string.txt_profile_empty)
                rv.findViewById<ExpandableTextView>(R.id.profile_tv_intro)?.setTextColor(ContextCompat.getColor(rv.context, R.color.c_999999))
            }

            // A negative status marks a locked account
            if (it.status.toInt() >= 0) {
                // Assigning here also clears a previously stored group when groupInfo is null.
                mGroupInfo = groupInfo
                mGroupInfo?.let {
                    rv.findViewById<RoundImageView>(R.id.profile_iv_group)?.loadImage(it.avatar)
                    rv.findViewById<TextView>(R.id.profile_tv_name)?.text = it.name
                    // Only is_public == 1 removes the right-hand icon; any other value shows the
                    // lock icon after the group name.
                    if (it.is_public == 1) {
                        rv.findViewById<TextView>(R.id.profile_tv_name)?.drawRight(null)
                    } else {
                        rv.findViewById<TextView>(R.id.profile_tv_name)?.drawRight(R.mipmap.ic_group_lock)
                    }
                    // Called for its side effect, so that mListPresenter exists before it is used
                    // on the next line.
                    getControPresenter()
                    mListPresenter?.getGroupIM(it.group_id)
                }
                // Without a group the divider stands in for the hidden group card; with a group
                // the card is shown and the divider hidden.
                if (mGroupInfo == null) {
                    rv.findViewById<View>(R.id.profile_view_line)?.visibility = View.VISIBLE
                    rv.findViewById<RoundRelativeLayout>(R.id.profile_rl_group_info)?.visibility = View.GONE
                } else {
                    rv.findViewById<View>(R.id.profile_view_line)?.visibility = View.GONE
                    rv.findViewById<RoundRelativeLayout>(R.id.profile_rl_group_info)?.visibility = View.VISIBLE
                }
                rv.findViewById<TextView>(R.id.profile_tv_lock)?.visibility = View.GONE
            } else if (it.status == "-1") {
                rv.findViewById<View>(R.id.profile_view_line)?.visibility = View.VISIBLE
                rv.findViewById<TextView>(R.id.profile_tv_lock)?.visibility = View.VISIBLE
                rv.findViewById<TextView>(R.id.profile_tv_lock)?.text = String.format(rv.context.getString(R.string.txt_user_lock_time), it.unlockTime)
            } else if (it.status == "-2") {
                rv.findViewById<View>(R.id.profile_view_line)?.visibility = View.VISIBLE
                rv.findViewById<ExpandableTextView>(R.id.profile_tv_intro)?.visibility = View.INVISIBLE
                rv.findViewById<TextView>(R.id.profile_tv_lock)?.visibility = View.VISIBLE
            }

            // Each call attaches a new touch listener that replaces the previous one. The dialog
            // text and the group id are read from mGroupInfo at tap time, not when the listener is
            // attached.
            rv?.findViewById<RoundRelativeLayout?>(R.id.profile_rl_group_info)?.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(view: View) {
                    CommonFragmentDialog.Builder()
                            .setContent(String.format(rv.context.getString(R.string.tip_in_group), mGroupInfo?.name))
                            .setLeftButton(R.string.txt_bye, null)
                            .setRightButton(R.string.txt_good, {
                                // Confirming notifies the listener, posts the event that dismisses
                                // the online list, then opens GroupCoverActivity with the group id
                                // under the "group" extra.
                                _, _ ->
                                mActionListener?.turnGroupAction()
                                EventDispatcher.getInstance().postEvent("event_dismiss_online_list", null)
                                val context = rv.context
                                if (context != null) {
                                    AnkoInternals.internalStartActivity(context, GroupCoverActivity::class.java, arrayOf("group" to mGroupInfo?.group_id))
                                }
                            }).build().show(rv.context)
                }
            })
        }
    }

    /**
     * data must be a GroupIMModel or the cast throws; null data or a null info leaves the view
     * unchanged.
     */
    override fun bind(s: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        super.bind(s, data, listData)
        data?.let {
            (it as GroupIMModel).info?.let {
                val rv = getRv()
                // live_mode 1 takes priority over voice users; for example, live_mode 0 with two
                // voice users shows the voice board, and with none the animation is stopped and
                // hidden.
                if (it.live_mode == 1) {
                    rv.findViewById<LiveView>(R.id.profile_lv_live)?.visibility = View.VISIBLE
                    rv.findViewById<LiveView>(R.id.profile_lv_live)?.initBoard()
                    rv.findViewById<LiveView>(R.id.profile_lv_live)?.startAnim()
                } else if (it.voice_userinfos.size > 0) {
                    rv.findViewById<LiveView>(R.id.profile_lv_live)?.visibility = View.VISIBLE
                    rv.findViewById<LiveView>(R.id.profile_lv_live)?.initVoice()
                    rv.findViewById<LiveView>(R.id.profile_lv_live)?.startAnim()
                } else {
                    rv.findViewById<LiveView>(R.id.profile_lv_live)?.stopAnim()
                    rv.findViewById<LiveView>(R.id.profile_lv_live)?.visibility = View.GONE
                }
                // A positive online_count shows the online total with the active icons. Zero or
                // below falls back to the stored group's member count with the plain icons.
                if (it.online_count > 0) {
                    rv.findViewById<TextView>(R.id.profile_tv_number)?.text = String.format(rv.context.getString(R.string.txt_online), it.online_count)
                    rv.findViewById<TextView>(R.id.profile_tv_number)?.drawLeft(R.mipmap.ic_group_number)
                    rv.findViewById<TextView>(R.id.profile_tv_location)?.drawLeft(R.mipmap.ic_group_location)
                } else {
                    rv.findViewById<TextView>(R.id.profile_tv_number)?.text = String.format(rv.context.getString(R.string.txt_member), mGroupInfo?.members_num)
                    rv.findViewById<TextView>(R.id.profile_tv_number)?.drawLeft(R.mipmap.ic_group_number_nor)
                    rv.findViewById<TextView>(R.id.profile_tv_location)?.drawLeft(R.mipmap.ic_group_location_nor)
                }
                // The location line is filled only when a group was stored by setAccountInfo.
                mGroupInfo?.let {
                    CommonUtil.setLocation(rv.findViewById<TextView>(R.id.profile_tv_location), it)
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the confirm action from notifying anyone.
     */
    fun setActionListener(listener: ProfileInfoController.ProfileListener?) {
        this.mActionListener = listener
    }

    /**
     * turnGroupAction has an empty default body, so implementers override it only if they react to
     * the join confirmation.
     */
    interface ProfileListener {
        fun turnGroupAction() {}
    }
}
