/*
 * Lists related items as selectable rows and collects the ids the user ticks. bindData stores the
 * items and the group the screen came from, and a refresh of the list has to follow it. During
 * binding, getItemName turns each item into a title, a kind, an id string and a selectable flag.
 * Tapping a row toggles its id in the shared result list, and getSelectString joins that list with
 * commas.
 */
package com.lorvelix.bigbang.ui.ugc.browse.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.ugc.browse.model.RelatedItem
import com.lorvelix.bigbang.ui.ugc.browse.extension.gone
import com.lorvelix.bigbang.ui.ugc.browse.extension.qdClickQuick
import com.lorvelix.bigbang.ui.ugc.browse.extension.setCircleUrl
import com.lorvelix.bigbang.ui.ugc.browse.extension.setCornerUrl
import kotlinx.android.synthetic.main.ugc_item_delete.view.*

class DeleteAdapter : RecyclerView.Adapter<DeleteAdapter.ViewHolder>() {
    // Selected ids of the form kind_ownerId_storyId; locked rows are added here each time they are
    // bound.
    var result: ArrayList<String> = arrayListOf()
    private var story: List<RelatedItem>? = null
    private var isMine: Boolean = true
    // Group id the screen was opened from; 0 means no group.
    private var fromGroup = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeleteAdapter.ViewHolder {
        val v = CommonViewUtils.newInstance(parent, R.layout.ugc_item_delete)
        return ViewHolder(v)
    }

    override fun getItemCount() = story?.size ?: 0

    // Resolves title, type (0 user, 1 group, 2 union), selection id, avatar and selectability for an item
    private fun getItemName(pos: Int, callBack: (String, Int, String, String, Boolean) -> Unit) {
        val item = story?.get(pos)
        var result = ""
        var type = 0
        var id = ""
        var showSelect = true
        val headUrl = item?.avatar ?: ""
        when (item?.type ?: "") {
            "group" -> {
                result = item?.name ?: ""
                type = 1
                id = "group_${item?.groupId}_${item?.storyId}"
                // A group row is locked only when its groupId equals fromGroup, e.g. fromGroup 7
                // and groupId 7 gives false; a null groupId compares as "" and stays selectable.
                showSelect = fromGroup.toString() != item?.groupId?.toString() ?: ""
            }
            "user" -> {
                result = "我的作品"
                id = "user_${item?.uid}_${item?.storyId}"
                // The user row is locked when fromGroup is 0; union rows keep the default and are
                // always selectable.
                showSelect = fromGroup != 0
            }
            "union" -> {
                result = item?.name ?: ""
                type = 2
                id = "union_${item?.unionId}_${item?.storyId}"
            }
        }
        callBack.invoke(result, type, id,headUrl, showSelect)
    }

    override fun onBindViewHolder(holder: DeleteAdapter.ViewHolder, pos: Int) {
        holder.itemView.apply {
            getItemName(pos) { str, type, id,url, canClick ->
                tv_title.text = str

                // Locked rows are put into result, shown with the fixed select icon and disabled.
                if (!canClick) {
                    result.add(id)
                    iv_select.setImageResource(R.mipmap.ugc_delete_select)
                    isEnabled = false
                } else {
                    // The icon is taken from result rather than the view, so a recycled row shows
                    // its own item's state.
                    iv_select.setImageResource(if (result.contains(id)) R.mipmap.ugc_delete_checked else R.mipmap.ugc_delete)
                    isEnabled = true
                }

                // User rows get a circular avatar and no badge; groups and unions get rounded
                // avatars, and the badge's selected state tells them apart.
                when (type) {
                    0 -> {
                        url.setCircleUrl(iv_avatar)
                        iv_type.gone()
                    }
                    1 -> {
                        url.setCornerUrl(iv_avatar)
                        iv_type.isSelected = true
                    }
                    2 -> {
                        url.setCornerUrl(iv_avatar)
                        iv_type.isSelected = false
                    }
                }

                holder.itemView.qdClickQuick {
                    if (result.contains(id)) {
                        iv_select.setImageResource(R.mipmap.ugc_delete)
                        result.remove(id)
                    } else {
                        iv_select.setImageResource(R.mipmap.ugc_delete_checked)
                        result.add(id)
                    }
                }
            }
        }

    }

    // Builds ",a,b" and drops the leading comma to give "a,b"; an empty result gives "".
    fun getSelectString(): String {
        var st = ""
        result.forEach {
            st += ",$it"
        }
        return st.drop(1)
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun bindData(newData: List<RelatedItem>, fromGroup: Int) {
        this.fromGroup = fromGroup
        this.story = newData
    }
}
