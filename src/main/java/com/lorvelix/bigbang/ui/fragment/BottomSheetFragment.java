/*
 * Shows a bottom-sheet dialog listing interaction types, with labels from R.array.interact_project
 * and an icon chosen by row position. Tapping a row opens a further bottom-sheet dialog picked by
 * that position, and each shown dialog is also reported to VdsAgent. In onAttach the fragment
 * subscribes to the activity-scoped CreateImageViewModel. It keeps the latest operation value and
 * dismisses itself on any closeBottomSheet value. The close view dismisses it directly.
 */
package com.lorvelix.bigbang.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.base.fragment.BaseBottomSheetDialogFragment;
import com.lorvelix.bigbang.common.OnItemClickListener;
import com.lorvelix.bigbang.ui.addinteraction.ChooseAddInteractionBottomSheetFragment;
import com.lorvelix.bigbang.ui.addinteraction.CommonSimpleAddInteractionBottomSheetFragment;
import com.lorvelix.bigbang.ui.addinteraction.CompletionAddInteractionBottomSheetFragment;
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.CreateImageOperation;
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.CreateImageViewModel;
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

public class BottomSheetFragment extends BaseBottomSheetDialogFragment {

    private View tv_close;

    private ListAdapter listAdapter;

    /**
     * Row labels, loaded in onViewCreated before the adapter is built; index i labels row i and
     * the array length is the row count.
     */
    private String[] interactProject;

    /**
     * Latest value posted on the view model's operation channel, written by the observer
     * registered in onAttach.
     */
    private CreateImageOperation mCreateImageOperation;

    /**
     * Obtained with the activity as scope, so other fragments of the same activity reach the same
     * channels.
     */
    private CreateImageViewModel createImageViewModel;

    /**
     * Hands the transparency flag to the base class helper before returning the new fragment.
     */
    public static BottomSheetFragment newInstance(boolean isTransparent) {
        BottomSheetFragment fragment = new BottomSheetFragment();
        setArgIsTransparent(fragment, isTransparent);
        return fragment;
    }

    /**
     * Defaults the transparency flag to true.
     */
    public static BottomSheetFragment newInstance() {
        return newInstance(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog has its own window apart from the activity's, so ADJUST_NOTHING is set on
        // both to keep the keyboard from resizing or panning either one.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Observers use this fragment as lifecycle owner, so they stop receiving values once it is
        // destroyed.
        createImageViewModel = ViewModelProviders.of(getActivity()).get(CreateImageViewModel.class);
        createImageViewModel.operation.observe(this, new Observer<CreateImageOperation>() {
            @Override
            public void onChanged(CreateImageOperation createImageOperation) {
                mCreateImageOperation = createImageOperation;
            }
        });

        // The Integer payload is ignored; any value posted dismisses this sheet.
        createImageViewModel.closeBottomSheet.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                dismiss();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_close = view.findViewById(R.id.tv_close);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Must run before the adapter is created, because getItemCount and onBindViewHolder index
        // into this array.
        interactProject = getContext().getResources().getStringArray(R.array.interact_project);
        // The constructor sets the layout manager and attaches the adapter itself, so no separate
        // setAdapter call is needed.
        listAdapter = new ListAdapter(recyclerView);
        // Draws dividers between rows in R.color.line, with both size arguments set to 1.
        recyclerView.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(getContext(), R.color.line), 1, 1));
        // Maps the tapped row to a dialog: 0 opens the completion sheet, 1 and 2 open the choose
        // sheet with flag true and false, and every later row opens the common sheet with its
        // position. Each is shown under its class's simple name as tag. The click does not dismiss
        // this sheet; closing relies on the close view or a closeBottomSheet event.
        listAdapter.setOnItemClickListener(position -> {
            if(position == 0) {
                CompletionAddInteractionBottomSheetFragment completionAddInteractionBottomSheetFragment = CompletionAddInteractionBottomSheetFragment.newInstance();
                FragmentManager fragmentManager = getFragmentManager();
                String tag = CompletionAddInteractionBottomSheetFragment.class.getSimpleName();
                completionAddInteractionBottomSheetFragment.show(fragmentManager, tag);
                VdsAgent.showDialogFragment(completionAddInteractionBottomSheetFragment, fragmentManager, tag);
            }else if(position == 1) {
                ChooseAddInteractionBottomSheetFragment chooseAddInteractionBottomSheetFragment = ChooseAddInteractionBottomSheetFragment.newInstance(true);
                FragmentManager fragmentManager = getFragmentManager();
                String tag = ChooseAddInteractionBottomSheetFragment.class.getSimpleName();
                chooseAddInteractionBottomSheetFragment.show(fragmentManager, tag);
                VdsAgent.showDialogFragment(chooseAddInteractionBottomSheetFragment, fragmentManager, tag);
            }else if(position == 2) {
                ChooseAddInteractionBottomSheetFragment chooseAddInteractionBottomSheetFragment = ChooseAddInteractionBottomSheetFragment.newInstance(false);
                FragmentManager fragmentManager = getFragmentManager();
                String tag = ChooseAddInteractionBottomSheetFragment.class.getSimpleName();
                chooseAddInteractionBottomSheetFragment.show(fragmentManager, tag);
                VdsAgent.showDialogFragment(chooseAddInteractionBottomSheetFragment, fragmentManager, tag);
            }else {
                // Rows 3 and above share one fragment class; the position is forwarded, so tapping
                // row 4 calls newInstance(4).
                CommonSimpleAddInteractionBottomSheetFragment commonSimpleAddInteractionBottomSheetFragment = CommonSimpleAddInteractionBottomSheetFragment.newInstance(position);
                FragmentManager fragmentManager = getFragmentManager();
                String tag = CommonSimpleAddInteractionBottomSheetFragment.class.getSimpleName();
                commonSimpleAddInteractionBottomSheetFragment.show(fragmentManager, tag);
                VdsAgent.showDialogFragment(commonSimpleAddInteractionBottomSheetFragment, fragmentManager, tag);
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the click to VdsAgent before dismissing.
                VdsAgent.onClick(this, view);
                dismiss();
            }
        });
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Inner, not static, so it reads interactProject and getActivity() from the enclosing
     * fragment.
     */
    private final class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

        /**
         * Null until setOnItemClickListener is called; taps before that are dropped.
         */
        OnItemClickListener onItemClickListener;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public ListAdapter(RecyclerView recyclerView) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(this);
        }

        @Override
        public ListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ViewHolder holder = new ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_bottom_sheet, parent, false));
            // A touch listener rather than a click listener is used, so rows get the dimming
            // feedback, delayed 20 ms, plus duplicate-tap filtering.
            holder.itemView.setOnTouchListener(new OnClickEffectTouchListener(20) {
                @Override
                public void onTouchClick(View v) {
                    // The position is read at tap time instead of being captured at bind time, so
                    // it stays correct for recycled holders; NO_POSITION, which occurs while a
                    // layout is pending, is skipped.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(position);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ListAdapter.ViewHolder holder, final int position) {
            holder.tv_name.setText(interactProject[position]);
            // Only positions 0 to 5 have icons; any other position matches no case and leaves the
            // ImageView's current image unchanged.
            switch (position) {
                case 0:
                    holder.iv.setImageResource(R.mipmap.ic_interaction_gap_filling);
                    break;
                case 1:
                    holder.iv.setImageResource(R.mipmap.ic_interaction_choose);
                    break;
                case 2:
                    holder.iv.setImageResource(R.mipmap.ic_interaction_choose_no_wrong_right);
                    break;
                case 3:
                    holder.iv.setImageResource(R.mipmap.ic_interaction_grade_vote);
                    break;
                case 4:
                    holder.iv.setImageResource(R.mipmap.ic_interaction_rotating);
                    break;
                case 5:
                    holder.iv.setImageResource(R.mipmap.ic_interaction_grade);
                    break;
            }
        }


        @Override
        public int getItemCount() {
            // The row count follows the string array, so adding a label adds a row.
            return interactProject.length;
        }


        /**
         * Looks up the label and icon views once at creation so binding avoids repeated
         * findViewById calls.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            public final TextView tv_name;
            public final ImageView iv;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.tv_name);
                iv = itemView.findViewById(R.id.iv);
            }
        }
    }
}
