package com.lorvelix.bigbang.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.loadCImgByDeftBorder
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.IUserInfoCallback
import com.lorvelix.bigbang.im.database.model.SessionItemModel
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.flycotablayout.utils.UnreadMsgUtils
import com.lorvelix.log.CommonLogger

import java.util.ArrayList

import kotlinx.android.synthetic.main.layout_single_session_item_view.view.*

class SingleSessionListAdapter : RecyclerView.Adapter<SingleSessionListAdapter.SingleSessionHolder> {

    private val mContext: Context
    private val mSessionList: ArrayList<SessionItemModel>
    var mItemClickListener: View.OnClickListener? = null

    val TAG: String = "IMLogic#${this.javaClass.simpleName}"

    constructor(mContext: Context, mSessionList: ArrayList<SessionItemModel>) : super() {
        this.mContext = mContext
        this.mSessionList = mSessionList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleSessionHolder {
        var view = LayoutInflater.from(mContext).inflate(R.layout.layout_single_session_item_view, parent, false)
        return SingleSessionHolder(view)
    }

    override fun getItemCount(): Int {
        return mSessionList.size
    }

    override fun onBindViewHolder(holder: SingleSessionHolder, position: Int) {

        val model = mSessionList[position]
        val mSessionId = model.mSessionId

        // loadAvatar sets the launcher icon before the lookup. A recycled row then shows no
        // earlier avatar while the result is pending.
        holder.itemView.tv_item_name.loadAvatar(mSessionId, holder.itemView.iv_item_avatar)
        holder.itemView.tv_item_msg.setSessionContent(holder.itemView.iv_msg_status, model)


        if (null != model.mLastTimeStamp) {
            holder.itemView.tv_item_time.visibility = View.VISIBLE
            // The stored timestamp is in seconds, e.g. 1700000000 becomes 1700000000000 ms for the
            // formatter.
            holder.itemView.tv_item_time.text = "・${SimpleIMManager.getInst().timeHandler.getFormatTime((model.mLastTimeStamp!!) * 1000)}" //毫秒

        } else {
            holder.itemView.tv_item_time.visibility = View.GONE
        }

        // A count of zero or less hides the badge.
        if (model.mUnreadCnt > 0) {
            holder.itemView.widget_msg_tip.visibility = View.VISIBLE
            UnreadMsgUtils.showDefault(holder.itemView.widget_msg_tip, model.mUnreadCnt)
        } else {
            holder.itemView.widget_msg_tip.visibility = View.GONE
        }

        // Puts the bound session on the row view, the same view the click listener is attached to.
        holder.itemView.tag = model
    }

    // Message types outside 0–3 leave the text unchanged. Statuses other than 0 and 2 leave the
    // icon's visibility and image as they were.
    private fun TextView.setSessionContent(ivStatus: ImageView, item: SessionItemModel) {
        // 0 text, 1 image, 2 video, 3 audio
        when (item.mMsgType) {
            0 -> {
                text = item.mMsgContent
            }
            1 -> {
                text = context.getString(R.string.txt_session_msg_image)
            }
            2 -> {
                text = context.getString(R.string.txt_session_msg_video)
            }
            3 -> {
                text = context.getString(R.string.txt_session_msg_audio)

            }
        }

        // 0 read, 2 send failed
        when (item.mStatus) {
            0 -> {
                ivStatus.visibility = View.GONE
            }
            2 -> {
                ivStatus.visibility = View.VISIBLE
                ivStatus.setImageResource(R.mipmap.ic_fail_small)
            }
        }
    }

    private fun TextView.loadAvatar(sessionId: String, ivImage: ImageView) {
        CommonLogger.i(TAG, "loadAvatar userId=$sessionId")
        ivImage.setImageResource(R.mipmap.ic_launcher)
        SimpleIMManager.getInst().getUserById(sessionId, object : IUserInfoCallback {
            override fun onGetUserSucceed(user: SimpleUserModel?) {
                CommonLogger.i(TAG, "onBindViewHolder onGetUserSucceed userId=${user?.uid}")
                text = user?.nickname
                ivImage.loadCImgByDeftBorder(user?.avatar)

            }

            // On failure it only logs, so the row keeps the placeholder avatar and its current
            // name text.
            override fun onGetUserFailed(code: Int, errMsg: String?) {
                CommonLogger.e(TAG, "onBindViewHolder onGetUserFailed request userId=$sessionId")

            }
        })
    }


    inner class SingleSessionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The listener is read once, when the holder is created. Set mItemClickListener before
            // rows are created; later assignments never reach existing rows.
            itemView.setOnClickListener(mItemClickListener)
        }
    }


}
