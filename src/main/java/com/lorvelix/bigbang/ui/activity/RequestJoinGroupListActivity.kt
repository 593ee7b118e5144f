/*
 * Shows the join requests for the group that SimpleIMManager's room handler currently holds, and
 * lets the user approve or reject each one. The presenter fetches data and returns every result
 * through bind, which routes on the uri. The list of rows is shared with the adapter. The
 * adapter's click callbacks record which row and which action is pending, so that bind can update
 * only that row when the audit reply arrives. The pending-request count on the group info is kept
 * in step with the audit list, and it is posted as an event when the user leaves.
 */
package com.lorvelix.bigbang.ui.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.DefaultBaseModel
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.ui.adapter.RequestJoinGroupAdapter
import com.lorvelix.bigbang.ui.addinteraction.adapter.CommonAdapter
import com.lorvelix.bigbang.ui.addinteraction.adapter.ViewHolder
import com.lorvelix.bigbang.ui.model.AuditMember
import com.lorvelix.bigbang.ui.model.AuditmembersModel
import com.lorvelix.bigbang.ui.presenter.RequestJoinGroupPresenter
import com.lorvelix.bigbang.ui.view.FrameAnimView
import com.lorvelix.bigbang.utils.AnimationUtil
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * des 入群申请列表
 *
 */
class RequestJoinGroupListActivity : BaseTitleActivity() {

    /**
     * Read again from the room handler on each initData call; it is null when there is no group
     * info.
     */
    var group_id: String? = null

    /**
     * Created lazily in getPresenter. initData and the click callbacks call it with ?., so nothing
     * is requested while it is still null.
     */
    var mRequestJoinGroupPresenter: RequestJoinGroupPresenter? = null

    var mRequestJoinGroupAdapter: RequestJoinGroupAdapter? = null
    /**
     * Row index of the last approve or reject request, read back in bind when the audit result
     * arrives.
     */
    var curPosition = 0
    /**
     * The same instance is handed to the adapter in initViews, and bind clears and refills it in
     * place so the adapter keeps seeing the current rows.
     */
    private var list: MutableList<AuditMember?>? = null

    /**
     * 操作
     * 1 为同意
     * 2 为拒绝
     */
    var mOperation = -1

    override fun getView(): ViewGroup {
        return mRootContainer
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_request_join_group_list
    }

    override fun getTitleText(): String {
        return getString(R.string.title_activity_request_join_group_list)
    }

    override fun getPresenter(): IPresenter<IBaseView<*>>? {
        if (mRequestJoinGroupPresenter == null) {
            mRequestJoinGroupPresenter = RequestJoinGroupPresenter(this)
        }
        // The lazily built presenter is cast to the generic presenter type the base class expects.
        return mRequestJoinGroupPresenter as IPresenter<IBaseView<*>>?
    }

    override fun initViews() {
        // The list must exist before the adapter is built, because the adapter receives this
        // instance.
        list = ArrayList()
        mRequestJoinGroupAdapter = RequestJoinGroupAdapter(list, this)
        RecyclerViewUtil.init(this, findViewById(R.id.group_list_recycler_view), mRequestJoinGroupAdapter)
        initListener()
        initData()
    }

    private fun initListener() {
        val refreshView = findViewById<SmartRefreshLayout?>(R.id.group_list_refresh_view)
        // Load-more does nothing here. The indicator is closed by the scroll listener below once
        // scrolling goes idle.
        refreshView?.setOnLoadMoreListener { }

        findViewById<RecyclerView?>(R.id.group_list_recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    findViewById<SmartRefreshLayout?>(R.id.group_list_refresh_view)?.finishLoadMore()
                }
            }
        })
        // Pull-to-refresh reloads the list, and bind calls finishRefresh on every result.
        findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view).setOnRefreshListener(OnRefreshListener { initData() })

        mRequestJoinGroupAdapter?.setOnClickListener(object : RequestJoinGroupAdapter.OnClickListener {
            override fun agreement(positon: Int) {
                curPosition = positon
                mOperation = 1
                // Approving sends the audit flag 1 and rejecting sends 0, while mOperation stores
                // 1 and 2. bind reads mOperation, not the flag sent. The !! calls throw if the row
                // entry is null.
                mRequestJoinGroupPresenter?.groupAudit(group_id, 1, mutableListOf(list!![positon]!!.uid))
            }

            override fun refuse(positon: Int) {
                mOperation = 2
                mRequestJoinGroupPresenter?.groupAudit(group_id, 0, mutableListOf(list!![positon]!!.uid))
                curPosition = positon
            }
        })
    }

    /**
     * 获取入群申请列表
     */
    private fun initData() {
        // The group id is re-read on every load, so the request always targets the room handler's
        // current group.
        group_id = SimpleIMManager.getInst().roomHandler.groupInfo?.group_id
        mRequestJoinGroupPresenter?.getGroupList(group_id)
    }

    override fun bind(uri: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        val refreshView = findViewById<SmartRefreshLayout?>(R.id.group_list_refresh_view)
        refreshView?.finishRefresh()

        // On an audit reply, only the affected row is updated. For example, rejecting row 3 stores
        // curPosition 3 and mOperation 2, so list[3].isRefuse becomes true and
        // notifyItemChanged(3) redraws that row.
        if ("api/group/audit" == uri) {
            if (mOperation == 2) {
                list?.get(curPosition)?.isRefuse = true
                mRequestJoinGroupAdapter?.notifyItemChanged(curPosition)
            } else if (mOperation == 1) {
                list?.get(curPosition)?.isAgreement = true
                mRequestJoinGroupAdapter?.notifyItemChanged(curPosition)
            } else {
                initData()
            }
        }

        // A null model for the member list is treated as empty: the rows are cleared, apply_num is
        // set to 0 and the empty view is shown. The check below then returns.
        if (uri == "api/group/auditmembers" && data == null) {
            list?.clear()
            mRequestJoinGroupAdapter?.notifyDataSetChanged()
            reSetApplyNum(null)
            setEmptyView()
        }
        if (data == null || uri == null) return
        when (uri) {
            "api/group/auditmembers" -> {
                // Any other model type here throws ClassCastException.
                data as AuditmembersModel
                list?.clear()
                // Audit entries are flagged isAudit and placed first, followed by other_list. With
                // 2 audit entries and 3 others there are 5 rows, but apply_num is 2. When
                // audit_list is null, apply_num keeps its previous value.
                data.audit_list?.forEach { it.isAudit = true }
                if (data.audit_list != null) {
                    list?.addAll(data.audit_list)
                    reSetApplyNum(data.audit_list)
                }
                if (data.other_list != null) {
                    list?.addAll(data.other_list)
                }
                // The list is assigned in initViews, so in practice only the size check decides
                // whether the empty view is shown.
                if (list == null) {
                    setEmptyView()
                } else if (list!!.size == 0) {
                    setEmptyView()
                } else {
                    findViewById<View?>(R.id.group_empty_layout)?.visibility = View.GONE
                }
                mRequestJoinGroupAdapter?.notifyDataSetChanged()
            }
            "error" -> {
                // Errors are only cast here. Apart from the refresh being finished above, nothing
                // is shown for them.
                data as DefaultBaseModel
            }
        }
    }

    /**
     * 重置申请人数
     */
    fun reSetApplyNum(audit_list: List<AuditMember?>?) {
        // Has no effect when the room handler has no group info.
        if (audit_list == null) {
            SimpleIMManager.getInst().roomHandler.groupInfo?.apply_num = 0
        } else {
            SimpleIMManager.getInst().roomHandler.groupInfo?.apply_num = audit_list.size
        }
    }

    /**
     * 数据为空
     */
    private fun setEmptyView() {
        findViewById<View?>(R.id.group_empty_layout)?.visibility = View.VISIBLE
        // The frame resources are set before startAnim, so the animation has frames to play.
        findViewById<FrameAnimView>(R.id.group_av_anim).setResIds(AnimationUtil.LOADING_EYE_ANIM, 50)
        findViewById<TextView?>(R.id.group_tv_empty)?.text = getString(R.string.tip_empty_txt_album)
        findViewById<FrameAnimView?>(R.id.group_av_anim)?.startAnim()
    }

    private fun showErrorDialog(defaultBaseModel: DefaultBaseModel) {

    }

    private fun showGoVertDialog(defaultBaseModel: DefaultBaseModel) {
        // The model's stringData is shown as the dialog text, with cancel and authorize buttons
        // whose handlers are empty.
        CommonFragmentDialog.Builder()
                .setContent(defaultBaseModel!!.stringData)
                .setLeftButton(R.string.txt_cancel) { dialog, which -> }
                .setRightButton(R.string.txt_authorize) { dialog, which -> }
                .setCancelable(true)
                .build()
                .show(this)
    }

    private fun showVertDialog(defaultBaseModel: DefaultBaseModel) {
        // Same as above, with a single confirm button.
        CommonFragmentDialog.Builder()
                .setContent(defaultBaseModel!!.stringData)
                .setRightButton(R.string.txt_good) { dialog, which -> }
                .setCancelable(true)
                .build()
                .show(this)
    }

    private fun showWornDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_join_group_audit_warning, null)

        // Each of the four strings produces one item_warning row. Each row's ll view gets a
        // click-effect touch listener built with 20.
        val list = mutableListOf("1", "2", "3", "4")
        val commonAdapter = object : CommonAdapter<String>(this, list, R.layout.item_warning) {
            override fun convert(helper: ViewHolder, item: String, position: Int) {
                helper.getView<LinearLayout>(R.id.ll).setOnTouchListener(object : OnClickEffectTouchListener(20) {
                    override fun onTouchClick(v: View?) {
                    }
                })

            }
        }
        val listView = view.findViewById<ListView>(R.id.lv)
        listView?.adapter = commonAdapter

        CommonFragmentDialog.Builder()
                .setContentView(view)
                .setLeftButton(R.string.txt_agreement) { dialog, which -> }
                .setRightButton(R.string.txt_refuse) { dialog, which -> }
                .setCancelable(true)
                .build()
                .show(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The count is posted after super.onBackPressed, so listeners receive the apply_num last
        // set by bind or reSetApplyNum, or null when there is no group info.
        EventDispatcher.instance.postEvent("event_apply_num", SimpleIMManager.getInst().roomHandler.groupInfo?.apply_num)
    }
}
