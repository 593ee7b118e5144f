/*
 * Fills and sizes a MsgView badge. showDefault only sets visibility and text. show also rewrites
 * the layout params, turning a count of 0 or less into an 8 dp dot and a positive count into a 16
 * dp tall pill. The four-argument show then offsets that pill with margins. All count text goes
 * through countText, so anything above 99 reads "99+".
 */
package com.lorvelix.flycotablayout.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.lorvelix.flycotablayout.widget.MsgView;

/**
 * Shows unread counts on a MsgView: 1 to 99 as the number, more as "99+".
 */
public final class UnreadMsgUtils {

    private static final int DOT_SIZE_DP = 8;
    private static final int BADGE_HEIGHT_DP = 16;
    private static final int BADGE_PADDING_DP = 4;

    private UnreadMsgUtils() {
    }

    /**
     * Shows the count and keeps the size the view has in its layout.
     */
    public static void showDefault(MsgView msgView, int num) {
        if (msgView == null) {
            return;
        }
        msgView.setVisibility(View.VISIBLE);
        msgView.setText(countText(num));
    }

    /**
     * Shows a dot for a count of 0 or less, else a badge with the count, sized to fit.
     */
    public static void show(MsgView msgView, int num) {
        if (msgView == null) {
            return;
        }
        // The params are null before the view has a parent; then only text, padding and min width
        // change.
        ViewGroup.LayoutParams lp = msgView.getLayoutParams();
        msgView.setVisibility(View.VISIBLE);
        if (num <= 0) {
            msgView.setText("");
            // Min width and padding are cleared so that a view that was a badge before shrinks to
            // an exact 8 dp square.
            msgView.setMinWidth(0);
            msgView.setPadding(0, 0, 0, 0);
            if (lp != null) {
                lp.width = dp2px(msgView, DOT_SIZE_DP);
                lp.height = dp2px(msgView, DOT_SIZE_DP);
            }
        } else {
            int padding = dp2px(msgView, BADGE_PADDING_DP);
            msgView.setText(countText(num));
            // Min width equals the height, so a short count stays round: "7" is narrower than 16
            // dp and gives a 16 by 16 circle.
            msgView.setMinWidth(dp2px(msgView, BADGE_HEIGHT_DP));
            msgView.setPadding(padding, 0, padding, 0);
            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = dp2px(msgView, BADGE_HEIGHT_DP);
            }
        }
        if (lp != null) {
            // The changed params are set back so that the new size takes effect in the next
            // layout.
            msgView.setLayoutParams(lp);
        }
    }

    /**
     * As show(msgView, num), then places the badge in its tab: its centre left dp right of the
     * tab's centre, its top top pixels below the tab's top.
     */
    public static void show(MsgView msgView, int num, float left, int top) {
        show(msgView, num);
        // Margins are applied only when the parent's params support them; otherwise the badge
        // keeps its position.
        if (msgView != null && msgView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) msgView.getLayoutParams();
            // Unlike dp2px, this cast truncates: 2.9 px becomes 2. top is used as pixels without
            // conversion.
            lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left,
                    msgView.getResources().getDisplayMetrics());
            lp.topMargin = top;
            msgView.setLayoutParams(lp);
        }
    }

    private static String countText(int num) {
        // For example, 99 gives "99" and 100 gives "99+".
        return num > 99 ? "99+" : String.valueOf(num);
    }

    private static int dp2px(View view, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 4 dp at density
        // 2.625 is 10.5 px, which becomes 11.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                view.getResources().getDisplayMetrics()) + 0.5f);
    }
}
