/*
 * Shows a RecyclerView list of SendToBean recipients, each with an avatar, a name and a checkbox
 * whose state is written straight back into the shared data list. Each bean's type doubles as the
 * view type. A section header view is shown on the first row of each run of equal types. The
 * adapter keeps the caller's list reference, so any later change to that list must be followed by
 * the usual RecyclerView notify calls.
 */
package com.lorvelix.bigbang.ui.ugc.publish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.ui.ugc.publish.bean.SendToBean;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

public class SendToAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SendToBean> mDataList;
    protected Context context;
    private SendToAdapter.OnClickListener onClickListener;

    public void setOnClickListener(SendToAdapter.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public SendToAdapter(List<SendToBean> mDataList, Context context) {
        this.mDataList = mDataList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so no bind or type lookup runs against it.
        return mDataList == null ? 0 : mDataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RoomViewHolder holder = null;
        switch (viewType) {
            // only the room item type gets a holder
            case 1:
                RoomViewHolder roomViewHolder = new RoomViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ugc_sent_to_room, parent, false));
                // The listener is attached once per holder and looks up the current position on
                // each change. Recycled holders therefore update whichever bean they are bound to
                // at that moment.
                roomViewHolder.rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        VdsAgent.onCheckedChanged(this,buttonView,isChecked);
                        int adapterPosition = roomViewHolder.getAdapterPosition();
                        // -1 is RecyclerView.NO_POSITION, returned while the holder is not bound
                        // to a row. Writing then would target the wrong bean.
                        if (adapterPosition != -1)
                            mDataList.get(adapterPosition).setChecked(isChecked);
                    }
                });
                holder = roomViewHolder;
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SendToBean sendToBean = mDataList.get(position);
        if (holder instanceof ViewHolder) {

        } else if (holder instanceof RoomViewHolder) {
            RoomViewHolder viewHolder = ((RoomViewHolder) holder);
            viewHolder.bindData(sendToBean, position);
            // Glide loads the avatar asynchronously into the holder's ImageView, tied to the
            // adapter's context.
            Glide.with(context).load(sendToBean.getAvatar()).into(((RoomViewHolder) holder).iv);
            setSubTttle(mDataList, position, ((RoomViewHolder) holder).tv_title_sub);
        }
    }

    /**
     * Shows the section header on row 0 and on any row whose type differs from the row above. For
     * types [1,1,2], rows 0 and 2 show the header and row 1 hides it.
     */
    public static void setSubTttle(List<SendToBean> data, int position, View subTitle) {

        if (position == 0) {
            subTitle.setVisibility(View.VISIBLE);
            // Each visibility change is also reported to the GrowingIO agent through VdsAgent.
            VdsAgent.onSetViewVisibility(subTitle,View.VISIBLE);
        } else {
            int preType = data.get(position - 1).getType();
            int type = data.get(position).getType();
            if (preType == type) {
                subTitle.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(subTitle,View.GONE);
            } else {
                subTitle.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(subTitle,View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type reaches onCreateViewHolder as its viewType.
        return mDataList.get(position).getType();
    }

    static class RoomViewHolder extends RecyclerView.ViewHolder {
        TextView tv_nickname;
        ImageView iv;
        View tv_title_sub;
        CheckBox rb;

        public RoomViewHolder(View itemView) {
            super(itemView);
            tv_nickname = itemView.findViewById(R.id.tv_nickname);
            iv = itemView.findViewById(R.id.iv_avatar);
            tv_title_sub = itemView.findViewById(R.id.tv_title_sub);
            rb = itemView.findViewById(R.id.rb);
        }

        public void bindData(SendToBean bean, int position) {
            tv_nickname.setText(bean.getName());
            // Binding sets the checkbox from the bean. If that changes the checkbox state, the
            // listener from onCreateViewHolder writes the same value back into the bean.
            if (bean.isChecked()) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }
            // Beans marked must-checked get a non-clickable checkbox with a disabled icon, so the
            // user cannot toggle them. Other beans use the normal radio style.
            rb.setClickable(!bean.isMustChecked());
            if (bean.isMustChecked()) {
                UGCUtlis.Companion.drawLeft(rb, R.mipmap.ic_rb_checked_unenable);
            } else {
                UGCUtlis.Companion.drawLeft(rb, R.drawable.radio_button_style);
            }

        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_nickname;
        ImageView iv;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_nickname = itemView.findViewById(R.id.tv_nickname);
            iv = itemView.findViewById(R.id.iv_avatar);
        }


    }

    public interface OnClickListener {
        void agreement(int position);

        void refuse(int position);
    }

}
