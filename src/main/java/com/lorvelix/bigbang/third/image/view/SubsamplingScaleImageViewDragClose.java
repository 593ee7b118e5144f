/*
 * Overrides only canScrollVertically of the tiled image view, which is the answer a parent asks
 * before it takes over a vertical drag.
 */
package com.lorvelix.bigbang.third.image.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

/**
 * The large-image view inside a FingerDragHelper. It tells the helper whether it can still scroll
 * vertically: only when zoomed in beyond its minimum scale, or when part of the image lies beyond
 * that edge (a long image). Otherwise a vertical drag belongs to the helper and closes the page.
 */
public class SubsamplingScaleImageViewDragClose extends SubsamplingScaleImageView {

    public SubsamplingScaleImageViewDragClose(Context context) {
        super(context);
    }

    public SubsamplingScaleImageViewDragClose(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Before the image is ready nothing counts as scrollable, so the drag goes to the parent.
        if (!isReady()) return false;
        // The 1% margin keeps a scale that only rounds above the minimum from counting as zoomed
        // in.
        if (getScale() > getMinScale() * 1.01f) return true;
        if (direction < 0) {
            PointF top = sourceToViewCoord(0, 0);
            // Source point (0,0) mapped into the view: a top edge more than half a pixel above the
            // view leaves image to scroll up to.
            return top != null && top.y < -0.5f;
        }
        PointF bottom = sourceToViewCoord(0, getSHeight());
        // With a view 1000 high, a bottom edge at 1000.3 counts as flush and gives false, while
        // 1001 gives true.
        return bottom != null && bottom.y > getHeight() + 0.5f;
    }
}
