/*
 * Lets the author enter the expected answer for a fill-in interaction through a
 * MyVerificationCodeView2 input. An existing answer from the config is written into the input, and
 * submit starts enabled only if the input then has content; after that, the view's input and clear
 * callbacks toggle it. Confirming stores the typed content as the answer with config_type 1, posts
 * the config to createImageViewModel and dismisses the sheet.
 */
package com.lorvelix.bigbang.ui.addinteraction;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.ui.addinteraction.view.MyVerificationCodeView2;
import com.lorvelix.bigbang.ui.addinteraction.view.MyVerificationCodeViewInputResultCallBack;
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener;
import com.lorvelix.bigbang.ui.model.interact.InteractConfig;

public class CompletionAddInteractionBottomSheetFragment extends AddInteractionBottomSheetFragment {

    private MyVerificationCodeView2 myview;
    private View tv_placeholder;

    public CompletionAddInteractionBottomSheetFragment() {
        // Required empty public constructor
    }

    public static CompletionAddInteractionBottomSheetFragment newInstance() {

        return newInstance(null,true);

    }

    /**
     * Unlike the other sheets, no argument Bundle is built here; only the config and the
     * cancelable flag are passed on.
     */
    public static CompletionAddInteractionBottomSheetFragment newInstance(InteractConfig interactconfig,boolean isCancelable) {
        CompletionAddInteractionBottomSheetFragment fragment = new CompletionAddInteractionBottomSheetFragment();
        setArgParamInteractconfig(fragment,interactconfig,isCancelable);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bottom_sheet_completion_add_interaction, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        myview = view.findViewById(R.id.myview);
        shadow_layout = view.findViewById(R.id.shadow_layout);
        setTitle(view, String.format(getString(R.string.create_image_add_interaction_dialog_title), getContext().getResources().getStringArray(R.array.interact_project)[0]));
        tv_placeholder = view.findViewById(R.id.tv_placeholder);
        tv_ok = view.findViewById(R.id.tv_ok);

        myview.vw_placeholder = tv_placeholder;
        myview.setEtNumber(0);
        // The prefill must happen before the submit state is computed, so that reopening with a
        // saved answer leaves submit enabled.
        if (!TextUtils.isEmpty(interactConfig.getAnswer())){
            myview.getEditText().setText(interactConfig.getAnswer());
        }

        if (TextUtils.isEmpty(myview.getInputContent())){
            setSubmitEnable(false);
        }else {
            setSubmitEnable(true);
        }

        myview.setmMyVerificationCodeViewInputResultCallBack(new MyVerificationCodeViewInputResultCallBack() {
            @Override
            public void input() {
                setSubmitEnable(true);
            }

            @Override
            public void clear() {
                setSubmitEnable(false);
            }
        });

        tv_ok.setOnTouchListener(new OnClickEffectTouchListener() {
            @Override
            public void onTouchClick(View v) {
                // Whatever the input holds at tap time becomes the answer; config_type 1 matches
                // index 0 of interact_project, which is used for the title.
                interactConfig.setAnswer(myview.getInputContent());
                interactConfig.setConfig_type(1);

                createImageViewModel.closeBottomSheet.setValue(0);
                createImageViewModel.operationResult.setValue(interactConfig);

                dismiss();

            }
        });


    }


}
