/*
 * This is a plain class here, though the library's VerificationCodeView is a view.
 */
package com.tuo.customview;

/**
 * Stand-in for the code-entry library's VerificationCodeView (the library can't be had here). The
 * app builds its own code-entry view from PwdEditText and PwdTextView and reads this view's
 * styleable (res/values/attrs_tuo_customview.xml); of the view itself it uses only the listener.
 */
public class VerificationCodeView {

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();
    }
}
