/*
 * Contract for a title bar owner: set the title by text or resource id, place views and touch
 * actions on the left and right, change the colors of the background, title text, line and side
 * text, and report the bar's view and height.
 */
package com.lorvelix.bigbang.base.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface TitleHandler {

    void setTitle(CharSequence title);

    void setTitle(int titleId);

    void setTitleLeft(int resId, View.OnClickListener listener);

    void setTitleLeft(View view, ViewGroup.LayoutParams params);

    void setTitleRight(View view, ViewGroup.LayoutParams params);

    void setTouchLeftAction(View.OnTouchListener listener);

    void setTouchRightAction(View.OnTouchListener listener);

    View getTitleView();

    void customTitle(int bkgColorId, int titleTxtColorId, int lineColorId, int leftRightTxtColorId);

    int getTitleHeight();
}
