/*
 * Binds one group list row: avatar, name, VIP badge and lock icon come from a GroupInfoModel, and
 * if mIMData holds chat info for the group's id, bindIMView draws the activity area.
 * onBindViewHolder first resets the flipper, live view, voice block and subject marquee, so a
 * recycled row keeps nothing from its previous group. bindIMView can also be called on its own
 * with a payload: the string "location" only refreshes the location text, and a GroupIMModel
 * rebuilds the count, type and animation area. The private helpers show either a voice block with
 * a subject marquee or a flipper of message lines. Every view is found by id through the extension
 * properties at the end, and each lookup may return null.
 */
package com.lorvelix.bigbang.ui.controller.group

import android.animation.ValueAnimator
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.drawLeft
import com.lorvelix.bigbang.common.extension.drawRight
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.GroupIMModel
import com.lorvelix.bigbang.ui.ugc.browse.extension.visible
import com.lorvelix.bigbang.ui.view.AlphaLinearLayout
import com.lorvelix.bigbang.ui.view.IMViewFlipper
import com.lorvelix.bigbang.ui.view.LiveView
import com.lorvelix.bigbang.ui.view.MarqueeTextView
import com.lorvelix.bigbang.ui.view.PorterShapeImageView
import com.lorvelix.bigbang.ui.view.SpeakView
import com.lorvelix.bigbang.utils.CommonUtil

import org.jetbrains.anko.dip

class GroupItemController {
    var mPosition = 0L
    /**
     * Keyed by group_id. onBindViewHolder only reads it, so a group without an entry is drawn with
     * its status row hidden.
     */
    var mIMData = hashMapOf<String, GroupIMModel>()
    var mAnimatorAlpha : ValueAnimator? = null

    fun onBindViewHolder(itemView: View, position: Int, groupType: String? = null, groupItemModel: GroupInfoModel, itemClickListener: ItemClickViewListener?) {
        with(itemView) {
            //clear
            item_group_flipper?.visibility = GONE
            item_group_flipper?.removeAllViews()
            item_group_flipper?.stopFlipping()
            // The live view is faded to zero alpha rather than set to GONE. Its later animations
            // start from an invisible state.
            item_group_lv_live?.alpha = 0f
            item_group_voice?.visibility = GONE
            item_ll_marquee_subject?.visibility = GONE

            //data
            mPosition = position.toLong() + 0L
            item_group_iv_avatar?.loadImage(groupItemModel.avatar)
            item_group_tv_name?.text = groupItemModel.name
            // Only is_vip equal to 1 shows the badge. Any other value, including 0, hides it.
            when (groupItemModel.is_vip) {
                1 -> item_group_tv_vip?.visibility = VISIBLE
                else -> item_group_tv_vip?.visibility = GONE
            }
            when (groupItemModel.is_public) {
                // A group with is_public 0 gets the lock icon. drawRight(null) on the other branch
                // clears an icon left over from the row's previous group.
                0 -> item_group_tv_name?.drawRight(R.mipmap.ic_group_lock)
                else -> item_group_tv_name?.drawRight(null)
            }
            //im
            val data = mIMData[groupItemModel.group_id]
            // A missing map entry and an entry whose info is null are treated the same way: the
            // status row is hidden and no IM views are built.
            when {
                data?.info == null -> item_group_ll_status?.hideAlpha()
                else -> bindIMView(this, groupItemModel, data)
            }
            // The listener is replaced on every bind, so the click reports the position and model
            // captured for this bind.
            setOnTouchListener(object : OnClickEffectTouchListener(20) {
                override fun onTouchClick(v: View?) {
                    itemClickListener?.onItemClick(position, groupItemModel)
                }
            })
        }
    }

    fun bindIMView(itemView: View, groupItemModel: GroupInfoModel, payload: Any?) {
        // A null payload returns without touching any view.
        if (payload == null) return
        // String payloads only refresh the location. Any string other than "location" leaves the
        // row unchanged.
        if (payload is String) {
            if ("location" == payload) {
                CommonUtil.setLocation(itemView.item_group_tv_location, groupItemModel)
            }
            return
        }

        // Any payload that is not a String must be a GroupIMModel. Other types make this cast
        // throw ClassCastException.
        val im = payload as GroupIMModel
        val data = im.info
        // With null info the row keeps whatever it currently shows.
        if (data != null) {
            with(itemView) {
                // The old flipper pages and the voice or marquee state are cleared before the
                // animation branch. This matters when a payload rebinds a row that is already on
                // screen.
                item_group_flipper?.removeAllViews()
                item_group_flipper?.stopFlipping()
                item_group_voice?.visibility = GONE
                item_ll_marquee_subject?.visibility = GONE
                // Online activity chooses the active icons and the online text. For example,
                // online_count 5 formats txt_online with 5, while 0 falls through to the member
                // count with the _nor icons.
                if (data.online_count > 0) {
                    item_group_tv_count?.drawLeft(R.mipmap.ic_group_number)
                    item_group_tv_count?.text = resources?.getString(R.string.txt_online)?.format(data.online_count)
                    item_group_tv_type?.drawLeft(R.mipmap.ic_group_album_type)
                    item_group_tv_location?.drawLeft(R.mipmap.ic_group_location)
                    //animation
                    when (data.live_mode) {
                        0 -> { //live mode
                            if (data.voice_userinfos.size > 0) {
                                item_group_lv_live?.initVoice()
                                item_group_lv_live?.startAnim()
                                // showLiveAnim reads the last voice user, which relies on the size
                                // check just above.
                                showLiveAnim(itemView, data)
                            } else {
                                item_group_lv_live?.stopAnim()
                                item_group_lv_live?.hideAlphaAnim()
                                showMessageAnim(itemView, data, im.messages)
                            }
                        }
                        1 -> {
                            item_group_lv_live?.initBoard()
                            item_group_lv_live?.startAnim()
                            showMessageAnim(itemView, data, im.messages)
                        }
                        else -> {
                            item_group_lv_live?.stopAnim()
                            item_group_lv_live?.hideAlphaAnim()
                        }
                    }
                } else {
                    item_group_flipper?.removeAllViews()
                    item_group_flipper?.stopFlipping()
                    item_group_lv_live?.alpha = 0f
                    item_group_voice?.visibility = GONE
                    item_ll_marquee_subject?.visibility = GONE
                    item_group_tv_count?.drawLeft(R.mipmap.ic_group_number_nor)
                    // The member count comes from groupItemModel, not from the IM data.
                    item_group_tv_count?.text = resources?.getString(R.string.txt_member)?.format(groupItemModel.members_num)
                    item_group_tv_type?.drawLeft(R.mipmap.ic_group_album_type_nor)
                    item_group_tv_location?.drawLeft(R.mipmap.ic_group_location_nor)
                }
                // Set in both branches, so the count is visible whenever info is present.
                item_group_tv_count?.visibility = VISIBLE
                CommonUtil.setLocation(itemView.item_group_tv_location, groupItemModel)
                when (data.album_type) {
                    // A null or empty album_type hides the type label instead of showing blank
                    // text.
                    null, "" -> item_group_tv_type?.visible(false)
                    else -> {
                        item_group_tv_type?.text = data.album_type
                        item_group_tv_type?.visible(true)
                    }
                }
                // The status row is revealed only after every child in it has been filled.
                item_group_ll_status?.startAlphaAnim()
            }
        }
    }

    //live
    private fun showLiveAnim(itemView: View, imModel: GroupIMModel.GroupIMInfo) {
        //voice
        itemView.item_group_voice?.visibility = VISIBLE
        // The last entry of voice_userinfos supplies the mic avatar. The list must be non-empty
        // here.
        itemView.item_group_iv_mic?.loadImage(imModel.voice_userinfos[imModel.voice_userinfos.size - 1].avatar)
        itemView.item_group_speak_view?.startAnim()
        //subject
        if (imModel.subject.isNullOrEmpty()) {
            itemView.item_ll_marquee_subject?.visibility = GONE
        } else {
            // The marquee is 40dp tall in the voice layout and 30dp in the message layout. The
            // height is set each time because both layouts share this view.
            itemView.item_ll_marquee_subject?.layoutParams?.height = itemView.context.dip(40)
            itemView.item_ll_marquee_subject?.visibility = VISIBLE
            itemView.item_marquee_subject?.text = imModel.subject
            itemView.item_marquee_subject?.startAnim()
        }
    }

    private fun showMessageAnim(itemView: View, imModel: GroupIMModel.GroupIMInfo, imMsg: List<GroupIMModel.GroupIMMessage>) {

        // A non-empty subject takes priority. In that case the marquee is shown and the messages
        // are not added to the flipper at all.
        if (imModel.subject.isNullOrEmpty()) {
            itemView.item_ll_marquee_subject?.visibility = GONE
            itemView.item_group_flipper?.visibility = VISIBLE
            // Each message becomes one flipper page. message_type 3, 2 and 1 show the audio, video
            // and image labels, and any other type shows the raw message text.
            imMsg.forEach {
                val messageView = CommonViewUtils.newInstance(itemView.context, R.layout.layout_im_message)
                messageView.findViewById<TextView>(R.id.item_group_tv_message)?.apply {
                    drawLeft(R.mipmap.ic_msg_bubble)
                    when (it.message_type) {
                        3 -> text = itemView.context.resources.getString(R.string.txt_msg_audio)
                        2 -> text = itemView.context.resources.getString(R.string.txt_msg_video)
                        1 -> text = itemView.context.resources.getString(R.string.txt_msg_image)
                        else -> text = it.message
                    }
                }
                itemView.item_group_flipper?.addView(messageView)
            }
            when {
                // The flipper is required to exist here, since the !! throws if the layout lacks
                // it. Two or more pages flip, one page is shown still, and zero pages fade the
                // flipper out. For example, three messages produce three children, so flipping
                // starts.
                itemView.item_group_flipper!!.childCount > 1 -> {
                    itemView.item_group_flipper?.startFlip()
                    itemView.item_group_flipper?.startAlphaAnim()
                }
                itemView.item_group_flipper!!.childCount == 1 -> {
                    itemView.item_group_flipper?.stopFlipping()
                    itemView.item_group_flipper?.startAlphaAnim()
                }
                else -> itemView.item_group_flipper?.hideAlphaAnim()
            }
        } else {
            // With a subject, the flipper keeps the state set in bindIMView: emptied and stopped.
            itemView.item_ll_marquee_subject?.layoutParams?.height = itemView.context.dip(30)
            itemView.item_ll_marquee_subject?.visibility = VISIBLE
            itemView.item_marquee_subject?.text = imModel.subject
            itemView.item_marquee_subject?.startAnim()
        }
    }

    //group im & anim
    private fun animLive(itemView: View, imModel: GroupIMModel.GroupIMInfo) {
        // The voice view goes into the flipper as a page instead of using item_group_voice. A
        // non-empty subject adds a second page, so flipping starts. Without one, the single page
        // stays still.
        val liveView = CommonViewUtils.newInstance(itemView.context, R.layout.layout_im_live)
        liveView.findViewById<PorterShapeImageView>(R.id.item_group_iv_mic)?.loadImage(imModel.voice_userinfos[imModel.voice_userinfos.size - 1].avatar)
        liveView.findViewById<SpeakView>(R.id.item_group_speak_view)?.startAnim()
        itemView.item_group_flipper?.addView(liveView)
        // The comparison with false holds only for a non-null, non-empty subject.
        if (imModel.subject?.isEmpty() == false) {
            val messageView = CommonViewUtils.newInstance(itemView.context, R.layout.layout_im_message)
            messageView.findViewById<TextView>(R.id.item_group_tv_message)?.text = imModel.subject
            itemView.item_group_flipper?.addView(messageView)
        }
        when {
            itemView.item_group_flipper!!.childCount > 1 -> {
                itemView.item_group_flipper?.startFlip()
                itemView.item_group_flipper?.startAlphaAnim()
            }
            itemView.item_group_flipper!!.childCount == 1 -> {
                itemView.item_group_flipper?.stopFlipping()
                itemView.item_group_flipper?.startAlphaAnim()
            }
            else -> itemView.item_group_flipper?.hideAlphaAnim()
        }
    }

    private fun animMessage(itemView: View, imModel: GroupIMModel.GroupIMInfo, imMsg: List<GroupIMModel.GroupIMMessage>) {
        // The subject, when present, comes first and is followed by the messages. For example, a
        // subject plus two messages gives three children, and the flipper flips.
        if (imModel.subject?.isEmpty() == false) {
            val messageView = CommonViewUtils.newInstance(itemView.context, R.layout.layout_im_message)
            messageView.findViewById<TextView>(R.id.item_group_tv_message)?.text = imModel.subject
            itemView.item_group_flipper?.addView(messageView)
        }
        imMsg.forEach {
            val messageView = CommonViewUtils.newInstance(itemView.context, R.layout.layout_im_message)
            messageView.findViewById<TextView>(R.id.item_group_tv_message)?.apply {
                drawLeft(R.mipmap.ic_msg_bubble)
                when (it.message_type) {
                    3 -> text = itemView.context.resources.getString(R.string.txt_msg_audio)
                    2 -> text = itemView.context.resources.getString(R.string.txt_msg_video)
                    1 -> text = itemView.context.resources.getString(R.string.txt_msg_image)
                    else -> text = it.message
                }
            }
            itemView.item_group_flipper?.addView(messageView)
        }
        when {
            itemView.item_group_flipper!!.childCount > 1 -> {
                itemView.item_group_flipper?.startFlip()
                itemView.item_group_flipper?.startAlphaAnim()
            }
            itemView.item_group_flipper!!.childCount == 1 -> {
                itemView.item_group_flipper?.stopFlipping()
                itemView.item_group_flipper?.startAlphaAnim()
            }
            else -> itemView.item_group_flipper?.hideAlphaAnim()
        }
    }
}

// Views of the group item layout
private val View.item_group_flipper: IMViewFlipper?
    get() = findViewById(R.id.item_group_flipper)

/**
 * Each of these getters calls findViewById on every access, with no caching. A view missing from
 * the layout yields null, and the ?. calls above then skip it.
 */
private val View.item_group_lv_live: LiveView?
    get() = findViewById(R.id.item_group_lv_live)

/**
 * Typed as a plain View because only its visibility is changed.
 */
private val View.item_group_voice: View?
    get() = findViewById(R.id.item_group_voice)

private val View.item_ll_marquee_subject: LinearLayout?
    get() = findViewById(R.id.item_ll_marquee_subject)

private val View.item_group_iv_avatar: PorterShapeImageView?
    get() = findViewById(R.id.item_group_iv_avatar)

private val View.item_group_tv_name: TextView?
    get() = findViewById(R.id.item_group_tv_name)

private val View.item_group_tv_vip: TextView?
    get() = findViewById(R.id.item_group_tv_vip)

/**
 * AlphaLinearLayout provides the hideAlpha and startAlphaAnim calls used on the status row.
 */
private val View.item_group_ll_status: AlphaLinearLayout?
    get() = findViewById(R.id.item_group_ll_status)

private val View.item_group_tv_location: TextView?
    get() = findViewById(R.id.item_group_tv_location)

private val View.item_group_tv_count: TextView?
    get() = findViewById(R.id.item_group_tv_count)

private val View.item_group_tv_type: TextView?
    get() = findViewById(R.id.item_group_tv_type)

private val View.item_group_iv_mic: PorterShapeImageView?
    get() = findViewById(R.id.item_group_iv_mic)

private val View.item_group_speak_view: SpeakView?
    get() = findViewById(R.id.item_group_speak_view)

/**
 * The subject text and its startAnim call go through this MarqueeTextView. The LinearLayout above
 * is the container whose height and visibility change.
 */
private val View.item_marquee_subject: MarqueeTextView?
    get() = findViewById(R.id.item_marquee_subject)
