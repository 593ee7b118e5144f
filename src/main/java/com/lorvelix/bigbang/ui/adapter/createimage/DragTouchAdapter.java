/*
 * Binds a list of DragBean items to rows of a SwipeRecyclerView that the user can reorder by
 * long-pressing a handle in each row. notifyDataSetChanged(List) swaps in the list that every
 * other method reads. onCreateViewHolder wires each button to the OnClickListener, and each
 * handler looks up the row's current position only when it is clicked. onBindViewHolder fills in
 * the row number, the current-item arrow, the interaction panel, the duration text and the
 * thumbnail. The current index is re-read from RNEventDispatcher on every bind, so a value passed
 * to setCurPosition lasts only until the next bind.
 */
package com.lorvelix.bigbang.ui.adapter.createimage;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.common.view.ProgressImageView;
import com.lorvelix.bigbang.im.media.OssMediaHelper;
import com.lorvelix.bigbang.third.rn.RNEventDispatcher;
import com.lorvelix.bigbang.ui.addinteraction.OnClickListener;
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener;
import com.lorvelix.bigbang.utils.CommonUtil;
import com.lorvelix.bigbang.utils.ToastUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class DragTouchAdapter extends BaseAdapter<DragTouchAdapter.ViewHolder, DragBean> {

    private List<DragBean> mDataList;
    private OnClickListener onClickListener;
    RequestOptions options;
    public SwipeRecyclerView mMenuRecyclerView;

    /**
     * Starts at -1, which matches no row, and is overwritten with the dispatcher's index on every
     * bind.
     */
    private int curPosition =-1;
    /**
     * When true, no row shows the current-item arrow and every row shows its number.
     */
    private boolean isFromCreate;

    public DragTouchAdapter(Context context,SwipeRecyclerView mMenuRecyclerView) {
        super(context);
        this.mMenuRecyclerView = mMenuRecyclerView;
        options = RequestOptions.bitmapTransform(new RoundedCorners(18)).override(300,300) ;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public boolean isFromCreate() {
        return isFromCreate;
    }

    public void setFromCreate(boolean fromCreate) {
        isFromCreate = fromCreate;
    }

    @Override
    public void notifyDataSetChanged(List<DragBean> mDataList) {
        // Keeps the caller's list reference rather than a copy of it, so later changes to that
        // list appear on the next bind.
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data is set.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DragTouchAdapter.ViewHolder viewHolder = new ViewHolder(getInflater().inflate(R.layout.item_drag_touch, parent, false));
        // The holder needs the recycler view so that its long-press handler can call startDrag on
        // it.
        viewHolder.mMenuRecyclerView= mMenuRecyclerView;
        viewHolder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows move when they are dragged or
                // deleted. -1 means the holder has no adapter position at that moment, and the
                // click is dropped.
                int position = viewHolder.getAdapterPosition();
                if (position != -1 && onClickListener != null) {
                    // For an item whose upload failed, tapping the thumbnail retries the upload
                    // instead of opening the browser.
                    if(mDataList.get(position).isErrorUpload()){
                        onClickListener.reUpload(position);
                    }else {
                        onClickListener.showBrowser(position);
                    }
                }
            }
        });

        viewHolder.tv_interact_add.setOnTouchListener(new OnClickEffectTouchListener() {
            @Override
            public void onTouchClick(View view) {
                int position = viewHolder.getAdapterPosition();
                if (position != -1 && onClickListener != null) {
                    onClickListener.add(position);
                }
            }
        });

        viewHolder.iv_del.setOnTouchListener(new OnClickEffectTouchListener(){
            @Override
            public void onTouchClick(View view) {
                int position = viewHolder.getAdapterPosition();
                if (position != -1 && onClickListener != null) {
                    onClickListener.delItem(position);
                }
            }
        });

        viewHolder.ic_interact_del.setOnTouchListener(new OnClickEffectTouchListener(){
            @Override
            public void onTouchClick(View view) {
                int position = viewHolder.getAdapterPosition();
                if (position != -1 && onClickListener != null) {
                    onClickListener.del(position);
                }
            }
        });

        viewHolder.tvTitle.setOnTouchListener(new OnClickEffectTouchListener(20){
            @Override
            public void onTouchClick(View view) {
                int position = viewHolder.getAdapterPosition();
                if (position != -1 && onClickListener != null) {
                    onClickListener.edit(position);
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DragTouchAdapter.ViewHolder holder, int position) {
        DragBean dragBean = mDataList.get(position);
        // The shown number is 1-based: position 0 displays "1".
        holder.tv_position.setText(String.valueOf(position+1));
        curPosition = RNEventDispatcher.getInstance().getIndex();
        // The arrow replaces the number only on the dispatcher's current row, and only outside
        // create mode.
        if (!isFromCreate && position == curPosition){
            holder.ic_cur_arrow.setVisibility(View.VISIBLE);
            holder.tv_position.setVisibility(View.GONE);
        }else {
            holder.ic_cur_arrow.setVisibility(View.GONE);
            holder.tv_position.setVisibility(View.VISIBLE);
        }
        // An interaction type of -1 shows the add panel. Any other value is used as a 1-based
        // index into interact_project, and the result is stored on the bean for setData to show in
        // tvTitle.
        if (dragBean.getInteractionType() == -1){
            holder.ll_interact_add.setVisibility(View.VISIBLE);
            holder.ll_interact.setVisibility(View.GONE);
        }else {
            holder.ll_interact_add.setVisibility(View.GONE);
            holder.ll_interact.setVisibility(View.VISIBLE);
            // 互动类型从1开始, 对应数组下标从0开始
            dragBean.setQustionType(context.getResources().getStringArray(R.array.interact_project)[dragBean.getInteractionType() - 1]);
        }
        String url = dragBean.getUrl();
        // Type 1 clears the duration text so a recycled video row shows no old duration. Type 2 is
        // a video, and any other type leaves the text and url unchanged.
        switch (dragBean.getType()){
            case 1:
                holder.tv_video_long.setText("");
                break;
            case 2:
                holder.tv_video_long.setText(dragBean.getVideoLongStr());
                if (CommonUtil.INSTANCE.isNetUrl(url)) {
                    // A remote video gets a cover URL whose last two arguments are 210 and 210 ×
                    // res_ratio truncated to an int. For example, a ratio of 1.5 gives 315.
                    url = OssMediaHelper.Companion.getVideoCoverUrl(url,1000L,210,(int)(dragBean.getRes_ratio() * 210f));
                }else {
                    // A local video loads its thumbnail from the file path instead.
                    url = dragBean.getVideoPath();
                }
                break;
        }

        // This must come after the interaction block above, because setData reads the question
        // type stored there.
        holder.setData(dragBean);
        holder.iv_icon.setProgress(dragBean.getProgress());
        // Both branches set the visibility, because a recycled holder may still show the error
        // badge from an earlier item.
        if(dragBean.isErrorUpload()) {
            holder.iv_error.setVisibility(View.VISIBLE);
        }else {
            holder.iv_error.setVisibility(View.GONE);
        }
        // Loads the cover, the local path or the original url, centre-cropped and then rounded by
        // 15.
        Glide.with(context).load(url)
                .apply(new RequestOptions().transform(new CenterCrop(),new RoundedCorners(15))).into(holder.iv_icon);
    }

    public int getCurPosition() {
        return curPosition;
    }

    public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
    }

    /**
     * Holds one row's views. Its iv_touch handle starts a drag on the recycler view that the
     * adapter assigns after construction.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        TextView tvTitle,tv_video_long;
        TextView tv_position;
        ProgressImageView iv_icon;
        TextView tv_interact_add;
        View iv_del;
        View ic_interact_del;
        // 互动题布局
        View ll_interact_add,ll_interact;
        SwipeRecyclerView mMenuRecyclerView;
        private ImageView iv_error;
        private View ic_cur_arrow;

        public ViewHolder(View inflate) {
            super(inflate);
            tv_video_long = inflate.findViewById(R.id.tv_video_long);
            tvTitle = inflate.findViewById(R.id.tv_title);
            iv_icon = inflate.findViewById(R.id.iv_icon);
            tv_interact_add = inflate.findViewById(R.id.tv_interact_add);
            iv_del = inflate.findViewById(R.id.iv_del);
            ic_interact_del = inflate.findViewById(R.id.ic_interact_del);
            ll_interact_add = inflate.findViewById(R.id.ll_interact_add);
            ll_interact = inflate.findViewById(R.id.ll_interact);
            iv_error = inflate.findViewById(R.id.iv_error);
            tv_position = inflate.findViewById(R.id.tv_position);
            ic_cur_arrow = inflate.findViewById(R.id.ic_cur_arrow);

            // A single tap on the handle only shows a hint that dragging needs a long press.
            inflate.findViewById(R.id.iv_touch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.INSTANCE.show(R.string.txt_drag_info_long_press);
                }
            });

            // 长按
            inflate.findViewById(R.id.iv_touch).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //开始拖动
                    mMenuRecyclerView.startDrag(ViewHolder.this);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        public void setData(DragBean dramaListItemBean) {
            // Shows the question type that onBindViewHolder derived from the interaction type.
            tvTitle.setText(dramaListItemBean.getQustionType());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            event.getAction();
            // Returns false so the event is not consumed.
            return false;
        }
    }
}
