/*
 * Shows a list of group cards whose extra details appear only after an instant-message update
 * arrives for that group. bindData appends groups and marks their positions as not yet updated.
 * update copies the online count, live mode and voice users from a GroupIMModel into the matching
 * group, flags that position and asks RecyclerView to rebind it. onBindViewHolder reads the flag
 * to choose between filling in counts, distance and a live or voice animation, or hiding those
 * views while keeping their space. The fromType from the last bindData call picks video or image
 * styling for every row.
 */
package com.lorvelix.bigbang.ui.ugc.browse.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.activity.group.GroupCoverActivity
import com.lorvelix.bigbang.ui.model.GroupIMModel
import com.lorvelix.bigbang.ui.ugc.browse.extension.distance
import com.lorvelix.bigbang.ui.ugc.browse.extension.gone
import com.lorvelix.bigbang.ui.ugc.browse.extension.inVisible
import com.lorvelix.bigbang.ui.ugc.browse.extension.qdClick
import com.lorvelix.bigbang.ui.ugc.browse.extension.setCornerUrl
import com.lorvelix.bigbang.ui.ugc.browse.extension.setGif
import com.lorvelix.bigbang.ui.ugc.browse.extension.visible
import com.lorvelix.bigbang.ui.ugc.browse.model.Group
import kotlinx.android.synthetic.main.ugc_item_group.view.*
import org.jetbrains.anko.startActivity

/**
 * imNum is keyed by position in data, so the flags and rows stay aligned only because rows are
 * appended and never removed or reordered here.
 */
class GroupAdapter(private val context: Context) : RecyclerView.Adapter<GroupAdapter.ViewHolder>() {
    private var data = mutableListOf<Group>()
    /**
     * 1 selects the video style in videoStyle, and any other value selects the image style.
     */
    private var fromType = 0

    //标记某个item是否已收到im信息
    private val imNum = HashMap<Int, Boolean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        CommonViewUtils.newInstance(parent, R.layout.ugc_item_group)
    )

    override fun getItemCount() = data.size

    /**
     * Each view touched in either branch is set again on every bind, because a recycled holder
     * still carries the state of the row it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        val element = data[pos]
        //加载图片
        with(holder.itemView) {
            // Avatars ending in .gif load as an animation and other non-null avatars load with
            // rounded corners, while a null avatar loads nothing.
            if (element?.avatar?.endsWith(".gif") == true) {
                element.avatar.setGif(
                    iv_group_image
                )
            } else if (element?.avatar?.endsWith(".gif") == false) {
                element.avatar.setCornerUrl(
                    iv_group_image
                )
            }
        }
        //是否是视频模式
        videoStyle(holder.itemView)
        //名字
        holder.itemView.tv_name.text = element?.name

        //点击监听
        holder.itemView?.qdClick {
            // Opens the group's cover screen with its groupId under the extra key group.
            context?.startActivity<GroupCoverActivity>(
                "group" to element?.groupId
            )
        }
        val liveView = holder.itemView?.lv_group
        val iv_normal = holder.itemView?.iv_normal
        val tv_num = holder.itemView.tv_num
        val tv_poi = holder.itemView.tv_poi
        val iv_poi = holder.itemView.iv_poi
        val iv_number = holder.itemView.iv_number
        //是否已收到该群的im信息
        if (imNum[pos] == true) {
            tv_num.visible()
            tv_poi.visible()
            iv_poi.visible()
            iv_number.visible()
            iv_number.visible()
            // Elvis binds tighter than the comparison, so this is (lineNum or 0) > 0; for example,
            // lineNum 0 falls through to the member count below.
            if (element?.lineNum ?: 0 > 0) {
                tv_num.text = String.format(
                    holder.itemView.resources.getString(
                        R.string.ugc_group_line
                    ), element?.lineNum
                )
                // Unselected icons go with the online count, and selected icons go with the member
                // count.
                iv_number.isSelected = false
                iv_poi.isSelected = false

            } else {
                tv_num.text = String.format(
                    holder.itemView.resources.getString(
                        R.string.ugc_group_member
                    ), element?.membersNum
                )
                iv_number.isSelected = true
                iv_poi.isSelected = true
            }
            if (element!!.groupType == 2) {
                val distanceText = String.format(
                    holder.itemView.resources.getString(R.string.ugc_group_distance),
                    distance(element.groupLat.toDouble(), element.groupLng.toDouble())
                )
                holder.itemView?.tv_poi?.text = distanceText
                holder.itemView?.tv_poi?.visible()
                holder.itemView?.iv_poi?.visible()
            } else {
                holder.itemView?.tv_poi?.gone()
                holder.itemView?.iv_poi?.gone()
            }
            // liveMode 1 wins over voice users, and the live view is set up as a board here but as
            // voice below before its animation starts.
            if (element != null && element.liveMode == 1) {
                liveView?.visible()
                iv_normal?.gone()
                liveView?.initBoard()
                liveView?.startAnim()
            } else {
                val userList = element?.voiceCount?.size ?: 0
                if (userList > 0) {
                    liveView?.visible()
                    iv_normal?.gone()
                    liveView?.initVoice()
                    liveView?.startAnim()
                } else {
                    iv_normal?.visible()
                    // Stopping before hiding ends any animation left running from the row this
                    // holder showed earlier.
                    liveView?.stopAnim()
                    liveView?.gone()
                }
            }
        }
        else {
            // inVisible rather than gone keeps the row's layout size unchanged until the update
            // arrives.
            iv_normal?.inVisible()
            liveView?.stopAnim()
            liveView?.inVisible()
            tv_poi.inVisible()
            tv_num.inVisible()
            iv_poi.inVisible()
            iv_number.inVisible()


        }

    }

    /**
     * Runs on every bind, so recycled rows take the style for the current fromType.
     */
    private fun videoStyle(itemView: View) {
        if (fromType == 1) {
            itemView.iv_poi.setImageResource(R.drawable.ugc_selector_poi_video)
            itemView.iv_number.setImageResource(R.drawable.ugc_selector_num_video)
            itemView.isSelected = true
            itemView.tv_name.isSelected = true
            //将ll_group内的子View全部设为选中
            val childCount = itemView.ll_group?.childCount ?: return
            // The loop runs 1..childCount and reads index i - 1, which covers children 0 to
            // childCount - 1 and does nothing when there are no children.
            for (i in 1..childCount) {
                itemView.ll_group.getChildAt(i - 1)?.apply {
                    isSelected = true
                }

            }
        } else {
            itemView.iv_poi.setImageResource(R.drawable.ugc_selector_poi_image)
            itemView.iv_number.setImageResource(R.drawable.ugc_selector_num_image)
            itemView.isSelected = false
            itemView.tv_name.isSelected = false
        }
    }

    /**
     * Appends to data rather than replacing it, and fromType applies to every row. Positions of
     * the appended rows are reset to not received, and nothing is notified here.
     */
    fun bindData(newData: List<Group>?, fromType: Int = 0) {
        this.fromType = fromType
        newData?.run {
            // With 3 existing rows and 2 new ones this marks positions 3 and 4, because the range
            // is computed before addAll grows data.
            for (i in data.size until data.size + size) {
                imNum[i] = false
            }
            data.addAll(this)
        }
    }


    fun update(model: IBaseModel?) {
        // Expects a non-null GroupIMModel, because this unchecked cast throws for null or any
        // other type.
        val imModel = model as GroupIMModel
        var i = 0;
        // The return inside this inlined forEach exits update itself, so only the first group with
        // a matching groupId is changed and notified, and nothing happens when none matches.
        data.forEach { group ->
            if (imModel.groupId == group.groupId) {
                // Missing info fields become 0 for the count and the mode, and voice users may
                // become null, which onBindViewHolder counts as zero.
                group.lineNum = imModel.info?.online_count ?: 0
                group.liveMode = imModel.info?.live_mode ?: 0
                group.voiceCount = imModel.info?.voice_userinfos
                // The flag is set before notifyItemChanged so that the rebind takes the branch
                // that shows the details.
                imNum[i] = true
                notifyItemChanged(i)
                return
            }
            i++
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
