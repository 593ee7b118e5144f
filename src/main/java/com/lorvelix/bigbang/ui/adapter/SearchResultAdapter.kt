/*
 * Shows a mixed list of search results in a RecyclerView, choosing a row layout from each model's
 * class and filling it in handleData. When the list is empty, it shows a single placeholder row
 * instead, and the isLoad flag decides whether that row is a loading or an empty row. loadStart
 * sets the flag and loadEnd clears it and stores the search key, so callers should call loadStart
 * before a search and loadEnd after placing results in data. Room rows are bound by
 * GroupItemController, which also gets live IM updates through changeStatus and the payload bind
 * path. User rows toggle follow state inline, and section header rows post a tab-switch event.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.drawLeft
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.im.model.SeparateType
import com.lorvelix.bigbang.im.model.TopicInfo
import com.lorvelix.bigbang.im.model.UnionInfo
import com.lorvelix.bigbang.im.model.body.JoinFromInfoModel
import com.lorvelix.bigbang.ui.activity.group.GroupCoverActivity
import com.lorvelix.bigbang.ui.activity.profile.ProfileActivity
import com.lorvelix.bigbang.ui.controller.group.GroupItemController
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.manager.FollowManager
import com.lorvelix.bigbang.ui.model.FollowInfoModel
import com.lorvelix.bigbang.ui.model.GroupIMModel
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.ugc.publish.setOnClick
import com.lorvelix.bigbang.ui.view.PorterShapeImageView
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.utils.SystemTool

import org.jetbrains.anko.startActivity

import java.io.Serializable

/**
 * data is shared with the caller and is cleared in place by loadStart; whenever it is non-empty,
 * each list index is the adapter position of its row.
 */
class SearchResultAdapter(var mContext: Context?, var data: MutableList<IBaseModel>) : RecyclerView.Adapter<SearchResultAdapter.ContentHolder>() {
    /**
     * Search key passed to loadEnd; a user row whose uid equals it gets the account-match badge
     * instead of the city.
     */
    private var key: String? = null

    /**
     * Starts true, so a placeholder bound before the first loadEnd is treated as loading and shows
     * blank text.
     */
    private var isLoad = true

    private val groupItemController = GroupItemController()

    /**
     * Group id to adapter position, read by changeStatus to find the row to refresh; an id not in
     * this map gets no row update.
     */
    var groupMap = hashMapOf<String?, Int>()

    /**
     * View type codes from getItemViewType; 1 to 4 also serve as SeparateType.type values for
     * getIndexName and the header tab tag.
     */
    companion object {
        const val TYPE_SEARCH_ROOM = 1
        const val TYPE_SEARCH_USER = 2
        const val TYPE_SEARCH_CIRCLE = 3
        const val TYPE_SEARCH_TOPIC = 4
        const val TYPE_SEARCH_INDEX = 5
        const val TYPE_SEARCH_EMPTY = 6
        const val TYPE_SEARCH_LOAD = 7
    }

    /**
     * Both hints are resolved from string resources and stay null while mContext is null.
     */
    private var loadingHint:String? = null

    private var loadedHint: String? = null

    init {
        loadingHint = mContext?.getString(R.string.txt_search_result_load)
        loadedHint = mContext?.getString(R.string.txt_search_result_empty)
    }

    /**
     * Empty and loading placeholders share one layout and differ only in the text set at bind
     * time; unknown types fall back to the room layout, as getItemViewType does.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentHolder {
        val viewHolder: ContentHolder
        when (viewType) {
            TYPE_SEARCH_ROOM -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_group_item_mine)
                viewHolder = ContentHolder(view)
            }
            TYPE_SEARCH_USER -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_search_result_user)
                viewHolder = ContentHolder(view)
            }
            TYPE_SEARCH_CIRCLE -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_search_result_circle)
                viewHolder = ContentHolder(view)
            }
            TYPE_SEARCH_TOPIC -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_search_result_topic)
                viewHolder = ContentHolder(view)
            }
            TYPE_SEARCH_INDEX -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_search_result_index)
                viewHolder = ContentHolder(view)
            }
            TYPE_SEARCH_EMPTY, TYPE_SEARCH_LOAD -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_search_result_empty)
                viewHolder = ContentHolder(view)
            }
            else -> {
                val view = CommonViewUtils.newInstance(parent, R.layout.layout_group_item_mine)
                viewHolder = ContentHolder(view)
            }
        }
        return viewHolder
    }

    /**
     * Swaps both hints for other string resources and rebinds all rows, so a visible placeholder
     * picks up the new text at once.
     */
    fun initLoadHint(loadingId:Int,loadedId:Int){
        loadingHint = mContext?.getString(loadingId)
        loadedHint = mContext?.getString(loadedId)
        notifyDataSetChanged()
    }

    /**
     * After the clear, getItemCount reports one placeholder row, which binds as the loading type
     * because isLoad is true again.
     */
    fun loadStart() {
        isLoad = true
        data.clear()
        notifyDataSetChanged()
    }

    /**
     * If data is still empty after a search, the placeholder now binds as the empty type and shows
     * loadedHint.
     */
    fun loadEnd(key: String?) {
        isLoad = false
        this.key = key
        notifyDataSetChanged()
    }

    /**
     * end is exclusive; for example, start 20 and end 30 announce 10 inserted rows. The caller
     * must already have added those items to data.
     */
    fun loadMore(start: Int, end: Int) {
        notifyItemRangeInserted(start, end - start)
    }

    /**
     * Never returns zero, because an empty list still needs one row to show the loading or empty
     * hint.
     */
    override fun getItemCount(): Int {
        return if (data.size == 0) 1 else data.size
    }

    override fun getItemViewType(position: Int): Int {
        // The position is ignored here because the only row is the placeholder.
        if (data.size == 0) {
            return if (isLoad) TYPE_SEARCH_LOAD else TYPE_SEARCH_EMPTY
        }
        val model = data[position]
        return when (model) {
            is GroupInfoModel -> {
                TYPE_SEARCH_ROOM
            }
            is AccountInfo -> {
                TYPE_SEARCH_USER
            }
            is UnionInfo -> {
                TYPE_SEARCH_CIRCLE
            }
            is TopicInfo -> {
                TYPE_SEARCH_TOPIC
            }
            is SeparateType -> {
                TYPE_SEARCH_INDEX
            }
            else -> {
                // Models of any other class get the room layout, but handleData has no branch for
                // them, so such a row is not filled.
                TYPE_SEARCH_ROOM
            }
        }
    }

    /**
     * The IM state is stored in the controller first, so later full binds of that group see it
     * too. Then only the row recorded in groupMap is refreshed, with imModel as the payload that
     * the three-argument onBindViewHolder passes to bindIMView.
     */
    fun changeStatus(imModel: GroupIMModel) {
        groupItemController.mIMData[imModel.groupId] = imModel
        val position: Int = if (groupMap.containsKey(imModel.groupId)) { // 如果组id在列表中出现过，直接更新相应的item
            groupMap[imModel.groupId]!!
        } else {
            -1
        }

        if (position != -1) {
            notifyItemChanged(position, imModel)
        }
    }

    inner class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Placeholder types only set text on tv_search_load; every other type is filled by handleData.
     */
    override fun onBindViewHolder(holder: ContentHolder, position: Int) {
        val view = holder.itemView
        if (view != null) {
            val type = getItemViewType(position)
            if (type == TYPE_SEARCH_EMPTY) {
                val empty = view.findViewById<TextView>(R.id.tv_search_load)
                empty.text = loadedHint
            } else if (type == TYPE_SEARCH_LOAD) {
                val load = view.findViewById<TextView>(R.id.tv_search_load)
                // The loading placeholder is set to blank text rather than a hint.
                load.text = ""
            } else {
                handleData(view, position)
            }
        }
    }

    /**
     * A non-empty payload list comes from changeStatus. Only the first payload is used, and only
     * for room rows, so the rest of the row keeps what it was last bound with. An empty payload
     * list falls back to a full bind.
     */
    override fun onBindViewHolder(holder: ContentHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val v = holder.itemView
            // Covers a payload that arrives after loadStart emptied data, when the only row is the
            // placeholder.
            if (data.size == 0) return
            val model = data[position]
            if (model is GroupInfoModel) {
                groupItemController.bindIMView(v, model, payloads[0])
            }
        }
    }

    /**
     * Runs with the row's root view as receiver and fills it from data[position]. It is reached
     * only for non-placeholder types, so data is non-empty here.
     */
    private fun handleData(view: View?, position: Int) = view?.run {
        val element = data[position]
        when (element) {
            is GroupInfoModel -> {
                // The controller binds the room row; its click opens GroupCoverActivity with the
                // group id and a serialized join-source model.
                groupItemController.onBindViewHolder(this, position, null, element, object : ItemClickViewListener {
                    override fun onItemClick(position: Int, data: Any?) {
                        data?.let {
                            it as GroupInfoModel
                            val intent = Intent(this@run.context, GroupCoverActivity::class.java)
                            intent.putExtra("group", it.group_id)
                            intent.putExtra("join_from", JoinFromInfoModel("", "房间搜索", 5) as Serializable)
                            this@run.context.startActivity(intent)
                        }
                    }
                })
            }
            //用户
            is AccountInfo -> {

                findViewById<RoundImageView>(R.id.iv_user_avatar).loadImage(element.avatar)
                findViewById<TextView>(R.id.tv_user_name).text = element.nickname
                val tv_location = findViewById<TextView>(R.id.tv_location)
                // The location view is reset on every bind because a recycled row may still carry
                // the match badge styling applied below.
                tv_location.background = null
                findViewById<TextView>(R.id.tv_location).setPadding(0, 0, 0, 0)
                findViewById<TextView>(R.id.tv_location).setTextColor(mContext?.resources?.getColor(R.color.c_9c9c9c)!!)
                val province = element.city
                findViewById<TextView>(R.id.tv_location).text = if (province.isNullOrEmpty()) "" else "$province"
                // The gender icon is female when the string contains "f" and male otherwise; for
                // example, "female" gives the female icon and "male" the male one. A null gender
                // throws here.
                val gender = element.gender!!
                tv_location.drawLeft(if (gender.contains("f")) R.mipmap.ic_user_female else R.mipmap.ic_user_male)

                //搜索完全相等
                if (element.uid == key) {
                    findViewById<TextView>(R.id.tv_location).setText(R.string.txt_account_match)
                    tv_location.drawLeft(null)
                    findViewById<TextView>(R.id.tv_location).setPadding(15, 0, 15, 0)
                    findViewById<TextView>(R.id.tv_location).setTextColor(Color.WHITE)
                    findViewById<TextView>(R.id.tv_location).setBackgroundResource(R.mipmap.ic_user_equal_bg)
                }


                val rel = element.relation
                // Relation values "1" and "3" render as already followed; any other value,
                // including null, renders as not followed.
                if (rel == "3" || rel == "1") {
                    val followTV = findViewById<TextView>(R.id.tv_follow)
                    if (followTV != null) {
                        followTV.isSelected = true
                        followTV.drawLeft(null)
                        followTV.setText(R.string.txt_focused)
                    }
                    findViewById<FrameLayout>(R.id.layout_follow).isSelected = true
                } else {
                    val followTV = findViewById<TextView>(R.id.tv_follow)
                    if (followTV != null) {
                        followTV.isSelected = false
                        followTV.drawLeft(R.mipmap.ic_user_follow)
                        followTV.setText(R.string.txt_focus)
                    }
                    findViewById<FrameLayout>(R.id.layout_follow).isSelected = false
                }

                // Tapping anywhere on the row opens ProfileActivity with this user's uid.
                this.setOnClick() {
                    context.startActivity<ProfileActivity>("uid" to element.uid)
                }
                // Reads the current state from tv_follow's selection and calls follow or unFollow
                // through FollowManager. It then flips both the frame and the text, so the next
                // tap reverses the action; the UI changes at once, without waiting for the request
                // result.
                this.findViewById<FrameLayout>(R.id.layout_follow).setOnClickListener {
                    val select = this.findViewById<TextView>(R.id.tv_follow).isSelected
                    it.isSelected = !select
                    val viewById = this.findViewById<TextView>(R.id.tv_follow)
                    viewById?.let {
                        if (!select) {
                            FollowManager.getInstance()
                                    .setAccount(element)
                                    .setModel(FollowInfoModel(element.uid, 5))
                                    .follow();
                            viewById.drawLeft(null)
                            viewById.setText(R.string.txt_focused)
                        } else {
                            FollowManager.getInstance()
                                    .setAccount(element)
                                    .setModel(FollowInfoModel(element.uid, 5))
                                    .unFollow()
                            viewById.drawLeft(R.mipmap.ic_user_follow)
                            viewById.setText(R.string.txt_focus)
                        }
                        viewById.isSelected = !select


                    }

                }


            }
            //圈子
            is UnionInfo -> {
                this.findViewById<PorterShapeImageView>(R.id.avatar_result_circle).loadImage(element.avatar)
                this.findViewById<TextView>(R.id.name_circle).text = element.name
                // Shows members_num with a fixed suffix appended.
                this.findViewById<TextView>(R.id.tv_circle_number).text = "${element.members_num}人加入"
            }
            //话题
            is TopicInfo -> {
                this.findViewById<TextView>(R.id.tv_search_topic).text = element.topic
            }
            is SeparateType -> {

                val ll = findViewById<TextView>(R.id.search_index_name).layoutParams as RelativeLayout.LayoutParams
                // Type 1 headers get a 2dp bottom margin and every other type gets 17dp, converted
                // to pixels for this context.
                ll.bottomMargin = if (element.type == 1) SystemTool.dip2px(context, 2f) else SystemTool.dip2px(context, 17f)

                findViewById<TextView>(R.id.search_index_name).setText(getIndexName(element.type))
                // The section's tab travels in the tag so the click posts it as the tab to switch
                // to: rooms 1 and users 2 as their types, topics (type 4) on tab 3.
                findViewById<TextView>(R.id.search_more).setTag(if (element.type == TYPE_SEARCH_TOPIC) 3 else element.type)
                findViewById<TextView>(R.id.search_more).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val index = v.tag

                        // The posted value is the tab number stored in the tag above, so listeners
                        // receive 1, 2, 3 or the header's own type.
                        EventDispatcher.getInstance().postEvent("event_change_search_tab", index)
                    }
                })
            }
        }
        // Room rows keep the click handling set up by GroupItemController; every other row gets an
        // empty listener on its root.
        if (element !is GroupInfoModel) {
            setOnClickListener {}
        }

    }

    /**
     * Maps a SeparateType.type to its header string: 1, 2 and 3 map to the room, user and union
     * names, and any other value, including 4, maps to the topic name.
     */
    private fun getIndexName(type: Int): Int {
        return when (type) {
            TYPE_SEARCH_ROOM -> {
                R.string.txt_room
            }
            TYPE_SEARCH_USER -> {
                R.string.txt_user
            }
            TYPE_SEARCH_CIRCLE -> {
                R.string.txt_union
            }
            else -> {
                R.string.txt_topic
            }
        }
    }

}
