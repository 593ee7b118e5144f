/*
 * Shows a four-slot code entry whose digits live in mCodes, not in the EditText. Each typed change
 * is copied into mCodes and the field is emptied. One character is appended while a slot is free,
 * and a string exactly as long as the slot count, such as a code passed to inputCode, replaces all
 * digits. The delete key drops the last digit. After every change, showCode fills the slot
 * TextViews and moves the blinking cursor line to the next empty slot. It then reports the joined
 * code, and whether all slots are filled, to the AuthCodeListener.
 */
package com.lorvelix.bigbang.ui.view.authcode;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvelix.bigbang.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

public class AuthCodeView extends RelativeLayout{

    private Context context;
    public EditText et_code;
    private AuthCodeListener mListener;
    private ObjectAnimator mLineAnimator;

    /**
     * The arrays are parallel: index i pairs a digit TextView with its cursor line, and their
     * length sets the code length used everywhere.
     */
    private Integer[] mTextIds = {R.id.tv_code1,R.id.tv_code2,R.id.tv_code3,R.id.tv_code4};
    private Integer[] mLineIds = {R.id.view_cursor1,R.id.view_cursor2,R.id.view_cursor3,R.id.view_cursor4};

    private List<TextView> mTexts = new ArrayList<>();
    private List<View> mLines = new ArrayList<>();
    /**
     * One character per element; inputCode never lets it exceed the slot count.
     */
    private List<String> mCodes = new ArrayList<>();

    public AuthCodeView(Context context) {
        super(context);
        this.context = context;
        loadView();
    }

    public AuthCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadView();
    }

    private void loadView(){
        View root = LayoutInflater.from(context).inflate(R.layout.layout_auth_code,this);
        initView(root);
        initEvent();
    }

    public EditText getEditText(){
        return et_code;
    }

    private void initView(View root){
        et_code = (EditText) root.findViewById(R.id.et_code);
        for (int i = 0; i < mTextIds.length; i++) {
            mTexts.add((TextView) root.findViewById(mTextIds[i]));
            mLines.add(root.findViewById(mLineIds[i]));
        }
        initLineAnim();
    }

    private void initEvent(){
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s != null && s.length() > 0){
                    // Emptying the field triggers this watcher again with empty text, which the
                    // length check ignores.
                    et_code.setText("");
                    inputCode(s.toString());
                }
            }
        });
        et_code.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The EditText is normally empty, so its own delete would do nothing; the key is
                // consumed here to drop the last stored digit. With no digits, it returns false
                // and default handling runs.
                if(keyCode == KeyEvent.KEYCODE_DEL  && event.getAction() == KeyEvent.ACTION_DOWN
                        && mCodes.size() > 0){
                    mCodes.remove(mCodes.size() - 1);
                    showCode();
                    return true;
                }
                return false;
            }
        });
    }

    public void inputCode(String code){

        // Other inputs change nothing and skip showCode. Examples are a two-character string, or a
        // single character when all four slots are full.
        if(code.length() == 1 && mCodes.size() < mTextIds.length){

            mCodes.add(code);
            showCode();

        }else if(code.length() == mTextIds.length){

            // Example: inputCode("5821") discards any partial entry and stores "5", "8", "2", "1".
            mCodes.clear();
            for (int i = 0; i < code.length(); i++) {
                char c = code.charAt(i);
                mCodes.add(String.valueOf(c));
            }

            showCode();

        }

    }

    private void showCode(){

        for (int i = 0; i < mTexts.size(); i++) {
            if(i < mCodes.size()){
                mTexts.get(i).setText(mCodes.get(i));
            }else{
                mTexts.get(i).setText("");
            }
        }

        initLineAnim();

        if (mListener != null){
            // isFinish is true only when the joined length equals the slot count: "582" gives
            // false, and "5821" gives true.
            mListener.inputChange(getAuthCode(),getAuthCode().length() == mTextIds.length);
        }
    }

    public String getAuthCode(){
        StringBuilder builder = new StringBuilder();
        for (String c:mCodes) {
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * The listener then receives an empty code with isFinish false.
     */
    public void clearAuthCode(){
        mCodes.clear();
        showCode();
    }

    private void initLineAnim(){

        // Each call creates a new animator, so the previous one is cancelled first, leaving at
        // most one running.
        if (mLineAnimator != null){
            mLineAnimator.cancel();
        }

        // The cursor sits at index mCodes.size(). With two digits, the third line is shown and
        // blinks; with all four, every line is hidden and no animation starts.
        int index = mCodes.size();
        if(index > mLines.size()){
            return;
        }
        for (int i = 0; i < mLines.size(); i++) {
            if(index == mLines.size()){
                mLines.get(i).setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mLines.get(i), View.GONE);
            }else{
                if(i == index){
                    mLines.get(i).setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mLines.get(i), View.VISIBLE);
                }else{
                    mLines.get(i).setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mLines.get(i), View.GONE);
                }
            }
        }

        // Reached only when all slots are filled and every line was hidden above.
        if(index > mLines.size() - 1){
            return;
        }

        // Alpha runs from 0 to 1 and back to 0 every 1200 ms, repeating until the next call or
        // detachment cancels it.
        mLineAnimator = ObjectAnimator.ofFloat(mLines.get(index),ALPHA,0,1,0)
                .setDuration(1200);
        mLineAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mLineAnimator.start();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the blink that onDetachedFromWindow cancels.
        initLineAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mLineAnimator != null){
            mLineAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setInputListener(AuthCodeListener listener){
        this.mListener = listener;
    }

    public interface AuthCodeListener{
        void inputChange(String inputText, boolean isFinish);
    }

}
