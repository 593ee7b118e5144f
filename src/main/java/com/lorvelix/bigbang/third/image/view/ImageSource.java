/*
 * Wraps the tiled-image library's own source object so the rest of the app builds images through
 * this package alone. Each static factory hands its argument to the matching library factory and
 * wraps the result. The two chained setters change that one wrapped object and return this, so
 * calls can be strung together before a view in this package unwraps it.
 */
package com.lorvelix.bigbang.third.image.view;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The image to show in a SubsamplingScaleImageView: hands on to the library's ImageSource, which
 * it wraps.
 */
public final class ImageSource {

    private final com.davemorrissey.labs.subscaleview.ImageSource mSource;

    private ImageSource(com.davemorrissey.labs.subscaleview.ImageSource source) {
        mSource = source;
    }

    public static ImageSource uri(String uri) {
        return new ImageSource(com.davemorrissey.labs.subscaleview.ImageSource.uri(uri));
    }

    public static ImageSource uri(Uri uri) {
        return new ImageSource(com.davemorrissey.labs.subscaleview.ImageSource.uri(uri));
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        return new ImageSource(com.davemorrissey.labs.subscaleview.ImageSource.bitmap(bitmap));
    }

    public static ImageSource resource(int resId) {
        return new ImageSource(com.davemorrissey.labs.subscaleview.ImageSource.resource(resId));
    }

    public ImageSource tilingDisabled() {
        mSource.tilingDisabled();
        return this;
    }

    public ImageSource dimensions(int width, int height) {
        mSource.dimensions(width, height);
        return this;
    }

    /**
     * Package-private, so only the view classes in this package can reach the wrapped library
     * source.
     */
    com.davemorrissey.labs.subscaleview.ImageSource getSource() {
        return mSource;
    }
}
