/*
 * Shows join-group requests from a list of AuditMember in a RecyclerView, one row per member with
 * avatar, nickname, join method, location and a spam warning icon. Pending rows show refuse and
 * agree buttons, and their taps are passed to OnClickListener with the adapter position. Handled
 * rows show a state text instead. Rows are grouped by day: a day label appears only where a row's
 * DateUtils.getDayAgo value differs from the row above. The adapter keeps the caller's list and
 * reads it on each bind, so changes to that list appear only once rows are bound again.
 */
package com.lorvelix.bigbang.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.common.transform.CircleTransform;
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener;
import com.lorvelix.bigbang.ui.model.AuditMember;
import com.lorvelix.bigbang.utils.CommonUtil;
import com.lorvelix.bigbang.utils.DateUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RequestJoinGroupAdapter extends RecyclerView.Adapter<RequestJoinGroupAdapter.ViewHolder> {

    protected Context context;
    /**
     * Held by reference, not copied. getItemCount treats null as empty, while onBindViewHolder and
     * the day grouping read it directly by position.
     */
    private List<AuditMember> mDataList ;
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public RequestJoinGroupAdapter(List<AuditMember> mDataList, Context context) {
        this.mDataList = mDataList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself. The
        // parent is still passed so the layout params from the item XML apply.
        View v = LayoutInflater.from(context).inflate(R.layout.item_request_join_group, parent, false);
        final ViewHolder viewHolder = new ViewHolder(v);
        // Listeners are set once per holder here rather than in onBindViewHolder, and they read
        // the position at tap time, so a recycled or moved holder reports the row it currently
        // shows.
        viewHolder.tv_refuse.setOnTouchListener(new OnClickEffectTouchListener() {
            @Override
            public void onTouchClick(View v) {
                final int pos = viewHolder.getAdapterPosition();
                // -1 is RecyclerView.NO_POSITION, returned while the holder's row is being removed
                // or not yet laid out; taps in that state are dropped.
                if (-1 != pos) {
                    if (null != onClickListener) {
                        // Disabled before the callback so a second tap cannot fire again. The
                        // button stays disabled until onBindViewHolder re-enables it when the row
                        // is bound again.
                        v.setEnabled(false);
                        onClickListener.refuse(pos);
                        MobclickAgent.onEvent(v.getContext(), "event_click_my_checkin_box_roominfo_memberapply_agree");
                    }
                }
            }
        });

        viewHolder.tv_agreement.setOnTouchListener(new OnClickEffectTouchListener() {
            @Override
            public void onTouchClick(View v) {
                final int pos = viewHolder.getAdapterPosition();
                if (-1 != pos) {
                    if (null != onClickListener) {
                        v.setEnabled(false);
                        onClickListener.agreement(pos);
                        MobclickAgent.onEvent(v.getContext(), "event_click_my_checkin_box_roominfo_memberapply_reject");
                    }
                }
            }
        });


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder defaultViewHolder, final int position) {

        AuditMember auditMember = mDataList.get(position);
        // Only the exact value "0_0_0" hides the warning icon. Any other value, null included,
        // shows it, since equals is called on the literal.
        if ("0_0_0".equals(auditMember.getAnti_spam())){
            defaultViewHolder.iv_worn.setVisibility(View.GONE);
        }else {
            defaultViewHolder.iv_worn.setVisibility(View.VISIBLE);
        }
        // Holders are recycled, so both buttons are re-enabled on every bind to clear a disabled
        // state left by a tap on an earlier row.
        defaultViewHolder.tv_agreement.setEnabled(true);
        defaultViewHolder.tv_refuse.setEnabled(true);

        Glide.with(context).load(auditMember.getAvatar())
                .transform(new CircleTransform(1, context.getResources().getColor(R.color.c_a_8_000000)))
                .placeholder(R.drawable.shape_default_circle_bg)
                .error(R.drawable.shape_default_circle_bg)
                .into(defaultViewHolder.iv);

        // Sets the default state text by role. For pending rows below it is hidden, or replaced by
        // the reject or agree text when the member was already handled.
        if (auditMember.getRole() == 0) {
            defaultViewHolder.tv_state.setText(context.getString(R.string.state_join_group_state_stale));
        } else {
            defaultViewHolder.tv_state.setText(context.getString(R.string.state_join_group_state_agreement));
        }

        // Pending branch: buttons shown, state and day label hidden. A refused or agreed flag then
        // swaps the buttons back for the state text; if neither flag is set the buttons stay.
        if (auditMember.isAudit()) {//没有操作过
            defaultViewHolder.ll_operation.setVisibility(View.VISIBLE);
            // Each visibility change is repeated to the GrowingIO VdsAgent, so keep the two calls
            // paired when changing visibility here.
            VdsAgent.onSetViewVisibility(defaultViewHolder.ll_operation, View.VISIBLE);
            defaultViewHolder.tv_state.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(defaultViewHolder.tv_state, View.GONE);
            defaultViewHolder.tv_day.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(defaultViewHolder.tv_day, View.GONE);
            // Only this branch writes tv_geo's text. The other branch only hides the view, so the
            // container check at the end sees whatever text it last held.
            CommonUtil.INSTANCE.setLocation(defaultViewHolder.tv_geo, auditMember.getGeo());

            if (auditMember.isRefuse()) {//拒绝
                defaultViewHolder.tv_state.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(defaultViewHolder.tv_state, View.VISIBLE);
                defaultViewHolder.ll_operation.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(defaultViewHolder.ll_operation, View.GONE);
                defaultViewHolder.tv_state.setText(context.getString(R.string.state_join_group_state_reject));
            } else if (auditMember.isAgreement()) {//同意
                defaultViewHolder.tv_state.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(defaultViewHolder.tv_state, View.VISIBLE);
                defaultViewHolder.ll_operation.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(defaultViewHolder.ll_operation, View.GONE);
                defaultViewHolder.tv_state.setText(context.getString(R.string.state_join_group_state_agreement));
            }
        } else {
            // Handled rows: location and buttons hidden, and the state text from the role check
            // shown.
            defaultViewHolder.tv_geo.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(defaultViewHolder.tv_geo, View.GONE);
            defaultViewHolder.ll_operation.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(defaultViewHolder.ll_operation, View.GONE);
            defaultViewHolder.tv_state.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(defaultViewHolder.tv_state, View.VISIBLE);
        }

        // The result is used as a string resource id, so -1 means no day label and any other value
        // names the text to show.
        int dayAgo = DateUtils.getDayAgo(auditMember.getCtime());
        // Rows that share a day with the row above get no label. Example: if rows 0, 1 and 2 yield
        // A, A and B, row 1 hides its label and row 2 shows B. This runs after the pending branch,
        // so it can show the label on a pending row too.
        if (dayAgo != -1 && position != 0) {
            String lastRequestTime = mDataList.get(position - 1).getCtime();
            int timeAgo = DateUtils.getDayAgo(lastRequestTime);
            if (timeAgo == dayAgo) {
                defaultViewHolder.tv_day.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(defaultViewHolder.tv_day, View.GONE);
            } else {
                defaultViewHolder.tv_day.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(defaultViewHolder.tv_day, View.VISIBLE);
                defaultViewHolder.tv_day.setText(context.getResources().getString(dayAgo));
            }
        } else {
            defaultViewHolder.tv_day.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(defaultViewHolder.tv_day, View.GONE);
            // The first row has no row above to compare with, so it gets a label only when it has
            // a day value and is not pending.
            if (dayAgo != -1 && position == 0&&!auditMember.isAudit()) {
                defaultViewHolder.tv_day.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(defaultViewHolder.tv_day, View.VISIBLE);
                defaultViewHolder.tv_day.setText(context.getResources().getString(dayAgo));
            }
        }

        defaultViewHolder.tv_nickname.setText(auditMember.getNickname());
        String join_method = auditMember.getJoin_method();
        // An empty or null join_method falls back to index 0. A non-numeric value throws
        // NumberFormatException, and a number outside R.array.join_method throws
        // ArrayIndexOutOfBoundsException.
        int join_method_int = 0;
        if(!TextUtils.isEmpty(join_method)){
            join_method_int = Integer.parseInt(join_method);
        }
        defaultViewHolder.tv_join_method.setText(context.getResources().getStringArray(R.array.join_method)[join_method_int]);

        // The location and join-method container is shown when either text is non-blank after
        // trimming, and hidden only when both are blank.
        if(!TextUtils.isEmpty(defaultViewHolder.tv_geo.getText().toString().trim()) || !TextUtils.isEmpty(defaultViewHolder.tv_join_method.getText().toString().trim())){
            defaultViewHolder.ll_geo_join_method.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(defaultViewHolder.ll_geo_join_method, View.VISIBLE);
        }else {
            defaultViewHolder.ll_geo_join_method.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(defaultViewHolder.ll_geo_join_method, View.GONE);
        }
    }

    /**
     * Looks up each child view once per inflated row. The two buttons are plain View because only
     * touch listeners and the enabled state are used on them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_nickname;
        ImageView iv;
        View tv_refuse;
        View tv_agreement;
        View ll_operation;
        TextView tv_state;
        TextView tv_geo;
        ImageView iv_worn;
        TextView tv_day;
        TextView tv_join_method;
        View ll_geo_join_method;


        public ViewHolder(View itemView) {
            super(itemView);
            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tv_refuse = itemView.findViewById(R.id.tv_refuse);
            tv_agreement = itemView.findViewById(R.id.tv_agreement);
            ll_operation = itemView.findViewById(R.id.ll_operation);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            tv_geo = (TextView) itemView.findViewById(R.id.tv_geo);
            iv_worn = (ImageView) itemView.findViewById(R.id.iv_worn);
            tv_day = (TextView) itemView.findViewById(R.id.tv_day);
            tv_join_method = (TextView) itemView.findViewById(R.id.tv_join_method);
            ll_geo_join_method = itemView.findViewById(R.id.ll_geo_join_method);

        }
    }

    /**
     * Receives the adapter position of the tapped row. The tapped button stays disabled until that
     * row is bound again.
     */
    public interface OnClickListener {
        void refuse(int pos);

        void agreement(int pos);
    }
}
