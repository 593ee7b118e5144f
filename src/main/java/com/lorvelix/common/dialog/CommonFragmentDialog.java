package com.lorvelix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorvelix.base.R;

/**
 * The app's common dialog, built with {@link Builder}: a title, a text or a view of the caller's
 * as content, and up to two buttons (left, right) that call their listener and then close the
 * dialog. show places it in the middle at three quarters of the screen width; showMatchWidth and
 * showBySize set the size, setShowAtBottom / setShowAtTop / setGravity the place.
 */
public class CommonFragmentDialog extends DialogFragment {

    private static final String TAG = "CommonFragmentDialog";
    private static final float DEFAULT_WIDTH_PERCENT = 0.75f;

    private CharSequence mTitle;
    private int mTitleRes;
    private CharSequence mContent;
    private int mContentRes;
    private View mContentView;
    private FrameLayout.LayoutParams mContentLayoutParams;
    private int mLeftTextRes;
    private DialogInterface.OnClickListener mLeftListener;
    private CharSequence mRightText;
    private int mRightTextRes;
    private DialogInterface.OnClickListener mRightListener;
    private int mRightColor;
    private boolean mHasRightColor;
    private int mDialogBgResId = R.drawable.bg_common_fragment_dialog;
    private boolean mShowContentDivider = true;
    private boolean mCancelOutSide = true;
    private DialogInterface.OnCancelListener mCancelListener;

    private int mGravity = Gravity.CENTER;
    private int mAnimStyle;
    private float mDimAmount = -1f;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(mCancelOutSide);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_common_fragment_dialog, container, false);
        root.setBackgroundResource(mDialogBgResId);
        TextView title = root.findViewById(R.id.common_dialog_title);
        CharSequence titleText = mTitleRes != 0 ? getString(mTitleRes) : mTitle;
        if (!TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
            title.setVisibility(View.VISIBLE);
        }

        TextView content = root.findViewById(R.id.common_dialog_content);
        if (mContentView != null) {
            content.setVisibility(View.GONE);
            // a view shown before still hangs in the layout of the earlier showing
            if (mContentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mContentView.getParent()).removeView(mContentView);
            }
            FrameLayout contentContainer = root.findViewById(R.id.common_dialog_content_container);
            if (mContentLayoutParams != null) {
                contentContainer.addView(mContentView, mContentLayoutParams);
            } else {
                contentContainer.addView(mContentView);
            }
        } else {
            content.setText(mContentRes != 0 ? getString(mContentRes) : mContent);
        }

        boolean hasLeft = bindButton(root.findViewById(R.id.common_dialog_left), mLeftTextRes, null,
                mLeftListener, DialogInterface.BUTTON_NEGATIVE);
        TextView right = root.findViewById(R.id.common_dialog_right);
        boolean hasRight = bindButton(right, mRightTextRes, mRightText, mRightListener, DialogInterface.BUTTON_POSITIVE);
        if (mHasRightColor) {
            right.setTextColor(mRightColor);
        }
        root.findViewById(R.id.common_dialog_button_divider).setVisibility(hasLeft && hasRight ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.common_dialog_buttons).setVisibility(hasLeft || hasRight ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.common_dialog_divider).setVisibility(mShowContentDivider && (hasLeft || hasRight) ? View.VISIBLE : View.GONE);
        return root;
    }

    private boolean bindButton(TextView button, int textRes, CharSequence text,
                               final DialogInterface.OnClickListener listener, final int which) {
        CharSequence label = textRes != 0 ? getString(textRes) : text;
        if (TextUtils.isEmpty(label)) {
            button.setVisibility(View.GONE);
            return false;
        }
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(getDialog(), which);
                }
                dismiss();
            }
        });
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        // the content's own background is the dialog's; the window adds none and no inset
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = mWidth;
        lp.height = mHeight;
        lp.gravity = mGravity;
        if (mDimAmount >= 0) {
            lp.dimAmount = mDimAmount;
        }
        if (mAnimStyle != 0) {
            lp.windowAnimations = mAnimStyle;
        }
        window.setAttributes(lp);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        }
    }

    /**
     * Closes the dialog if it is showing; otherwise does nothing.
     */
    @Override
    public void dismiss() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    public CommonFragmentDialog setShowAtBottom() {
        return setGravity(Gravity.BOTTOM);
    }

    public CommonFragmentDialog setShowAtTop() {
        return setGravity(Gravity.TOP);
    }

    public CommonFragmentDialog setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    /**
     * @param animStyle a style with the window's enter and exit animations
     */
    public CommonFragmentDialog setAnim(int animStyle) {
        mAnimStyle = animStyle;
        return this;
    }

    /**
     * Leaves what lies behind the dialog undimmed.
     */
    public CommonFragmentDialog setTransparent() {
        return setDimAmount(0f);
    }

    public CommonFragmentDialog setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
        return this;
    }

    /**
     * Shows the dialog in the activity of the context, three quarters of the screen wide.
     */
    public void show(Context context) {
        int width = (int) (getScreenWidth(context) * DEFAULT_WIDTH_PERCENT);
        showBySize(context, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showMatchWidth(Context context) {
        showBySize(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param width  in pixels, or ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT
     * @param height in pixels, or ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT
     */
    public void showBySize(Context context, int width, int height) {
        mWidth = width;
        mHeight = height;
        FragmentActivity activity = findActivity(context);
        // a context without an activity, or an activity past saving its state, can't show it
        if (activity == null || activity.isFinishing() || isAdded()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.isStateSaved()) {
            return;
        }
        show(manager, TAG);
    }

    private static int getScreenWidth(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    private static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class Builder {

        private CharSequence mTitle;
        private int mTitleRes;
        private CharSequence mContent;
        private int mContentRes;
        private View mContentView;
        private FrameLayout.LayoutParams mContentLayoutParams;
        private int mLeftTextRes;
        private DialogInterface.OnClickListener mLeftListener;
        private CharSequence mRightText;
        private int mRightTextRes;
        private DialogInterface.OnClickListener mRightListener;
        private Integer mRightColor;
        private int mDialogBgResId = R.drawable.bg_common_fragment_dialog;
        private boolean mShowContentDivider = true;
        private boolean mCancelable = true;
        private boolean mCancelOutSide = true;
        private DialogInterface.OnCancelListener mCancelListener;
        private int mGravity = Gravity.CENTER;
        private int mAnimStyle;

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setTitleRes(int titleRes) {
            mTitleRes = titleRes;
            return this;
        }

        public Builder setContent(String content) {
            mContent = content;
            return this;
        }

        public Builder setContentRes(int contentRes) {
            mContentRes = contentRes;
            return this;
        }

        /**
         * Shows this view in place of the content text.
         */
        public Builder setContentView(View contentView) {
            mContentView = contentView;
            return this;
        }

        public Builder setContentLayoutParams(FrameLayout.LayoutParams params) {
            mContentLayoutParams = params;
            return this;
        }

        /**
         * @param listener may be null: the button then only closes the dialog
         */
        public Builder setLeftButton(int textRes, DialogInterface.OnClickListener listener) {
            mLeftTextRes = textRes;
            mLeftListener = listener;
            return this;
        }

        public Builder setRightButton(int textRes, DialogInterface.OnClickListener listener) {
            mRightTextRes = textRes;
            mRightText = null;
            mRightListener = listener;
            return this;
        }

        public Builder setRightButton(String text, DialogInterface.OnClickListener listener) {
            mRightText = text;
            mRightTextRes = 0;
            mRightListener = listener;
            return this;
        }

        public Builder setLabelRightColor(int color) {
            mRightColor = color;
            return this;
        }

        public Builder setDialogBgResId(int resId) {
            mDialogBgResId = resId;
            return this;
        }

        /**
         * Whether a line parts the content from the buttons (when there are buttons).
         */
        public Builder setShowContentDivider(boolean show) {
            mShowContentDivider = show;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * Whether a touch outside the dialog cancels it.
         */
        public Builder setCancelOutSide(boolean cancelOutSide) {
            mCancelOutSide = cancelOutSide;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener listener) {
            mCancelListener = listener;
            return this;
        }

        public Builder setAnimationStyle(int gravity, int animStyle) {
            mGravity = gravity;
            mAnimStyle = animStyle;
            return this;
        }

        public CommonFragmentDialog build() {
            CommonFragmentDialog dialog = new CommonFragmentDialog();
            dialog.mTitle = mTitle;
            dialog.mTitleRes = mTitleRes;
            dialog.mContent = mContent;
            dialog.mContentRes = mContentRes;
            dialog.mContentView = mContentView;
            dialog.mContentLayoutParams = mContentLayoutParams;
            dialog.mLeftTextRes = mLeftTextRes;
            dialog.mLeftListener = mLeftListener;
            dialog.mRightText = mRightText;
            dialog.mRightTextRes = mRightTextRes;
            dialog.mRightListener = mRightListener;
            if (mRightColor != null) {
                dialog.mHasRightColor = true;
                dialog.mRightColor = mRightColor;
            }
            dialog.mDialogBgResId = mDialogBgResId;
            dialog.mShowContentDivider = mShowContentDivider;
            dialog.mCancelOutSide = mCancelOutSide;
            dialog.mCancelListener = mCancelListener;
            dialog.mGravity = mGravity;
            dialog.mAnimStyle = mAnimStyle;
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }
}
