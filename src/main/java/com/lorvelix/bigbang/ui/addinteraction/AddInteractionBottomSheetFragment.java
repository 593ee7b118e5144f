/*
 * Base bottom-sheet dialog for interaction setup screens. It holds an InteractConfig and an
 * activity-scoped CreateImageViewModel, and gives subclasses helpers to wire a title bar, a
 * public/private radio group and a submit button. onAttach runs before onCreate and creates an
 * empty config, which onCreate replaces only when one was passed through
 * setArgParamInteractconfig. Once the dialog is shown, any drag on the sheet snaps it back to
 * collapsed. onStart then applies the window animation, background and dim settings.
 */
package com.lorvelix.bigbang.ui.addinteraction;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.base.fragment.BaseBottomSheetDialogFragment;
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.CreateImageViewModel;
import com.lorvelix.bigbang.ui.model.interact.InteractConfig;
import com.lorvelix.bigbang.ui.view.ShadowLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class AddInteractionBottomSheetFragment extends BaseBottomSheetDialogFragment {

    private static final float DEFAULT_WIDTH_PERCENT = 0.75f;
    /**
     * Bundle key shared by setArgParamInteractconfig, which writes the config, and onCreate, which
     * reads it.
     */
    protected static final String ARG_PARAM_INTERACTCONFIG = "interactConfig";
    protected View tv_ok;
    protected InteractConfig interactConfig;
    protected TextView tv_title;
    protected ViewGroup mDialogView;
    protected ShadowLayout shadow_layout;
    protected RadioGroup rg_interaction_participant;
    protected CreateImageViewModel createImageViewModel;

    private BottomSheetBehavior<View> mBottomSheetBehavior;

    private int mAnimation;
    private int mWidth;
    private int mHeight;

    private int mGravity = Gravity.CENTER;
    /**
     * 0 keeps the dialog's default background, because onStart applies only positive ids.
     */
    private int mBackgroundRes;
    private FragmentManager mManager;

    private boolean mTransparent = false;
    /**
     * -1 keeps the default dim, because onStart applies only values of zero or more.
     */
    private float mDimAmount = -1.0f;

    public AddInteractionBottomSheetFragment() {
        // Required empty public constructor
    }

    public static AddInteractionBottomSheetFragment newInstance() {
        AddInteractionBottomSheetFragment fragment = new AddInteractionBottomSheetFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 显示后监听弹出层状态, 拖动时恢复为折叠状态
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The cast assumes the base class creates a BottomSheetDialog. Any other dialog
                // type throws here.
                final BottomSheetDialog bottomSheetDialog = ((BottomSheetDialog) dialog);
                BottomSheetBehavior mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheetDialog.findViewById(R.id.design_bottom_sheet));
                mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Forcing collapsed on each drag stops the user from resizing the sheet or
                        // swiping it away.
                        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                    }
                });
            }
        });
    }

    public static void setArgParamInteractconfig(Fragment fragment, InteractConfig interactConfig,boolean isTransparent) {
        // Convenience overload that starts from a fresh Bundle.
        setArgParamInteractconfig(fragment, null, interactConfig,isTransparent);
    }

    /**
     * Writes the config and the transparency flag into the bundle, then makes it the fragment's
     * arguments. Call it before the fragment is added.
     */
    public static void setArgParamInteractconfig(Fragment fragment, Bundle bundle, InteractConfig playActivityConfig,boolean isTransparent) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable(ARG_PARAM_INTERACTCONFIG, playActivityConfig);
        bundle.putBoolean("ARG_IS_TRANSPARENT",isTransparent);
        fragment.setArguments(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the config only when one was passed. Otherwise the empty config from onAttach
        // stays in place.
        if (getArguments() != null && getArguments().getSerializable(ARG_PARAM_INTERACTCONFIG) != null) {
            interactConfig = (InteractConfig) getArguments().getSerializable(ARG_PARAM_INTERACTCONFIG);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Scoped to the host activity, so other fragments of that activity share the same view
        // model instance.
        createImageViewModel = ViewModelProviders.of(getActivity()).get(CreateImageViewModel.class);
        // Ensures the radio listener in setParticipation always has a config to write to, even
        // when no argument was given.
        interactConfig = new InteractConfig();
    }

    /**
     * The layout must contain ic_back and tv_close, since both are used without null checks.
     * tv_title is optional. This method also sets up the participation group.
     */
    protected void setTitle(View view, String title) {
        if (view != null){
            tv_title = view.findViewById(R.id.tv_title);
            if (tv_title != null){
                tv_title.setText(title);
            }
            View ic_back = view.findViewById(R.id.ic_back);
            ic_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            View title_bar = view.findViewById(R.id.tv_close);
            title_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            setParticipation(view);
        }
    }

    /**
     * 是否公开
     */
    protected void setParticipation(View view) {
        rg_interaction_participant = view.findViewById(R.id.rg_interaction_participant);
        if (rg_interaction_participant == null){
            return;
        }

        // Preselects "all" only when the config is public (1). Otherwise the group keeps its
        // layout default.
        if (interactConfig != null && interactConfig.is_public() == 1){
            rg_interaction_participant.check(R.id.rb_all);
        }

        rg_interaction_participant.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Writes 1 for rb_all and 0 for rb_only back into the shared config. Other ids are
                // ignored.
                switch (checkedId){
                    case R.id.rb_all:
                        interactConfig.set_public(1);
                        break;
                    case R.id.rb_only:
                        interactConfig.set_public(0);
                        break;
                }
            }
        });
    }

    /**
     * Does nothing until a subclass assigns tv_ok. Once it does, shadow_layout must also be set,
     * since it is used without a check.
     */
    protected void setSubmitEnable(boolean isEnable) {
        if (tv_ok == null){
            return;
        }
        tv_ok.setEnabled(isEnable);
        if (isEnable){
            shadow_layout.setShadowColor(ContextCompat.getColor(requireContext(), R.color.c_03cef8));
        }else {
            shadow_layout.setShadowColor(ContextCompat.getColor(requireContext(), R.color.c_c4c4cb));
        }
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_DRAGGING:
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Returns early when no dialog exists, for example when the fragment is shown as a plain
        // fragment.
        if (getDialog() == null) {
            return;
        }

        final Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }

        final WindowManager.LayoutParams attributes = window.getAttributes();
        // The animation is fixed to the right-slide style before the check, so the check passes
        // for any positive resource id.
        mAnimation = R.style.right_slide_animation;
        if (mAnimation > 0) {
            attributes.windowAnimations = mAnimation;
        }
        if (mBackgroundRes > 0) {
            window.setBackgroundDrawableResource(mBackgroundRes);
        }
        if (mDimAmount >= 0) {
            window.setDimAmount(mDimAmount);
        }

        // Changes to the attributes take effect only once they are written back here.
        window.setAttributes(attributes);

    }

}
