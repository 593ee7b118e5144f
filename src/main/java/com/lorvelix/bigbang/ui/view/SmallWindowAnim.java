/*
 * Sets a snapshot bitmap at full size, then scales it down to a fifth around the middle of its
 * right edge. The scale is reset first, so a repeated call starts again from full size.
 */
package com.lorvelix.bigbang.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a snapshot of the room screen and shrinks it, over 300 ms, towards the right edge where
 * the floating small window sits.
 */
public class SmallWindowAnim extends AppCompatImageView {

    public SmallWindowAnim(Context context) {
        super(context);
    }

    public SmallWindowAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallWindowAnim(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void smallBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        setScaleX(1f);
        setScaleY(1f);
        // Posted so that width and height are known, since the view may not be laid out yet when
        // the bitmap is set.
        post(() -> {
            setPivotX(getWidth());
            setPivotY(getHeight() / 2f);
            animate().scaleX(0.2f).scaleY(0.2f).setDuration(300).start();
        });
    }
}
