/*
 * Extends the library's zoomable view so that a click listener also becomes its view-tap listener,
 * and so that vertical scroll checks follow the zoom and the image's position.
 */
package com.lorvelix.bigbang.third.image.gif;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Zoomable image view for GIFs: the library's PhotoView, whose own touch handling swallows plain
 * clicks, so a click listener is handed on as its view-tap listener. Like the large-image view it
 * tells a FingerDragHelper whether it can still scroll vertically.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(l);
        setOnViewTapListener(l == null ? null : (view, x, y) -> l.onClick(view));
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Any zoom past the minimum, with 1% slack for float error, claims scrolling both ways, so
        // a drag parent never takes the gesture.
        if (getScale() > getMinimumScale() * 1.01f) return true;
        RectF rect = getDisplayRect();
        if (rect == null) return false;
        // At minimum zoom, up means the image's top is above the view's top and down means its
        // bottom is below the view's bottom, each with half a pixel of slack.
        return direction < 0 ? rect.top < -0.5f : rect.bottom > getHeight() + 0.5f;
    }
}
