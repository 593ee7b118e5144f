/*
 * Binds a RecyclerView of album rows, where each row's layout comes from the model's title_type
 * unless dialogType forces a dialog or recommend layout. The mutable mData list is shared by the
 * counting, typing and binding methods. The insert and remove helpers edit it in place and then
 * send notify calls that match, so adapter positions stay aligned with the list. Binding sends
 * each view type to its own setup: title text, dialog thumbnail and divider, recommend rating and
 * audit state, or the full item with cover, like count, rating and touch handlers. Clicks, long
 * clicks and like taps reach the optional ItemClickViewListener with the row position, the model
 * and sometimes a view.
 */
package com.lorvelix.bigbang.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.common.extension.drawTop
import com.lorvelix.bigbang.common.extension.loadImage
import com.lorvelix.bigbang.im.media.OssMediaHelper
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.AlbumInfoModel
import com.lorvelix.bigbang.ui.view.RoundImageView
import com.lorvelix.bigbang.ui.view.StarScoreView
import com.lorvelix.utils.ContextUtils

/**
 * mData is kept as the caller's own list reference and is mutated by every helper below, so the
 * caller's list changes as well. The default empty dialogType matches none of "album_dialog_list",
 * "album_recommend_list" or "home_hot_list", which gives plain item rows with like taps enabled.
 */
class AlbumListAdapter(var mData: MutableList<AlbumInfoModel>, var mItemClickListener: ItemClickViewListener?, var dialogType: String? = "") : RecyclerView.Adapter<AlbumListAdapter.AlbumHolder>() {
    /**
     * The two negative values are title_type values written into models by appendFirstData and
     * tested by getItemViewType. The two positive values are only returned by getItemViewType when
     * dialogType names a dialog or recommend list.
     */
    companion object{
        const val ALBUM_TYPE_GUESS =-1001
        const val ALBUM_TYPE_TITLE =-1000
        const val ALBUM_TYPE_DIALOG = 1
        const val ALBUM_TYPE_RECOMMEND = 2
    }

    /**
     * Any view type other than the four constants, including title_type 0 outside a dialog list,
     * inflates the standard album item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumHolder {
        val view = when (viewType) {
            ALBUM_TYPE_GUESS -> CommonViewUtils.newInstance(parent, R.layout.layout_album_guess_view)
            ALBUM_TYPE_TITLE -> CommonViewUtils.newInstance(parent, R.layout.layout_group_item_title)
            ALBUM_TYPE_DIALOG -> CommonViewUtils.newInstance(parent, R.layout.layout_album_item_dialog_view)
            ALBUM_TYPE_RECOMMEND -> CommonViewUtils.newInstance(parent, R.layout.layout_album_item_recommend)
            else -> {
                CommonViewUtils.newInstance(parent, R.layout.layout_album_item_view)
            }
        }
        return AlbumHolder(view)
    }

    /**
     * The list is refilled in place rather than replaced, so the shared reference stays valid, and
     * every row is rebound.
     */
    fun refreshData(data: List<AlbumInfoModel>) {
        mData.clear()
        mData.addAll(data)
        this.notifyDataSetChanged()
    }

    fun appendData(data: List<AlbumInfoModel>) {
        val sourceLenght = mData.size
        mData.addAll(data)
        // An empty list gets a full refresh. Otherwise the new rows start at the old size, for
        // example 5 old rows plus 3 new gives an inserted range of positions 5 to 7. The former
        // last row is bound again, as its divider now shows.
        if (sourceLenght == 0) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(sourceLenght, data.size)
            notifyItemChanged(sourceLenght - 1)
        }
    }

    //添加创建的title
    fun appendFirstData() {
        // add(1, ...) needs at least one row already in mData, because an empty list throws.
        // Unlike the one-argument overload, this title row gets no is_owner value.
        val tmp = AlbumInfoModel()
        tmp.title_type = -1000
        tmp.name = ContextUtils.getContext().getString(R.string.txt_my_create)
        mData.add(1, tmp)
        this.notifyItemInserted(1)
    }

    /**
     * Puts a new album directly under the create title, and makes that title first if it is
     * missing. For example [recommendTitle, a] becomes [createTitle, new, recommendTitle, a],
     * reported as a two-row insertion at 0. The title built here is marked is_owner "1", which
     * lets the next call take the first branch and insert only at position 1.
     */
    fun appendFirstData(data: AlbumInfoModel) {
        val dataSize = mData.size

        // The dataSize check keeps getItemViewType(0) from indexing an empty list.
        if (dataSize > 0 && getItemViewType(0) == ALBUM_TYPE_TITLE && "1" == mData[0].is_owner) {
            mData.add(1, data)
            this.notifyItemInserted(1)
        } else {
            val tmp = AlbumInfoModel()
            tmp.title_type = -1000
            tmp.name = ContextUtils.getContext().getString(R.string.txt_my_create)
            tmp.is_owner = "1"
            mData.add(0, tmp)
            mData.add(1, data)
            this.notifyItemRangeInserted(0, 2)
        }
    }

    /**
     * Fixed position 2, so mData must already hold at least two rows.
     */
    fun appendGuessData(data: AlbumInfoModel) {
        mData.add(2, data)
        this.notifyItemRangeInserted(2, 1)
    }

    /**
     * Swaps the model at position 2 and reports it as a change, so the item count the RecyclerView
     * sees stays the same. mData needs at least three rows.
     */
    fun updateGuessData(data: AlbumInfoModel) {
        mData.removeAt(2)
        mData.add(2, data)
        this.notifyItemChanged(2)
    }

    /**
     * A null id, or an id that no row has, leaves the list untouched. Only the first row with a
     * matching album_id is removed.
     */
    fun deleteItem(albumId: String?) {
        if (albumId != null) {
            var index = -1
            for ((p, item) in mData.withIndex()) {
                if (item.album_id == albumId) {
                    index = p
                    break
                }
            }
            if (index != -1) {
                // When the match is row 1 and row 2 is a title, rows 0 and 1 (the create title and
                // the single album under it) are removed as one block, so no title is left
                // without albums.
                if (index == 1 && mData.size > 2 && getItemViewType(2) == ALBUM_TYPE_TITLE) {//@ 有创建的title 有推荐的title
                    // Removing index 0 twice takes the title and then the album, which has moved
                    // from 1 to 0. For [title, a, title2, b] this leaves [title2, b].
                    mData.removeAt(0)
                    mData.removeAt(0)
                    this.notifyItemRangeRemoved(0, 2)
                } else {
                    mData.removeAt(index)
                    this.notifyItemRemoved(index)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * In "album_dialog_list" only rows with title_type 0 become dialog rows, so title rows keep
     * their negative types. In "album_recommend_list" every row, titles included, becomes a
     * recommend row.
     */
    override fun getItemViewType(position: Int): Int {
        val itemType = mData[position].title_type as Int
        return if ("album_dialog_list" == dialogType && itemType == 0) {//专辑弹窗
            ALBUM_TYPE_DIALOG
        } else if ("album_recommend_list" == dialogType) {//推荐弹窗
            ALBUM_TYPE_RECOMMEND
        } else {
            itemType
        }
    }

    /**
     * Listeners created here capture indexlocal and info at bind time. A row shifted by a later
     * insert or removal keeps reporting the old position until it is rebound.
     */
    override fun onBindViewHolder(holder: AlbumHolder, indexlocal: Int) {
        val viewHolder = holder.itemView
        val info = mData.get(indexlocal)

        val itemType = getItemViewType(indexlocal)
        when (itemType) {
            ALBUM_TYPE_TITLE -> {//标题
                val title = viewHolder.findViewById<TextView>(R.id.item_title_tv)
                title?.text = info.name
            }
            ALBUM_TYPE_DIALOG -> {//专辑弹窗 @
                val name = viewHolder.findViewById<TextView>(R.id.album_dialog_tv_name)
                name?.text = info.name
                val ivCover = viewHolder.findViewById<RoundImageView>(R.id.album_dialog_iv)
                loadThumbnail(ivCover, info.thumbnail)

                val line = viewHolder.findViewById<View>(R.id.album_dialog_line)
                // The divider is hidden only on the final row of the whole list.
                line?.visibility = if (indexlocal == itemCount - 1) View.GONE else View.VISIBLE
                // The listener is replaced on every bind, so a recycled view never keeps a handler
                // tied to an earlier row.
                holder.itemView.setOnTouchListener(object : OnClickEffectTouchListener(20) {
                    override fun onTouchClick(view: View) {
                        mItemClickListener?.onItemClick(indexlocal, info, holder.itemView.findViewById<RelativeLayout>(R.id.album_dialog_rl))
                    }
                })
            }
            ALBUM_TYPE_RECOMMEND -> {//推荐弹窗
                initRecommendData(viewHolder, info, indexlocal)
            }
            ALBUM_TYPE_GUESS -> {//猜你喜欢
                val title = viewHolder.findViewById<TextView>(R.id.item_title_tv)
                title?.text = viewHolder.context.getString(R.string.txt_guess_like)

                val change = viewHolder.findViewById<TextView>(R.id.item_title_tv_exchange)
                change?.visibility = View.VISIBLE
                initViewData(viewHolder, info, indexlocal)

                val tvExchange = viewHolder.findViewById<TextView>(R.id.item_title_tv_exchange)
                tvExchange?.setOnTouchListener(object : OnClickEffectTouchListener() {
                    override fun onTouchClick(view: View) {
                        mItemClickListener?.onItemClick(indexlocal, info, holder.itemView.findViewById<TextView>(R.id.item_title_tv_exchange))
                    }
                })
            }
            else -> {
                initViewData(viewHolder, info, indexlocal)
            }
        }
    }

    /**
     * A null thumbnail leaves the image view as it was. A path ending in mp4 is turned into a
     * video-cover URL by OssMediaHelper. Any other path loads at 210 by 210.
     */
    private fun loadThumbnail(imageView: ImageView?, thumbnail: String?) {
        if (thumbnail != null) {
            if (thumbnail.endsWith("mp4")) {
                imageView?.loadImage(OssMediaHelper.getVideoCoverUrl(thumbnail, 1000, 210, 210))
            } else {
                imageView?.loadImage(thumbnail, 210, 210)
            }
        }
    }

    /**
     * Returns true when the divider should be hidden, because the caller maps true to GONE. For
     * rows [title, a, b, title, c], row a keeps its divider, while b (next row is a title) and c
     * (last row) hide theirs.
     */
    private fun getLineShow(position: Int): Boolean {
        return position >= itemCount - 1 || getItemViewType(position + 1) == ALBUM_TYPE_TITLE
    }

    /**
     * Stars appear only when audit_stat is positive and both total_grade and total_grade_count are
     * positive. The score is their quotient, so 20 over 5 ratings gives 5. A zero audit_stat shows
     * the in-review text, and a negative one shows the failed text.
     */
    private fun initRecommendData(view: View, info: AlbumInfoModel, indexlocal: Int) {
        val title = view.findViewById<TextView>(R.id.album_recommend_tv_name)
        title?.text = info.name
        val image = view.findViewById<RoundImageView>(R.id.album_recommend_iv_avatar)
        image?.loadImage(info.thumbnail)

        if (info.audit_stat > 0) {
            if (info.total_grade > 0 && info.total_grade_count > 0) {
                view.findViewById<StarScoreView>(R.id.album_recommend_star_view)?.visibility = View.VISIBLE
                view.findViewById<StarScoreView>(R.id.album_recommend_star_view)?.setScore(info.total_grade / info.total_grade_count)
                view.findViewById<TextView>(R.id.album_recommend_star_none)?.visibility = View.GONE
            } else {
                view.findViewById<StarScoreView>(R.id.album_recommend_star_view)?.visibility = View.GONE
                view.findViewById<StarScoreView>(R.id.album_recommend_star_view)?.setScore(0f)
                view.findViewById<TextView>(R.id.album_recommend_star_none)?.visibility = View.VISIBLE
            }
        } else if (info.audit_stat == 0) {
            view.findViewById<TextView>(R.id.album_recommend_star_none)?.visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.album_recommend_star_none)?.text = view.context.getString(R.string.txt_audit_ing)
        } else {
            view.findViewById<TextView>(R.id.album_recommend_star_none)?.visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.album_recommend_star_none)?.text = view.context.getString(R.string.txt_audit_failed)
        }

        // The recommend row reports taps without passing a view, and it has no long-click
        // handling.
        view.setOnTouchListener(object : OnClickEffectTouchListener() {
            override fun onTouchClick(viewi: View) {
                mItemClickListener?.onItemClick(indexlocal, info)
            }
        })
    }


    /**
     * Sets up the standard and guess-like rows: name, cover, divider, the like or cancelled-share
     * state, the rating or audit text, and the touch handlers.
     */
    private fun initViewData(viewHolder: View, info: AlbumInfoModel, indexlocal: Int) {
        val name = viewHolder.findViewById<TextView>(R.id.album_item_tv_name)
        name?.text = info.name

        val ivCover = viewHolder.findViewById<RoundImageView>(R.id.album_item_iv)
        ivCover?.loadImage(info.thumbnail)
        val line = viewHolder.findViewById<View>(R.id.album_item_line)
        line?.visibility = if (getLineShow(indexlocal)) View.GONE else View.VISIBLE
        // When an album belongs to someone else and is no longer public, likes and stars are
        // hidden and the cancelled-share text is shown in the rating slot.
        if ("0" == info.is_owner && "0" == info.is_public) { //被其他人取消分享
            viewHolder.findViewById<View>(R.id.album_item_view_cancel)?.visibility = View.VISIBLE
            viewHolder.findViewById<TextView>(R.id.album_item_tv_like)?.visibility = View.GONE
            viewHolder.findViewById<StarScoreView>(R.id.album_star_view)?.visibility = View.GONE
            viewHolder.findViewById<StarScoreView>(R.id.album_star_view)?.setScore(0f)
            viewHolder.findViewById<TextView>(R.id.album_star_none)?.visibility = View.VISIBLE
            viewHolder.findViewById<TextView>(R.id.album_star_none)?.text = viewHolder.context.getString(R.string.txt_cancel_share)
            // Clearing the row listener keeps a recycled view from still sending taps for the row
            // it showed before.
            viewHolder.setOnTouchListener(null)
        } else {
            viewHolder.findViewById<View>(R.id.album_item_view_cancel)?.visibility = View.GONE
            viewHolder.findViewById<TextView>(R.id.album_item_tv_like)?.visibility = View.VISIBLE
            viewHolder.findViewById<TextView>(R.id.album_item_tv_like)?.text = info.total_like_count
            if ("1" == info.is_like) {
                viewHolder.findViewById<TextView>(R.id.album_item_tv_like)?.setTextColor(ContextCompat.getColor(viewHolder.context, R.color.c_00e7d6))
                viewHolder.findViewById<TextView>(R.id.album_item_tv_like)?.drawTop(R.mipmap.ic_action_like_blue)
            } else {
                viewHolder.findViewById<TextView>(R.id.album_item_tv_like)?.setTextColor(ContextCompat.getColor(viewHolder.context, R.color.c_9c9ca9))
                viewHolder.findViewById<TextView>(R.id.album_item_tv_like)?.drawTop(R.mipmap.ic_action_like_gray)
            }

            // This uses the same audit rules as initRecommendData, except that a rated but
            // unscored album here also shows the empty-score text.
            if (info.audit_stat > 0) {
                if (info.total_grade > 0 && info.total_grade_count > 0) {
                    viewHolder.findViewById<StarScoreView>(R.id.album_star_view)?.visibility = View.VISIBLE
                    viewHolder.findViewById<StarScoreView>(R.id.album_star_view)?.setScore(info.total_grade / info.total_grade_count)
                    viewHolder.findViewById<TextView>(R.id.album_star_none)?.visibility = View.GONE
                } else {
                    viewHolder.findViewById<StarScoreView>(R.id.album_star_view)?.visibility = View.GONE
                    viewHolder.findViewById<StarScoreView>(R.id.album_star_view)?.setScore(0f)
                    viewHolder.findViewById<TextView>(R.id.album_star_none)?.text = viewHolder.context.getString(R.string.txt_score_empty)
                    viewHolder.findViewById<TextView>(R.id.album_star_none)?.visibility = View.VISIBLE
                }
            } else if (info.audit_stat == 0) {
                viewHolder.findViewById<TextView>(R.id.album_star_none)?.visibility = View.VISIBLE
                viewHolder.findViewById<TextView>(R.id.album_star_none)?.text = viewHolder.context.getString(R.string.txt_audit_ing)
            } else {
                viewHolder.findViewById<TextView>(R.id.album_star_none)?.visibility = View.VISIBLE
                viewHolder.findViewById<TextView>(R.id.album_star_none)?.text = viewHolder.context.getString(R.string.txt_audit_failed)
            }

            viewHolder.setOnTouchListener(object : OnClickEffectTouchListener() {
                override fun onTouchClick(view: View) {
                    mItemClickListener?.onItemClick(indexlocal, info, viewHolder.findViewById<RelativeLayout>(R.id.album_item_rl))
                }

                // A long press is forwarded only for albums whose is_owner is "1". Other rows run
                // only the base class's long-click behaviour.
                override fun onTouchLongClick(view: View) {
                    super.onTouchLongClick(view)
                    if ("1" == info.is_owner) {
                        mItemClickListener?.onItemLongClick(indexlocal, info, viewHolder.findViewById<RelativeLayout>(R.id.album_item_rl))
                    }
                }
            })
            // In "home_hot_list" no like handler is set at this bind, so the like count is display
            // only.
            if (dialogType != "home_hot_list") {
                viewHolder.findViewById<TextView>(R.id.album_item_tv_like)?.setOnTouchListener(object : OnClickEffectTouchListener() {
                    // The listener is told first, and then the model and the view are flipped
                    // locally. The string count is parsed and moved by one, so "12" becomes "13"
                    // on like and "11" on unlike. A null count is left null, and a non-numeric
                    // count makes parseInt throw NumberFormatException.
                    override fun onTouchClick(view: View) {
                        mItemClickListener?.onItemClick(indexlocal, info, viewHolder.findViewById<TextView>(R.id.album_item_tv_like))
                        if ("1" == info.is_like) {
                            info.is_like = "0"
                            val like = info.total_like_count
                            if (like != null) {
                                info.total_like_count = (Integer.parseInt(like) - 1).toString()
                            }
                            viewHolder.findViewById<TextView>(R.id.album_item_tv_like)?.setTextColor(ContextCompat.getColor(viewHolder.context, R.color.c_9c9ca9))
                            viewHolder.findViewById<TextView>(R.id.album_item_tv_like)?.drawTop(R.mipmap.ic_action_like_gray)
                        } else {
                            info.is_like = "1"
                            val like = info.total_like_count
                            if (like != null) {
                                info.total_like_count = (Integer.parseInt(like) + 1).toString()
                            }
                            viewHolder.findViewById<TextView>(R.id.album_item_tv_like)?.setTextColor(ContextCompat.getColor(viewHolder.context, R.color.c_00e7d6))
                            viewHolder.findViewById<TextView>(R.id.album_item_tv_like)?.drawTop(R.mipmap.ic_action_like_blue)
                        }
                        // Only this view is refreshed and no notify call is sent. The change lasts
                        // because info is the same object held in mData, so later binds show the
                        // new state.
                        viewHolder.findViewById<TextView>(R.id.album_item_tv_like)?.text = info.total_like_count
                    }
                })
            }

        }
    }

    /**
     * The holder keeps no view references, so every bind looks up its views by id on itemView.
     */
    inner class AlbumHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
