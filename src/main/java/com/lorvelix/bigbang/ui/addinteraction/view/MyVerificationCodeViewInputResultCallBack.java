/*
 * Signals first input arriving and all input being deleted.
 */
package com.lorvelix.bigbang.ui.addinteraction.view;

public interface MyVerificationCodeViewInputResultCallBack {
    void input();
    void clear();
}
