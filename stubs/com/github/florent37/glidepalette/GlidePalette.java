package com.github.florent37.glidepalette;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Stand-in for glidepalette's GlidePalette (the library can't be had here): a Glide request
 * listener that passes the load on to an optional listener of the app and, when the image is a
 * bitmap, has the served androidx.palette compute its palette for the callbacks.
 */
public class GlidePalette extends BitmapPalette implements RequestListener<Drawable> {
    private RequestListener<Drawable> mGlideListener;

    /**
     * The palette comes from the loaded bitmap, so the address only names the image.
     */
    public static GlidePalette with(String url) {
        return new GlidePalette();
    }

    public GlidePalette intoCallBack(CallBack callBack) {
        if (callBack != null) {
            mCallBacks.add(callBack);
        }
        return this;
    }

    public GlidePalette setGlideListener(RequestListener<Drawable> listener) {
        mGlideListener = listener;
        return this;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return mGlideListener != null && mGlideListener.onLoadFailed(e, model, target, isFirstResource);
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        boolean handled = mGlideListener != null && mGlideListener.onResourceReady(resource, model, target, dataSource, isFirstResource);
        if (resource instanceof BitmapDrawable && ((BitmapDrawable) resource).getBitmap() != null) {
            start(((BitmapDrawable) resource).getBitmap());
        }
        return handled;
    }
}
