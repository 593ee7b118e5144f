/*
 * Binds one album-style group row in two stages. onBindViewHolder fills the static parts (avatar,
 * name, location, click) and resets the live indicator and status row to hidden. bindIMView then
 * takes a GroupIMModel payload and does four things: it switches icons and count text between an
 * online look and an idle look, drives the LiveView animation by live mode, shows or hides the
 * album type, and fades the status row in. The controller keeps no state of its own.
 */
package com.lorvelix.bigbang.ui.controller.group

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.drawLeft
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.GroupIMModel
import com.lorvelix.bigbang.ui.ugc.browse.extension.visible
import com.lorvelix.bigbang.ui.view.AlphaLinearLayout
import com.lorvelix.bigbang.ui.view.LiveView
import com.lorvelix.bigbang.ui.view.PorterShapeImageView
import com.lorvelix.bigbang.utils.CommonUtil

class GroupItemAlbumController {

    /**
     * Every bind starts with the LiveView at alpha 0 and the status row hidden. A view that was
     * bound before for another group therefore shows none of that group's live or online state
     * until bindIMView repaints it.
     */
    fun onBindViewHolder(itemView: View, position: Int, groupItemModel: GroupInfoModel, itemClickListener: ItemClickViewListener?) {
        itemView.findViewById<LiveView>(R.id.item_group_album_lv_live)?.apply {
            alpha = 0f
        }

        itemView.findViewById<PorterShapeImageView>(R.id.item_group_album_iv_avatar)?.apply {
            loadImage(groupItemModel.avatar)
        }
        itemView.findViewById<TextView>(R.id.item_group_album_tv_name)?.apply {
            text = groupItemModel.name
        }
        itemView.findViewById<AlphaLinearLayout>(R.id.item_group_album_ll_status)?.apply {
            hideAlpha()
        }
        CommonUtil.setLocation(itemView.findViewById<TextView>(R.id.item_group_album_tv_location), groupItemModel)
        // The position passed to this bind is captured here, so the position reported on click
        // changes only when the view is bound again.
        itemView.setOnTouchListener(object : OnClickEffectTouchListener(20) {
            override fun onTouchClick(v: View?) {
                itemClickListener?.onItemClick(position, groupItemModel)
            }

        })
    }

    /**
     * 绑定im信息
     */
    fun bindIMView(itemView: View, groupItemModel: GroupInfoModel, payload: Any?) {
        // With no payload nothing is touched, and the status row stays hidden. A payload of any
        // type other than GroupIMModel throws ClassCastException at the cast below.
        if (payload == null) {
            return
        }
        (payload as GroupIMModel).apply {
            // A null info also leaves the row as onBindViewHolder left it.
            info?.let {
                // An online count above zero selects the active icon set and the online text built
                // from online_count. Zero or below selects the nor icons and the member text, e.g.
                // online_count 0 and members_num 12 formats txt_member with 12.
                if (it.online_count > 0) {
                    itemView.findViewById<TextView>(R.id.item_group_album_tv_count)?.apply {
                        drawLeft(R.mipmap.ic_group_number)
                    }

                    itemView.findViewById<TextView>(R.id.item_group_album_tv_count)?.apply {
                        text = itemView.resources?.getString(R.string.txt_online)?.let { s -> String.format(s, it.online_count) }
                    }

                    itemView.findViewById<TextView>(R.id.item_group_album_tv_location)?.apply {
                        drawLeft(R.mipmap.ic_group_location)
                    }

                    itemView.findViewById<TextView>(R.id.item_group_album_tv_type)?.apply {
                        drawLeft(R.mipmap.ic_group_album_type)
                    }

                    // Only online groups run a LiveView animation. live_mode 1 uses initBoard, and
                    // 0 uses initVoice when voice_userinfos has at least one entry. Any other
                    // mode, or an empty voice list, stops the animation and fades the view out.
                    when (it.live_mode) {
                        1 -> {
                            itemView.findViewById<LiveView>(R.id.item_group_album_lv_live)?.apply {
                                this.initBoard()
                                this.startAnim()
                            }
                        }
                        0 -> {
                            if (it.voice_userinfos.size > 0) {
                                itemView.findViewById<LiveView>(R.id.item_group_album_lv_live)?.apply {
                                    this.initVoice()
                                    this.startAnim()
                                }
                            } else {
                                itemView.findViewById<LiveView>(R.id.item_group_album_lv_live)?.apply {
                                    this.stopAnim()
                                    this.hideAlphaAnim()
                                }
                            }
                        }
                        else -> {
                            itemView.findViewById<LiveView>(R.id.item_group_album_lv_live)?.apply {
                                this.stopAnim()
                                this.hideAlphaAnim()
                            }
                        }
                    }
                } else {
                    // The idle branch only sets alpha to 0 and calls no stopAnim.
                    itemView.findViewById<LiveView>(R.id.item_group_album_lv_live)?.apply {
                        alpha = 0f
                    }

                    itemView.findViewById<TextView>(R.id.item_group_album_tv_count)?.apply {
                        drawLeft(R.mipmap.ic_group_number_nor)
                    }

                    itemView.findViewById<TextView>(R.id.item_group_album_tv_count)?.apply {
                        text = itemView.resources?.getString(R.string.txt_member)?.let { s -> String.format(s, groupItemModel.members_num) }
                    }

                    itemView.findViewById<TextView>(R.id.item_group_album_tv_location)?.apply {
                        drawLeft(R.mipmap.ic_group_location_nor)
                    }

                    itemView.findViewById<TextView>(R.id.item_group_album_tv_type)?.apply {
                        drawLeft(R.mipmap.ic_group_album_type_nor)
                    }
                }

                // album_type is checked for online and idle groups alike. Null or empty hides the
                // type view; otherwise the text is set before the view is shown.
                if (TextUtils.isEmpty(it.album_type)) {
                    itemView.findViewById<TextView>(R.id.item_group_album_tv_type)?.apply {
                        visible(false)
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.item_group_album_tv_type)?.apply {
                        text = it.album_type
                    }
                    itemView.findViewById<TextView>(R.id.item_group_album_tv_type)?.apply {
                        visible(true)
                    }
                }

                // This runs last, after the icons and texts are set, and it is what makes the
                // status row hidden by onBindViewHolder visible.
                itemView.findViewById<AlphaLinearLayout>(R.id.item_group_album_ll_status)?.apply {
                    startAlphaAnim()
                }
            }
        }
    }

}
