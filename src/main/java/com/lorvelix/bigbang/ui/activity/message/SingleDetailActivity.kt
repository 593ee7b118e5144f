/*
 * Shows details of a one-to-one chat partner: their avatar, nickname and follow state, plus
 * actions to report, block and clear the chat. initViews first reads the intent extras, then fills
 * the views and binds each action to a touch listener. The follow button's look and behaviour come
 * from the relation code; a follow request goes through the FollowManager singleton, and its
 * callback writes the new relation back into mAccountInfo and redraws the button. Blocking calls
 * the server, and clearing deletes local messages and then broadcasts an event to the chat screen.
 */
package com.lorvelix.bigbang.ui.activity.message

import android.view.View
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.database.callback.RealmResultCallBack
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.base.interfaces.TitleHandler
import com.lorvelix.bigbang.common.extension.loadCImgByDeftBorder
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.database.IMDataBaseHelper
import com.lorvelix.bigbang.ui.activity.profile.ProfileActivity
import com.lorvelix.bigbang.ui.dialog.ActionDialog
import com.lorvelix.bigbang.ui.dialog.ReportNewDialog
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.manager.FollowManager
import com.lorvelix.bigbang.ui.model.FollowInfoModel
import com.lorvelix.bigbang.ui.model.ReportNewModel
import com.lorvelix.bigbang.ui.model.SimpleCommonModel
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import kotlinx.android.synthetic.main.layout_activity_single_detail.*
import org.jetbrains.anko.startActivity

/**
 * 单聊 - 详情页
 */
class SingleDetailActivity : BaseTitleActivity() {
    //标识
    private var mSessionId: String? = null
    /**
     * Comes from the "user" extra and may be null; in that case the avatar and nickname get null
     * values and the report, block and follow actions return without doing anything. Its relation
     * field is changed in place after a follow.
     */
    private var mAccountInfo: AccountInfo? = null

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_single_detail
    }

    override fun isShowTip(): Boolean {
        return false
    }

    override fun getPresenter(): IPresenter<IBaseView<IBaseModel>>? {
        return null
    }

    override fun initViews() {
        // This must run before any other step here, because every later call reads mSessionId or
        // mAccountInfo.
        parseParams()

        iv_avatar.loadCImgByDeftBorder(mAccountInfo?.avatar)

        iv_avatar.setOnTouchListener(mPersonPageListener)
        checkRelation()

        //昵称
        tv_nickname.setText(mAccountInfo?.nickname)

        //举报
        widget_report.bind(R.string.txt_report, mReportListener)

        //拉黑
        widget_to_black.bind(R.string.txt_to_black, mToBlackListener)

        //清空聊天
        widget_clear_chat.bind(R.string.txt_clear_chat, mClearChatListener)
    }

    /**
     * Maps the relation string to one of four button styles. A null or unrecognised code matches
     * no branch, so the button keeps whatever it showed before. Only "0" and "2" attach
     * mConcernListener; "1" and "3" style the button without attaching a listener.
     */
    private fun checkRelation() {
        when (mAccountInfo?.relation) {
            "0" -> {//未关注
                setConcernRelation()
            }
            "1" -> {//已关注
                setConcernedRelation()
            }
            "2" -> {//互相关注
                setConcernBothRelation()
            }
            "3" -> {//全部关注
                setConcernedBothRelation()
            }
        }
    }

    /**
     * ui 未关注
     */
    private fun setConcernRelation() {
        tv_action.setTextColor(resources.getColor(R.color.c_00e7d6))
        tv_action.setText(R.string.txt_action_follow)

        iv_action_logo.visibility = View.VISIBLE

        layout_action.setBackgroundResource(R.drawable.stroke_00c6f7_round_corner_14)
        layout_action.setOnTouchListener(mConcernListener)
    }

    /**
     * ui 已关注
     */
    private fun setConcernedRelation() {
        tv_action.setTextColor(resources.getColor(R.color.c_C5C5C5))
        tv_action.setText(R.string.txt_action_follow_it)

        iv_action_logo.visibility = View.GONE

        layout_action.setBackgroundResource(R.drawable.stroke_9b9b9b_round_corner_14)
    }

    /**
     * ui 相互关注
     */
    private fun setConcernBothRelation() {
        tv_action.setTextColor(resources.getColor(R.color.c_00e7d6))
        tv_action.setText(R.string.txt_action_follow_each)

        iv_action_logo.visibility = View.VISIBLE

        layout_action.setBackgroundResource(R.drawable.stroke_00c6f7_round_corner_14)
        layout_action.setOnTouchListener(mConcernListener)
    }

    /**
     * ui 全部关注
     */
    private fun setConcernedBothRelation() {
        tv_action.setTextColor(resources.getColor(R.color.c_C5C5C5))
        tv_action.setText(R.string.txt_action_follow_all)

        iv_action_logo.visibility = View.GONE

        layout_action.setBackgroundResource(R.drawable.stroke_9b9b9b_round_corner_14)
    }

    private val mPersonPageListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            // The session id, not mAccountInfo.uid, is sent as the "uid" extra, so the profile
            // opened depends on what the caller put in "sessionId".
            startActivity<ProfileActivity>("uid" to mSessionId)
        }
    }

    private fun requestConcern() {
        val accountInfo = mAccountInfo

        accountInfo ?: return

        // The listener is a single field on the shared manager, so it is set right before follow()
        // to make the result come back to this screen; whichever screen set it last receives the
        // callback.
        FollowManager.getInstance().mFollowListener = mFollowListener
        FollowManager.getInstance().setAccount(accountInfo)
                .setModel(FollowInfoModel(accountInfo.uid, 2)).follow()
    }

    /**
     * The isFollow flag is ignored and only the server's relation is used. If data is null,
     * relation becomes null and checkRelation leaves the button unchanged; for example, a returned
     * "2" switches the button to the mutual-follow style.
     */
    var mFollowListener: FollowManager.FollowBackListener = object : FollowManager.FollowBackListener {
        override fun followSuccess(isFollow: Boolean, data: SimpleCommonModel?) {
            mAccountInfo?.relation = data?.relation
            checkRelation()
        }
    }

    private val mConcernListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            requestConcern()
        }
    }

    private fun requestReport() {
        // Without account info there is no uid to report, so no dialog is shown.
        val accountInfo = mAccountInfo ?: return

        ReportNewDialog(this).setReport(ReportNewModel(100).apply {
            report_uid = accountInfo.uid
        }).show()
    }

    private val mReportListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            requestReport()
        }
    }

    private fun showToBlackConfirmDialog() {
        val actionList = ArrayList<CommonDialogInfo>()
        // The first entry (id -1) holds the explanatory tip and the second (id 1) holds the action
        // label.
        actionList.add(CommonDialogInfo(-1, resources?.getString(R.string.txt_to_black_tip)))
        actionList.add(CommonDialogInfo(1, resources.getString(R.string.txt_to_black)))
        ActionDialog(this, actionList, object : ActionDialog.DialogActionListener {
            // The callback does not check pos and calls requestToBlack for any action the dialog
            // reports.
            override fun onDialogActionBack(pos: Int, data: Any?) {
                requestToBlack()
            }
        }).show()
    }

    private val mToBlackListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            showToBlackConfirmDialog()
        }
    }

    private fun requestToBlack() {
        val accountInfo = mAccountInfo ?: return

        val params = HttpParamsBuilder().run {
            putParams("uid", accountInfo.uid)
            build()
        }

        // Sends GET api/block/add with the partner's uid. The success branch shows a toast, then
        // posts to the widget to dim it to 0.6 alpha and clear its action, so the same screen
        // cannot trigger a second block.
        HttpRequestManager.sInst.doGet("api/block/add", params, object : SimpleCallBack<Any>() {
            override fun onRequestSuccess(data: Any?, msg: String?) {
                ToastUtils.show(R.string.txt_to_black_success, R.mipmap.ic_toast_success)

                // The safe calls on the widget let the update be skipped when the view is gone.
                widget_to_black?.post {
                    widget_to_black?.alpha = 0.6f

                    widget_to_black?.clearAction()
                }
            }
        }, TypeTokenWrapper.getNetModelType(Any::class.java))
    }

    private fun showClearConfirmDialog() {
        val actionList = ArrayList<CommonDialogInfo>()
        actionList.add(CommonDialogInfo(-1, resources?.getString(R.string.txt_clear_chat_tip)))
        actionList.add(CommonDialogInfo(1, resources.getString(R.string.txt_clear)))
        ActionDialog(this, actionList, object : ActionDialog.DialogActionListener {
            override fun onDialogActionBack(pos: Int, data: Any?) {
                clearChat()
            }
        }).show()
    }

    private val mClearChatListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            showClearConfirmDialog()
        }
    }

    private fun clearChat() {
        // Deletes the stored messages of mSessionId in the local IM database. The result arrives
        // asynchronously through RealmResultCallBack.
        IMDataBaseHelper.getInst().clearSessionMsg(mSessionId, object : RealmResultCallBack {
            override fun onSuccess() {
                // This is the same dim-and-disable step used after blocking, applied to the
                // clear-chat widget.
                widget_clear_chat?.post {
                    widget_clear_chat?.alpha = 0.6f

                    widget_clear_chat?.clearAction()
                }

                //通知聊天页面
                EventDispatcher.getInstance().postEvent("event_clear_chat", null)
            }
        })
    }

    /**
     * Left empty because getPresenter returns null, so no presenter data reaches this screen.
     */
    override fun bind(from: String?, data: IBaseModel?, listData: MutableList<Any>?) {
    }

    private fun parseParams() {
        mSessionId = intent.getStringExtra("sessionId")
        // A missing extra gives null instead of throwing. An extra of another Serializable type
        // would fail this cast.
        mAccountInfo = intent.getSerializableExtra("user") as AccountInfo?
    }

    override fun customTitle(handler: TitleHandler?) {
        // Sets the back icon, title colour, title size and bar background before the title text
        // and the back action are set.
        mTitleHandler.customTitle(R.mipmap.ic_arrow_left_gray_trim,
                R.color.c_545454,
                resources.getDimensionPixelSize(R.dimen.s_17),
                R.color.c_a_90_ffffff)
        mTitleHandler.setTitle(R.string.txt_title_chat_detail)
        mTitleHandler.setTouchLeftAction(mLeftActionListener)
    }

    /**
     * Routes the title's left icon through normal back handling, so it behaves the same as the
     * system back button.
     */
    private val mLeftActionListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(v: View?) {
            onBackPressed()
        }
    }
}
