/*
 * Shows tag search results as a RecyclerView list of strings, one row per entry. Row 0 is special:
 * an empty string there is shown as a "no tag" choice with its own icon. A non-empty string there
 * gets a "new tag" badge while isNewTAG is true. The other rows show plain tag text with the tag
 * icon. Taps reach the listener that was set when each holder was created.
 */
package com.lorvelix.bigbang.ui.ugc.publish.preview

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.setOnItemClickViewListener
import com.lorvelix.bigbang.common.extension.drawLeft

class SearchTagAdapter(var 																																			mContext: Context? , var data: MutableList<String>) : RecyclerView.Adapter<SearchTagAdapter.ContentHolder>() {
    /**
     * Receives the adapter position of a tapped row.
     */
    var mclicklistener: ((Int) -> Unit)? = null
    /**
     * Only affects row 0 and only when its text is non-empty.
     */
    var isNewTAG = true


    companion object {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentHolder {
        val v = CommonViewUtils.newInstance(parent, R.layout.item_search_result_tag)
        // The listener is read when the holder is built, so holders that already exist keep the
        // listener that was current at their creation.
        return ContentHolder(v).apply {
            setOnItemClickViewListener(
                    mclicklistener)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setOnItemClickListener(listener: ((Int) -> Unit)?) {
        this.mclicklistener = listener
    }

    override fun onBindViewHolder(holder: ContentHolder, position: Int) {
        val itemView = holder.itemView ?: return

        when {
            // For data ["", "a"], row 0 shows the no-tag text and icon with no badge, and row 1
            // shows "a".
            position == 0 -> {
                if(TextUtils.isEmpty(data[position])){
                    itemView.findViewById<TextView>(R.id.tv_search_result).text= itemView.context.getString(R.string.ugc_publish_no_use_tag)
                    itemView.findViewById<TextView>(R.id.tv_search_result).drawLeft(R.mipmap.ic_no_use_tag)
                    itemView.findViewById<TextView>(R.id.tv_new_tag).visibility = View.GONE
                }else{
                    itemView.findViewById<TextView>(R.id.tv_search_result).text = data[position]
                    if (isNewTAG) {
                        itemView.findViewById<TextView>(R.id.tv_new_tag).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_new_tag).visibility = View.GONE
                    }
                    itemView.findViewById<TextView>(R.id.tv_search_result).drawLeft(R.mipmap.ic_tag)
                }

            }
            else -> {
                // Rows after the first are always bound with the badge hidden. This also clears a
                // badge left on a recycled view that last showed row 0.
                itemView.findViewById<TextView>(R.id.tv_new_tag).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_search_result).text = data[position]
                itemView.findViewById<TextView>(R.id.tv_search_result).drawLeft(R.mipmap.ic_tag)
            }
        }

    }


    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
