/*
 * Adds nothing to the AppCompat edit text: all three constructors hand their arguments straight to
 * the superclass, so layouts can inflate it by its class name.
 */
package com.lorvelix.bigbang.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text field of the post screens, placed from layouts.
 */
public class PLEditText extends AppCompatEditText {

    public PLEditText(Context context) {
        super(context);
    }

    public PLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
