package com.tuo.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Stand-in for the code-entry library's input field (the library can't be had here): an EditText
 * whose keyboard connection reports backspaces to a BackspaceListener.
 */
public class PwdEditText extends EditText {
    private TInputConnection.BackspaceListener mBackspaceListener;

    public PwdEditText(Context context) {
        super(context);
    }

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackSpaceListener(TInputConnection.BackspaceListener backspaceListener) {
        mBackspaceListener = backspaceListener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        if (target == null) {
            return null;
        }
        TInputConnection connection = new TInputConnection(target, true);
        connection.setBackspaceListener(mBackspaceListener);
        return connection;
    }
}
