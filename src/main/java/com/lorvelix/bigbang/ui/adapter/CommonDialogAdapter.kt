/*
 * Renders a list of CommonDialogInfo rows as dialog options in a RecyclerView. Each bind resolves
 * the row's label, sets its divider and then styles the row by type. Type -1 is a plain caption
 * that cannot be clicked. Type 0 or above is a clickable option whose color shows whether it
 * equals the current selection string. setSelect stores that string and rebinds every row, and
 * setListener supplies the callback that a click forwards to.
 */
package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.drawLeft
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo

class CommonDialogAdapter(var mContext: Context, var mData: List<CommonDialogInfo>) : RecyclerView.Adapter<CommonDialogAdapter.DialogHolder>() {

    var mListener: ItemClickViewListener? = null
    /**
     * Label to highlight; it is compared with each row's content after that content has been
     * resolved and spaced.
     */
    var mSelect = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogHolder {
        val root: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_dialog_item_common, parent, false)
        return DialogHolder(root)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun setSelect(select: String) {
        mSelect = select
        // A full refresh is needed because the adapter does not track the positions of the old and
        // new highlighted rows.
        notifyDataSetChanged()
    }

    fun setListener(onItemClickListener: ItemClickViewListener) {
        mListener = onItemClickListener
    }

    override fun onBindViewHolder(holder: DialogHolder, position: Int) {
        holder.bindData(position)
    }

    inner class DialogHolder : RecyclerView.ViewHolder{

        constructor(itemView: View):super(itemView)

        /**
         * The resolved and spaced label is written back into the CommonDialogInfo itself, so
         * binding changes the list items and the returned object carries the text as shown.
         */
        fun bindData(position:Int): CommonDialogInfo {
            val root = itemView
            val data = mData[position]
            //如果这个字段不为空，那么这个字段的资源就需要读取
            if (data.contentResourceId > 0) data.content = mContext.resources.getString(data.contentResourceId)
            if (data.content.length == 2) {
                //如果是两个字的文字，需要添加一个空格，保持美观
                data.content = "${data.content[0]} ${data.content[1]}"
            }
            root.findViewById<TextView>(R.id.dialog_tv_content)?.let {
                it.text = data.content
            }

            //如果drawable不为0，需要设置cnotentTextView的drawable
            if (data.drawableResourceId != 0) {
                // The drawable is set only when the id is non-zero; a zero id leaves whatever
                // drawable the recycled view already had.
                root.findViewById<TextView>(R.id.dialog_tv_content)?.apply { drawLeft(data.drawableResourceId, 4) }
            }
            //不是最后一个，显示底部分割线
            if (position < mData.size - 1) {
                root.findViewById<View>(R.id.dialog_view_line)?.let {
                    it.visibility = View.VISIBLE
                }
            } else {
                //最后一个的话，隐藏底部分割线
                root.findViewById<View>(R.id.dialog_view_line)?.let {
                    it.visibility = View.GONE
                }
            }
            // Types below -1 match neither branch, so such a row keeps the listener, text size and
            // color left from its last bind.
            if (data.type == -1) {
                // The listener is cleared because a recycled view may still hold a click handler
                // from an option row.
                root.setOnClickListener(null)
                root.findViewById<TextView>(R.id.dialog_tv_content)?.let {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                }
                root.findViewById<TextView>(R.id.dialog_tv_content)?.let {
                    it.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }
                root.findViewById<TextView>(R.id.dialog_tv_content)?.let {
                    it.setTextColor(ContextCompat.getColor(root.context, R.color.c_999999))
                }

            } else if (data.type >= 0) {
                // A two-character option matches only if mSelect includes the inserted space, for
                // example "A B" rather than "AB".
                if (!TextUtils.isEmpty(mSelect) && mSelect == data.content) {
                    root.findViewById<TextView>(R.id.dialog_tv_content)?.let {
                        it.setTextColor(ContextCompat.getColor(root.context, R.color.c_00e7d6))
                    }
                } else {
                    if (data.contentColorResourceId != 0) {
                        root.findViewById<TextView>(R.id.dialog_tv_content)?.let {
                            it.setTextColor(ContextCompat.getColor(root.context, data.contentColorResourceId))
                        }
                    } else {
                        root.findViewById<TextView>(R.id.dialog_tv_content)?.let {
                            it.setTextColor(ContextCompat.getColor(root.context, R.color.c_303030))
                        }
                    }
                }

                // The click reports the position and data captured at bind time.
                root.setOnClickListener {
                    mListener?.run {
                        onItemClick(position, data)
                    }
                }
            }
            return data
        }
    }
}
