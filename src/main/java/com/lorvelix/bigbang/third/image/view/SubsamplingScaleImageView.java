/*
 * Adds two setImage overloads to the library's view that take this package's ImageSource and pass
 * on the wrapped library source, so callers never handle the library type; everything else is
 * inherited unchanged.
 */
package com.lorvelix.bigbang.third.image.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable view of large images, decoded in tiles: the library's view, fed with this package's
 * ImageSource.
 */
public class SubsamplingScaleImageView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setImage(ImageSource imageSource) {
        setImage(imageSource.getSource());
    }

    /**
     * previewSource (may be null) is shown while imageSource loads; it needs imageSource's
     * dimensions.
     */
    public final void setImage(ImageSource imageSource, ImageSource previewSource) {
        // Calling getSource on a null preview would throw, so null is forwarded as is.
        setImage(imageSource.getSource(), previewSource == null ? null : previewSource.getSource());
    }
}
