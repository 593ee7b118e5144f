/*
 * A growing two-row code entry widget: the user types into a PwdEditText, and afterTextChanged
 * moves each typed character into a PwdTextView box, appending a new box per character until
 * limitCount boxes exist. The mPwdTextViews array is the box count every method reads, and it must
 * stay in step with the views held by containerEt (the first limitCountALine boxes) and
 * containerEt2 (the rest). The delete key clears and removes the last box through onKeyDelete and
 * del. inputCompleteListener hears each fill and delete, while the result callback hears when the
 * first box is created and when the last one is removed.
 */
package com.lorvelix.bigbang.ui.addinteraction.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvelix.bigbang.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tuo.customview.PwdEditText;
import com.tuo.customview.PwdTextView;
import com.tuo.customview.TInputConnection;
import com.tuo.customview.VerificationCodeView;

public class MyVerificationCodeView2 extends RelativeLayout {

    /**
     * Top row of boxes, holding indices 0 to limitCountALine - 1 (0 to 4 with the default counts).
     */
    private LinearLayout containerEt;
    /**
     * Second row, receiving boxes from index limitCountALine onward; vw_placeholder is shown
     * whenever a box is placed here.
     */
    private LinearLayout containerEt2;
    /**
     * Field the user actually types into; its text is moved into the boxes and then cleared, so it
     * normally holds only the keystroke being handled.
     */
    private PwdEditText et;
    /**
     * Box count requested at build time; afterTextChanged also overwrites it with the number of
     * pieces split from the typed text.
     */
    private int mEtNumber;
    private Drawable mEtDividerDrawable;
    private float mEtTextSize;
    private int mEtTextColor;
    private Drawable mEtBackgroundDrawableFocus, mEtBackgroundDrawableNormal;
    /**
     * One entry per box on screen; its length is the live box count that input, delete and
     * placement logic all read, and a new array replaces it whenever a box is added or removed.
     */
    private PwdTextView[] mPwdTextViews;
    /**
     * When true, each box is drawn with drawPwd at mEtPwdRadius as it is filled and cleared with
     * clearPwd when emptied.
     */
    private boolean mEtPwd;
    private float mEtPwdRadius;
    private VerificationCodeView.InputCompleteListener inputCompleteListener;
    private int mEtWidth;
    private MyVerificationCodeViewInputResultCallBack mMyVerificationCodeViewInputResultCallBack;

    /**
     * Optional view set by the caller; it is null during construction, so boxes placed by the
     * constructor never show it, only later additions to the second row do.
     */
    public View vw_placeholder;

    public MyVerificationCodeView2(Context context) {
        this(context, null);
    }

    public MyVerificationCodeView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyVerificationCodeView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Must run before initUI because it finds the child views initUI uses; attributes are read by
     * position from the VerificationCodeView styleable, each with a fallback default.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_identifying_code2, this);
        containerEt = (LinearLayout) findViewById(R.id.container_et);
        containerEt2 = (LinearLayout) findViewById(R.id.container_et2);
        et = (PwdEditText) findViewById(R.id.et);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeView, defStyleAttr, 0);
        mEtNumber = typedArray.getInteger(3, 1);
        mEtWidth = typedArray.getDimensionPixelSize(8, 42);
        mEtDividerDrawable = typedArray.getDrawable(2);
        mEtTextSize = typedArray.getDimensionPixelSize(7, (int) sp2px(16f, context));
        mEtTextColor = typedArray.getColor(6, Color.BLACK);
        mEtBackgroundDrawableFocus = typedArray.getDrawable(0);
        mEtBackgroundDrawableNormal = typedArray.getDrawable(1);
        mEtPwd = typedArray.getBoolean(4, false);
        mEtPwdRadius = typedArray.getDimensionPixelSize(5, 0);
        // The TypedArray must not be read after this, so every attribute is fetched above first.
        typedArray.recycle();
        // Unset drawables fall back to app resources, so later code uses all three without null
        // checks.
        if (mEtDividerDrawable == null) {
            mEtDividerDrawable = context.getResources().getDrawable(R.drawable.shape_divider_identifying);
        }
        if (mEtBackgroundDrawableFocus == null) {
            mEtBackgroundDrawableFocus = context.getResources().getDrawable(R.drawable.shape_icv_et_bg_focus);
        }
        if (mEtBackgroundDrawableNormal == null) {
            mEtBackgroundDrawableNormal = context.getResources().getDrawable(R.drawable.shape_icv_et_bg_normal);
        }
        initUI();
    }

    /**
     * Builds the boxes, places them in the two rows, then attaches listeners; setEtNumber calls
     * this again to rebuild.
     */
    private void initUI() {
        initTextViews(getContext(), mEtNumber, mEtWidth, mEtDividerDrawable, mEtTextSize, mEtTextColor);
        initEtContainer(mPwdTextViews);
        setListener();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For wrap_content height (AT_MOST) the height is forced to exactly 50dp; other modes pass
        // through unchanged.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) dp2px(50, getContext()), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initTextViews(Context context, int mEtNumber, int mEtWidth, Drawable mEtDividerDrawable, float mEtTextSize, int mEtTextColor) {
        // Caps the input field at limitCount characters, 10 by default.
        et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limitCount)});
        //设置分割线
        if (mEtDividerDrawable != null) {
            // Bounds come from the drawable's minimum size so both rows can draw it as the gap
            // between boxes.
            mEtDividerDrawable.setBounds(0, 0, mEtDividerDrawable.getMinimumWidth(), mEtDividerDrawable.getMinimumHeight());
            containerEt.setDividerDrawable(mEtDividerDrawable);
            containerEt2.setDividerDrawable(mEtDividerDrawable);
        }
        // Each box is square at mEtWidth pixels and not focusable, so focus stays on the input
        // field; only box 0 gets the focused background.
        mPwdTextViews = new PwdTextView[mEtNumber];
        for (int i = 0; i < mPwdTextViews.length; i++) {
            PwdTextView textView = new PwdTextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEtTextSize);
            textView.setTextColor(mEtTextColor);
            textView.setWidth(mEtWidth);
            textView.setHeight(mEtWidth);
            if (i == 0) {
                textView.setBackgroundDrawable(mEtBackgroundDrawableFocus);
            } else {
                textView.setBackgroundDrawable(mEtBackgroundDrawableNormal);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setFocusable(false);
            mPwdTextViews[i] = textView;
        }
    }

    private void initEtContainer(TextView[] textViews) {
        int i = 0;
        // The counter is incremented before the test, so the first five boxes (i = 1 to 5) go to
        // containerEt and the sixth onward to containerEt2.
        for (TextView textView : textViews) {
            i ++;
            if(i<6){
                containerEt.addView(textView);
            }else {
                if(vw_placeholder!=null){
                    vw_placeholder.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(vw_placeholder, VISIBLE);
                }
                containerEt2.addView(textView);
            }
        }
    }

    private void setListener() {
        et.addTextChangedListener(myTextWatcher);
        et.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key-down DEL is consumed and routed to onKeyDelete, since the input field is
                // kept empty and deleting there would change no box.
                if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    onKeyDelete();
                    return true;
                }
                return false;
            }
        });
        et.setBackSpaceListener(new TInputConnection.BackspaceListener() {
            @Override
            public boolean onBackspace() {
                return false;
            }
        });
    }

    /**
     * limitCountALine is computed once at class load, so a later change to limitCount does not
     * move the row split (10 gives 5 per row).
     */
    public static int limitCount = 10;
    public static int limitCountALine = limitCount/2;

    private MyTextWatcher myTextWatcher = new MyTextWatcher();

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable edt) {
            String temp = edt.toString().trim();
            // Once limitCount boxes exist, any new text is discarded and no more boxes are added.
            if(mPwdTextViews.length==limitCount){
                if(!TextUtils.isEmpty(temp)){
                    et.setText("");
                }
                return;
            }

            if (!TextUtils.isEmpty(temp)) {
                // Splitting on the empty pattern gives one piece per character, and empty pieces
                // are skipped below; for example "ab" yields "a" and "b", each filling a box
                // before the field is cleared.
                String putString[] = temp.split("");
                mEtNumber = putString.length;
                for (int i = 0; i < putString.length; i++) {
                    if (!("".equals(putString[i]))) {
                        // With no boxes left the view is rebuilt with a single box, the hint and
                        // cursor are hidden and input() fires; otherwise one more box is appended
                        // before the character is placed.
                        if(mPwdTextViews.length==0){
                            setEtNumber(1);
                            et.setHint("");
                            et.setCursorVisible(false);
                            if(mMyVerificationCodeViewInputResultCallBack!=null){
                                mMyVerificationCodeViewInputResultCallBack.input();
                            }
                        }else {
                            if(mPwdTextViews.length==limitCount){
                                return;
                            }
                            setTextBold();
                        }
                        setText(putString[i]);
                        // Clearing the field re-enters this watcher with empty text, which does
                        // nothing.
                        et.setText("");
                    }
                }
            }
        }
    }

    /**
     * Fills only the first empty box, then switches it to the normal background; inputComplete
     * fires after every single character, not only when all boxes are full, and if no box is empty
     * nothing happens.
     */
    private void setText(String text) {
        for (int i = 0; i < mPwdTextViews.length; i++) {
            PwdTextView textView = mPwdTextViews[i];
            if (textView.getText().toString().trim().equals("")) {
                if (mEtPwd) {
                    textView.drawPwd(mEtPwdRadius);
                }
                textView.setText(text);
                if (inputCompleteListener != null) {
                    inputCompleteListener.inputComplete();
                }
                textView.setBackgroundDrawable(mEtBackgroundDrawableNormal);
                return;
            }
        }
    }

    /**
     * Only the last box is examined: if it is empty the key does nothing, otherwise it is cleared,
     * deleteContent fires and del removes the box itself.
     */
    private void onKeyDelete() {
        if (mPwdTextViews.length == 0) {
            return;
        }
        PwdTextView textView = mPwdTextViews[mPwdTextViews.length - 1];
        if (!textView.getText().toString().trim().equals("")) {
            if (mEtPwd) {
                textView.clearPwd();
            }
            textView.setText("");
            if (inputCompleteListener != null) {
                inputCompleteListener.deleteContent();
            }
            del(mPwdTextViews.length - 1);
        }
    }

    private void del(int position) {
        // Removing index 0 means no boxes remain, so the hint and cursor come back and clear()
        // fires.
        if (position == 0) {
            et.setHint(getContext().getString(R.string.create_image_add_interaction_comletion_et_hint));
            et.setCursorVisible(true);
            if(mMyVerificationCodeViewInputResultCallBack!=null){
                mMyVerificationCodeViewInputResultCallBack.clear();
            }
        }
        //删掉点对应的数据，刷新界面
        PwdTextView[] mPwdTextViewsTemp = mPwdTextViews;
        // The array shrinks by one, dropping its last entry, which is the position passed in by
        // onKeyDelete.
        mPwdTextViews = new PwdTextView[mPwdTextViews.length - 1];
        int i = 0;
        for (PwdTextView pwd : mPwdTextViewsTemp) {
            if (i < mPwdTextViews.length) {
                mPwdTextViews[i] = pwd;
            }
            i++;
        }
        // Higher positions live in containerEt2 at position - limitCountALine, so position 7 is
        // child 2 there; lower positions sit in containerEt at the same index.
        if(position>limitCountALine-1 ){
            containerEt2.removeViewAt(position-(limitCountALine));
        }else {
            if(vw_placeholder!=null){
                vw_placeholder.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(vw_placeholder, GONE);
            }
            containerEt.removeViewAt(position);
        }
    }

    /**
     * Joins the trimmed text of every box in order, so empty boxes add nothing.
     */
    public String getInputContent() {
        StringBuffer strBuf = new StringBuffer();
        for (PwdTextView pwdTextView : mPwdTextViews) {
            strBuf.append(pwdTextView.getText().toString().trim());
        }
        return strBuf.toString();
    }

    /**
     * Empties every box and restores the focused background on box 0, keeping the box count
     * unchanged.
     */
    public void clearInputContent() {
        for (int i = 0; i < mPwdTextViews.length; i++) {
            if (i == 0) {
                mPwdTextViews[i].setBackgroundDrawable(mEtBackgroundDrawableFocus);
            } else {
                mPwdTextViews[i].setBackgroundDrawable(mEtBackgroundDrawableNormal);
            }
            if (mEtPwd) {
                mPwdTextViews[i].clearPwd();
            }
            mPwdTextViews[i].setText("");
        }
    }

    public void setEtNumber(int number) {
        this.mEtNumber = number;
        // The watcher is removed because initUI adds it again, keeping it registered only once;
        // only containerEt is emptied before the new boxes are placed.
        et.removeTextChangedListener(myTextWatcher);
        containerEt.removeAllViews();
        initUI();
    }

    public int getEtNumber() {
        return mEtNumber;
    }

    /**
     * Affects only boxes filled or cleared afterwards; existing boxes keep how they were drawn.
     */
    public void setPwdMode(boolean pwdMode) {
        this.mEtPwd = pwdMode;
    }

    public EditText getEditText() {
        return et;
    }

    public void setInputCompleteListener(
            VerificationCodeView.InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public float dp2px(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public float sp2px(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Appends one empty box styled from box 0, so at least one box must exist, which
     * afterTextChanged ensures; the new length picks the row, so the sixth box goes to
     * containerEt2 and shows vw_placeholder.
     */
    private void setTextBold() {
        PwdTextView[] mPwdTextViewsTemp = mPwdTextViews;
        mPwdTextViews = new PwdTextView[mPwdTextViews.length + 1];
        PwdTextView textView = new PwdTextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPwdTextViewsTemp[0].getTextSize());
        textView.setTextColor(mPwdTextViewsTemp[0].getTextColors());
        textView.setWidth(mEtWidth);
        textView.setBackgroundDrawable(mEtBackgroundDrawableFocus);
        textView.setGravity(Gravity.CENTER);
        textView.setFocusable(false);
        int i = 0;
        for (PwdTextView pwd : mPwdTextViewsTemp) {
            mPwdTextViews[i] = pwd;
            i++;
        }
        mPwdTextViews[mPwdTextViewsTemp.length] = textView;
        if(mPwdTextViews.length<limitCountALine+1){
            containerEt.addView(textView);
        }else {
            if(vw_placeholder!=null){
                vw_placeholder.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(vw_placeholder, VISIBLE);
            }
            containerEt2.addView(textView);
        }
    }

    public void setmMyVerificationCodeViewInputResultCallBack(MyVerificationCodeViewInputResultCallBack callBack) {
        this.mMyVerificationCodeViewInputResultCallBack = callBack;
    }

    public interface InputCompleteListener {
        void deleteContent();

        void inputComplete();
    }
}
