/*
 * Styles a TextView as a badge in code: a red GradientDrawable background with a very large corner
 * radius, and centred white 10 sp text on one line. UnreadMsgUtils decides its size and text.
 */
package com.lorvelix.flycotablayout.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The unread badge: white text on a red pill, or a plain red dot when it has no text.
 */
public class MsgView extends TextView {

    private static final int BADGE_COLOR = 0xFFFF4B4B;

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GradientDrawable background = new GradientDrawable();
        background.setColor(BADGE_COLOR);
        // larger than any badge, so the ends are always round
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                getResources().getDisplayMetrics()));
        setBackground(background);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Sp units make the badge text follow the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // Without font padding, the glyphs sit centred in the short 16 dp pill instead of being
        // pushed down by extra line space.
        setIncludeFontPadding(false);
        setSingleLine(true);
    }
}
