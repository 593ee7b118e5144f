/*
 * Confirms an interaction type that needs no options: typeInteraction picks the title from
 * interact_project and the description from interact_project_info, and the confirm button records
 * typeInteraction+1 as config_type, posts the config to createImageViewModel and dismisses the
 * sheet. typeInteraction must be a valid index into both arrays.
 */
package com.lorvelix.bigbang.ui.addinteraction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener;
import com.lorvelix.bigbang.ui.model.interact.InteractConfig;

public class CommonSimpleAddInteractionBottomSheetFragment extends AddInteractionBottomSheetFragment {

    private TextView tv_info;
    private View tv_ok;
    private View view_line_1;
    /**
     * Index into both string arrays, read from the arguments in onCreate; it stays 0 when no
     * arguments are set.
     */
    private int typeInteraction;
    private static final String ARG_PARAM_TypeInteraction = "typeInteraction";

    public CommonSimpleAddInteractionBottomSheetFragment() {
        // Required empty public constructor
    }

    public static CommonSimpleAddInteractionBottomSheetFragment newInstance(int typeInteraction,InteractConfig interactconfig,boolean isCancelable) {
        CommonSimpleAddInteractionBottomSheetFragment fragment = new CommonSimpleAddInteractionBottomSheetFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_TypeInteraction, typeInteraction);
        setArgParamInteractconfig(fragment,args,interactconfig,isCancelable);
        return fragment;
    }

    /**
     * Passes a null config and a cancelable sheet.
     */
    public static CommonSimpleAddInteractionBottomSheetFragment newInstance(int typeInteraction) {

        return newInstance(typeInteraction,null,true);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeInteraction = getArguments().getInt(ARG_PARAM_TypeInteraction);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bottom_sheet_common_add_interaction, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = String.format(getString(R.string.create_image_add_interaction_dialog_title), getContext().getResources().getStringArray(R.array.interact_project)[typeInteraction]);
        String info = getContext().getResources().getStringArray(R.array.interact_project_info)[typeInteraction];
        setTitle(view, title);
        tv_ok = view.findViewById(R.id.tv_ok);
        view_line_1 = view.findViewById(R.id.view_line_1);
        tv_info = view.findViewById(R.id.tv_info);
        tv_info.setText(info);

        tv_ok.setOnTouchListener(new OnClickEffectTouchListener() {
            @Override
            public void onTouchClick(View v) {
                submit();
            }
        });

    }

    private void submit() {

        // config_type is the array index plus one, the same offset the other sheets use: index 3
        // is stored as 4, while the completion sheet uses index 0 with type 1.
        interactConfig.setConfig_type(typeInteraction+1);

        createImageViewModel.closeBottomSheet.setValue(0);
        createImageViewModel.operationResult.setValue(interactConfig);

        dismiss();
    }

}
