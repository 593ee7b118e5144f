/*
 * Shows a group's members as a paged list with pull-to-refresh. setViews builds the adapter over
 * mMembers, wires refresh and end-of-list scrolling, and loads the first 20. Later pages start at
 * offset mMembers.size and are appended. Each request takes a new number from mRequestSeq, and
 * only the newest request's response is applied, so a refresh started during a page load discards
 * the older answer. An event_apply_num event also forces a refresh.
 */
package com.lorvelix.bigbang.ui.controller.group

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.CommonDisposeCallBack
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.ui.adapter.GroupMemberAdapter
import com.lorvelix.bigbang.ui.controller.BaseTabViewController
import com.lorvelix.bigbang.ui.listener.IRecyclerListener
import com.lorvelix.bigbang.ui.model.GroupMemberModel
import com.lorvelix.bigbang.utils.RecyclerViewUtil
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.network.model.BaseNetModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class GroupMemberTabController(private val mActivity: FragmentActivity) : BaseTabViewController(mActivity), IRecyclerListener {

    private val mMembers = ArrayList<GroupMemberModel.MemberListModel>()
    private var mMemberAdapter: GroupMemberAdapter? = null

    /**
     * Read only at construction, and its group_id is sent with every member request.
     */
    private var mGroup: GroupInfoModel? = null

    /**
     * Set when any request starts and cleared only by the newest request's response. While it is
     * true, loadNextPage starts no page.
     */
    private var mLoading = false
    private var mRequestSeq = 0

    init {
        mGroup = SimpleIMManager.getInst().roomHandler.groupInfo

        EventDispatcher.getInstance().observer("event_apply_num", mActivity, object : EventDispatcher.ObserverListener {
            override fun callback(event: String?, obj: Any?) {
                refresh()
            }
        })
    }

    override fun onUserVisibleHint(isVisibleToUser: Boolean) {

    }

    override fun moreDataBack() {
        super.moreDataBack()
    }

    override fun refreshDataBack() {
        super.refreshDataBack()
    }

    override fun setViews() {
        mMemberAdapter = GroupMemberAdapter(mActivity, mMembers)
        RecyclerViewUtil.init(mActivity, getRv().findViewById(R.id.group_list_recycler_view), mMemberAdapter)
        getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.apply {
            setOnRefreshListener {
                refresh()
            }
        }
        getRv().findViewById<RecyclerView>(R.id.group_list_recycler_view)?.apply {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager = (getRv().findViewById<RecyclerView>(R.id.group_list_recycler_view)?.layoutManager as LinearLayoutManager?)
                    layoutManager?.apply {
                        // A page is asked for only when scrolling stops with the last adapter item
                        // fully visible, e.g. 20 items loaded and position 19 fully shown.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && this.findLastCompletelyVisibleItemPosition() == mMemberAdapter?.itemCount!! - 1) {
                            loadNextPage()
                        }
                    }
                }
            })
        }

        loadGroupMember(0, 20)

    }

    /**
     * Clearing before reloading restarts the offset at 0, so the new first page does not land
     * after the old rows.
     */
    private fun refresh() {
        mMembers.clear()
        mMemberAdapter?.notifyDataSetChanged()
        loadGroupMember(0, 20)
    }

    /**
     * 读取下一批数据
     */
    private fun loadNextPage() {
        // With fewer than 20 rows loaded there is no further page to request. Otherwise the offset
        // equals the count shown, e.g. 20 loaded gives start 20.
        if (mLoading || mMembers.size < 20) {
            return
        }
        loadGroupMember(mMembers.size, 20);
    }

    override fun onCreateLayoutId(): Int? {
        return R.layout.layout_group_list
    }

    private fun loadGroupMember(start: Int, count: Int) {
        val seq = ++mRequestSeq
        mLoading = true
        val builder = HttpParamsBuilder()
        builder.putParams("group_id", mGroup?.group_id)
        builder.putParams("start", start)
        builder.putParams("limit", count)
        builder.putParams("need_audit", 0)

        val build = builder.build()
        val type = TypeTokenWrapper.getNetModelType(GroupMemberModel::class.java)

        HttpRequestManager.sInst.doGet("api/group/members", build, object : CommonDisposeCallBack<GroupMemberModel>(null) {
            override fun onSuccess(data: BaseNetModel<GroupMemberModel>?) {
                // A stale response returns without clearing mLoading, because the newer request is
                // still open and will clear it.
                if (seq != mRequestSeq) return
                mLoading = false
                getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.apply {
                    finishRefresh()
                }
                data?.data?.apply {
                    group?.apply {
                        // Copies the response's apply_num onto the group info shared through the
                        // room handler. The !! throws if that value is null.
                        SimpleIMManager.getInst().roomHandler.groupInfo?.apply_num = group?.apply_num!!
                    }
                }

                handleMemberResp(data)
            }

            override fun onFailed(errCode: Int, resp: BaseNetModel<*>?) {
                if (seq != mRequestSeq) return
                mLoading = false
                // On failure only the refresh spinner stops, and the rows already loaded stay as
                // they were.
                getRv().findViewById<SmartRefreshLayout>(R.id.group_list_refresh_view)?.finishRefresh()
            }

        }, type)
    }

    private fun handleMemberResp(data: BaseNetModel<GroupMemberModel>?) {
        data?.data?.apply {
            members?.apply {
                val size = this.size
                mMembers.addAll(this)
                // The range is computed after addAll. For 20 existing rows and 15 new ones it
                // inserts positions 20 to 34; an empty members list inserts nothing.
                mMemberAdapter?.notifyItemRangeInserted(mMembers.size - size, size)
            }
        }
    }
}
