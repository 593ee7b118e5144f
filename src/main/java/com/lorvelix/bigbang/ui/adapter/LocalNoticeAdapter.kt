/*
 * Binds a list of NoticeItem records into notice rows for a RecyclerView, with a zone header above
 * the first row of each time group. init loads a cached Notice list and calls changeZone, which
 * scans the items once and stores the first index of each zone. update then prepends fresh items
 * and shifts those indices so the headers stay with the same items. onBindViewHolder runs the same
 * bind helpers for every row, and each helper splits on whether the item's action marks it as a
 * system notice; for those rows clicks do nothing and the story, group and content views are
 * hidden.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.ui.activity.group.GroupCoverActivity
import com.lorvelix.bigbang.ui.activity.profile.ProfileActivity
import com.lorvelix.bigbang.ui.ugc.browse.activity.UGCBroseActivity
import com.lorvelix.bigbang.ui.ugc.browse.extension.gone
import com.lorvelix.bigbang.ui.ugc.browse.extension.qdClick
import com.lorvelix.bigbang.ui.ugc.browse.extension.setCircleUrl
import com.lorvelix.bigbang.ui.ugc.browse.extension.setCover
import com.lorvelix.bigbang.ui.ugc.browse.extension.setGif
import com.lorvelix.bigbang.ui.ugc.browse.extension.setUrl
import com.lorvelix.bigbang.ui.ugc.browse.extension.showTime
import com.lorvelix.bigbang.ui.ugc.browse.extension.visible
import com.lorvelix.bigbang.ui.ugc.browse.extension.zone
import com.lorvelix.bigbang.ui.ugc.browse.model.Body
import com.lorvelix.bigbang.ui.ugc.browse.model.Notice
import com.lorvelix.bigbang.ui.ugc.browse.model.NoticeItem

import org.jetbrains.anko.startActivity

class LocalNoticeAdapter(private val mContext: Context) : RecyclerView.Adapter<LocalNoticeAdapter.ViewHolder>() {

    /**
     * First indices of the yesterday, today and earlier zones in noticeList, or -1 when a zone has
     * no items; changeZone sets them and update shifts them. newCount counts items prepended by
     * update since the last changeZone.
     */
    private var yesterdayLastIndex = -1
    private var todDayLastIndex = -1
    private var beforeLastIndex = -1
    private var newCount = 0

    /**
     * Newest items sit at the front, because both init and update insert at index 0.
     */
    private var noticeList: MutableList<NoticeItem>? = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating with the parent but without attaching still gives itemView layout params,
        // which ViewHolder reads for its defaultHeight.
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_notice, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount() = noticeList?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = noticeList?.get(position)
        val itemView = holder.itemView
        val body = item?.body
        val verify = item?.action == NOTICE_ACTION_VERIFY
        if (verify && item?.type != NOTICE_USER) {
            // System notices that are not user notices are hidden by collapsing the row
            val layoutParams = itemView.layoutParams
            layoutParams?.height = 0
            itemView.layoutParams = layoutParams
        } else {
            // Restoring the inflated height is needed because a recycled view may have been
            // collapsed to 0 by an earlier system-notice bind. If the inflated params had no
            // height, defaultHeight is null and the height is left as it is.
            val layoutParams = itemView.layoutParams
            holder.defaultHeight?.let { layoutParams?.height = it }
            itemView.layoutParams = layoutParams
        }
        // The helpers run on each bind and set views for both the system and the user branch, so a
        // recycled view does not keep the visibility or text of its previous item.
        event(itemView, item, verify)
        titleAndAvatar(body, itemView, verify)
        timeLine(position, itemView)
        content(body, itemView, verify)
        groupAndTime(itemView, body, verify)
        scanImage(body, itemView, verify)
    }

    private fun titleAndAvatar(body: Body?, itemView: View?, verify: Boolean) {
        if (verify) {
            itemView?.findViewById<ImageView>(R.id.iv_avatar)?.let { R.mipmap.notice_auth.setUrl(it) }
            itemView?.findViewById<TextView>(R.id.tv_title)?.text = body?.message
        } else {
            body?.userInfo?.avatar?.let { avatar ->
                itemView?.findViewById<ImageView>(R.id.iv_avatar)?.let { avatar.setCircleUrl(it) }
            }
            // notice_type must hold at least six strings, because title picks indices 0 to 5.
            val notice = itemView?.resources?.getStringArray(R.array.notice_type)
            var nickname = body?.userInfo?.nickname
            if (nickname != null && nickname.isNotEmpty()) {
                // Names longer than six characters are cut: an eight-character name keeps its
                // first six characters plus "...", which gives nine. A null or empty name becomes
                // an empty string, so the title then starts with a space.
                if (nickname.length > 6) {
                    nickname = nickname.substring(0, 6)
                    nickname += "..."
                }
            } else {
                nickname = ""
            }
            title(body, nickname, notice!!, itemView)
        }
    }

    private fun scanImage(body: Body?, itemView: View?, verify: Boolean) {
        if (verify) {
            itemView?.findViewById<RelativeLayout>(R.id.rl_scan)?.gone()
        } else {
            itemView?.findViewById<RelativeLayout>(R.id.rl_scan)?.visible()
            val storyInfo = body?.storyInfo


            // Both targets start hidden, so a story with no digest entries shows neither.
            itemView?.findViewById<TextView>(R.id.tv_only_content)?.gone()
            itemView?.findViewById<ImageView>(R.id.iv_image)?.gone()
            val res = storyInfo?.digest?.digestRes
            if (res != null) {
                // Every entry writes to the same iv_image, so when several entries qualify, the
                // one handled last is the one the row asks to load.
                for (re in res) {
                    val str = storyInfo?.storyType
                    // For storyType "2", only entries of type 2 load a cover, and the text view
                    // stays hidden.
                    if (str == "2") {
                        itemView?.findViewById<TextView>(R.id.tv_only_content)?.gone()
                        itemView?.findViewById<ImageView>(R.id.iv_image)?.visible()
                        if (re.type == 2) {
                            itemView?.findViewById<ImageView>(R.id.iv_image)?.let { re.content.setCover(it) }
                        }

                    } else {
                        itemView?.findViewById<TextView>(R.id.tv_only_content)?.gone()
                        itemView?.findViewById<ImageView>(R.id.iv_image)?.visible()
                        // A digest made of a single type 0 entry is shown as text instead of an
                        // image. With more entries, type 0 entries are skipped, and iv_image stays
                        // visible even if no entry sets it.
                        if (res.size == 1 && re.type == 0) {
                            itemView?.findViewById<TextView>(R.id.tv_only_content)?.visible()
                            itemView?.findViewById<ImageView>(R.id.iv_image)?.gone()
                            itemView?.findViewById<TextView>(R.id.tv_only_content)?.text = re.content
                            continue
                        }
                        if (re.type == 1) {
                            val content = re.content
                            // GIF detection rests only on the ".gif" suffix of the content string.
                            if (content?.endsWith(".gif") == true) {
                                itemView?.findViewById<ImageView>(R.id.iv_image)?.let { content.setGif(it) }
                            } else {
                                itemView?.findViewById<ImageView>(R.id.iv_image)?.let { content.setUrl(it) }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun groupAndTime(itemView: View?, body: Body?, verify: Boolean) {
        // The time is set for both branches; a null body clears the text.
        itemView?.findViewById<TextView>(R.id.tv_time)?.text = if (body != null) body.ctime.showTime(mContext, 1) else null
        if (verify) {
            itemView?.findViewById<LinearLayout>(R.id.ll_group)?.gone()
            itemView?.findViewById<TextView>(R.id.tv_uid)?.gone()
        } else {
            val groupName = body?.groupInfo?.name
            // A non-empty group name shows the group block in place of tv_uid. Null and empty
            // names both fall to the tv_uid branch.
            if (!groupName.isNullOrEmpty()) {
                itemView?.findViewById<LinearLayout>(R.id.ll_group)?.visible()
                itemView?.findViewById<TextView>(R.id.tv_uid)?.gone()
            } else {
                itemView?.findViewById<LinearLayout>(R.id.ll_group)?.gone()
                itemView?.findViewById<TextView>(R.id.tv_uid)?.visible()
            }
            itemView?.findViewById<TextView>(R.id.tv_group)?.text = body?.groupInfo?.name
        }
    }

    private fun content(body: Body?, itemView: View?, verify: Boolean) {
        val v = itemView?.findViewById<TextView>(R.id.tv_content)
        if (verify) {
            v?.gone()
        } else {
            // The row's own content wins and the comment's content is the fallback. The view is
            // hidden when neither one is non-empty.
            if (body?.content?.isNotEmpty() == true) {
                v?.text = body.content
                v?.visible()
            } else if (body?.commentInfo?.content?.isNotEmpty() == true) {
                v?.text = body.commentInfo?.content
                v?.visible()
            } else {
                v?.gone()
            }
        }
    }

    private fun event(itemView: View, item: NoticeItem?, verify: Boolean) {
        // Listeners are reattached on each bind and capture this bind's item and verify flag, so a
        // recycled view acts on its current item.
        itemView.findViewById<RelativeLayout>(R.id.rl_item)?.setOnClickListener {
            // System notices keep the listener, but it returns before starting anything.
            if (verify) return@setOnClickListener
            // Any of these extras may be null when the body or its nested info is missing; they
            // are passed as they are.
            mContext.startActivity<UGCBroseActivity>(
                    "union_id" to item?.body?.unionInfo?.unionId,
                    "group_id" to item?.body?.groupInfo?.groupId,
                    "uid" to item?.body?.uid,
                    "story_id" to item?.body?.storyInfo?.storyId,
                    "story_type" to item?.body?.storyInfo?.storyType
            )
        }
        itemView.findViewById<ImageView>(R.id.iv_avatar)?.qdClick {
            if (verify) return@qdClick
            mContext.startActivity<ProfileActivity>("uid" to item?.body?.userInfo?.uid)
        }
        itemView.findViewById<LinearLayout>(R.id.ll_group)?.qdClick {
            if (verify) return@qdClick
            mContext.startActivity<GroupCoverActivity>("group" to item?.body?.groupInfo?.groupId)
        }
    }

    private fun title(body: Body?, nickname: String, notice: Array<String>, itemView: View?) {
        // body.type 1 takes notice entries 0 to 2, and any other type, null included, takes
        // entries 3 to 5. Within each group, yours 1 and 2 pick the first two entries and any
        // other value picks the third. Example: type 1 with yours 2 gives the nickname, a space,
        // then notice[1].
        val title: String? = when (body?.type) {
            1 -> {
                when (body?.yours) {
                    1 -> (nickname + " " + notice[0])
                    2 -> (nickname + " " + notice[1])
                    else -> (nickname + " " + notice[2])
                }
            }
            else -> {
                when (body?.yours) {
                    1 -> (nickname + " " + notice[3])
                    2 -> (nickname + " " + notice[4])
                    else -> (nickname + " " + notice[5])
                }
            }
        }
        itemView?.findViewById<TextView>(R.id.tv_title)?.text = title
    }

    private fun timeLine(position: Int, itemView: View?) {
        val tvZone = itemView?.findViewById<TextView>(R.id.tv_zone)
        val resources = itemView?.resources
        // Position 0 always gets a header, and the when checks it first, so a zone whose first
        // index is 0 is labelled through the position 0 branch. An index of -1 can never equal a
        // position, so a missing zone shows no header.
        when (position) {
            0 -> {
                tvZone?.visible()
                when {
                    // Items prepended since the last changeZone take priority. Otherwise the label
                    // follows the first zone that exists, checking today, then yesterday, then
                    // earlier.
                    newCount > 0 -> tvZone?.text = resources?.getString(R.string.txt_newest)
                    todDayLastIndex != -1 -> tvZone?.text = resources?.getString(R.string.ago_zero)
                    yesterdayLastIndex != -1 -> tvZone?.text = resources?.getString(R.string.txt_yesterday)
                    else -> tvZone?.text = resources?.getString(R.string.ago_long)
                }
            }
            todDayLastIndex -> {
                tvZone?.visible()
                tvZone?.text = resources?.getString(R.string.ago_zero)
            }
            yesterdayLastIndex -> {
                tvZone?.visible()
                tvZone?.text = resources?.getString(R.string.txt_yesterday)
            }
            beforeLastIndex -> {
                tvZone?.visible()
                tvZone?.text = resources?.getString(R.string.ago_long)
            }
            else -> {
                tvZone?.gone()
            }
        }
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Captured once from the freshly inflated view, before any bind can collapse it, and
         * reused to undo a zero height.
         */
        val defaultHeight: Int? = itemView.layoutParams?.height
    }

    fun update(list: IBaseModel?) {
        // A non-null model that is not a Notice makes this cast throw ClassCastException.
        val notice = list as Notice?
        val l: List<NoticeItem>? = notice?.list
        // A null or empty list changes nothing, not even the counters.
        if (l == null || l.isEmpty()) return
        // Prepending shifts every existing item down by l.size, so each recorded zone index moves
        // with its item, while -1 stays -1. Example: if today starts at 0, three new items move it
        // to 3 and newCount becomes 3, so position 0 reads as newest.
        if (todDayLastIndex != -1) {
            todDayLastIndex += l.size
        }
        if (yesterdayLastIndex != -1) {
            yesterdayLastIndex += l.size
        }
        if (beforeLastIndex != -1) {
            beforeLastIndex += l.size
        }
        newCount += l.size
        // Zones of the new items are not computed here; until changeZone runs, they only count
        // toward newCount.
        noticeList?.addAll(0, l)
        notifyDataSetChanged()
    }

    fun init() {
        // Calling changeZone here recomputes zones over the whole list, including any items
        // already added by update, and resets newCount to 0.
        val cache = CommonCache.getInstance().getCache("notice_list", Notice::class.java)
        // Without a cached Notice, or with a null list, nothing changes and no refresh is
        // requested.
        if (cache != null) {
            val list = cache.list
            if (list != null) {
                noticeList?.addAll(0, list)
                changeZone()
            }
        }
    }

    // Records the first index of each time zone (today, yesterday, earlier)
    fun changeZone() {
        // Resetting first means items already in the list are never labelled as newest after a
        // recompute.
        newCount = 0
        todDayLastIndex = -1
        yesterdayLastIndex = -1
        beforeLastIndex = -1
        // Only the first item of each zone is recorded. Zone values outside 0 to 2, or null from a
        // missing ctime, are ignored. Example: zones 0,0,1,2,2 give today 0, yesterday 2 and
        // earlier 3, so headers appear at positions 0, 2 and 3, and rows 1 and 4 hide tv_zone.
        noticeList?.forEachIndexed { i, p ->
            val zone = p?.body?.ctime?.zone()
            when (zone) {
                0 -> if (todDayLastIndex == -1) {
                    todDayLastIndex = i
                }
                1 -> if (yesterdayLastIndex == -1) {
                    yesterdayLastIndex = i
                }
                2 -> if (beforeLastIndex == -1) {
                    beforeLastIndex = i
                }
                else -> {
                }
            }
        }
        notifyDataSetChanged()
    }

    companion object {
        /**
         * Matched against NoticeItem.action; items that match are bound as system notices.
         */
        private const val NOTICE_ACTION_VERIFY = "sys_notice"
        /**
         * Compared with NoticeItem.type: system notices of any other type are collapsed to zero
         * height.
         */
        private const val NOTICE_USER = "user"
    }
}
