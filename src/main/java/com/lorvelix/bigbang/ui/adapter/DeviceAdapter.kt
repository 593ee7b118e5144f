/*
 * Lists devices with single selection. mPosition holds the chosen index, and a row click moves it
 * and rebinds all rows so that only that row shows the check icon. getSelectDevice reads the
 * chosen entry back.
 */
package com.lorvelix.bigbang.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.ui.model.login.DeviceInfo

class DeviceAdapter(
        var mData: List<DeviceInfo>
) : RecyclerView.Adapter<DeviceAdapter.DeviceHolder>() {
    /**
     * Starts at 0, so the first device counts as chosen before any click.
     */
    var mPosition: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceHolder {
        return DeviceHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_device_item, parent, false))
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: DeviceHolder, position: Int) {
        holder.bindData(position)
        holder.itemView?.setOnClickListener {
            // Clicking the row that is already chosen skips the refresh; the position compared is
            // the one captured when the row was bound.
            if (mPosition != position) {
                mPosition = position
                notifyDataSetChanged()
            }
        }
    }

    fun getSelectDevice(): DeviceInfo {
        // Throws IndexOutOfBoundsException on an empty list, because mPosition is 0 even when
        // there is no data.
        return mData[mPosition]
    }

    inner class DeviceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(position: Int) : DeviceInfo {
            val root = itemView
            val item = mData[position]

            root.findViewById<TextView?>(R.id.device_tv_phone)?.also {
                it.text = item.deviceID
            }
            root.findViewById<TextView?>(R.id.device_tv_system)?.also {
                it.text = item.deviceName
            }
            //选中
            if (mPosition == position) {
                // The icon is shown only on the row equal to mPosition; other rows set it to GONE
                // so a recycled view does not keep it.
                root.findViewById<ImageView?>(R.id.device_iv_select)?.also {
                    it.visibility = View.VISIBLE
                }
            } else {
                root.findViewById<ImageView?>(R.id.device_iv_select)?.also {
                    it.visibility = View.GONE
                }
            }
            return item
        }
    }
}
