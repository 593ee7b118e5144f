package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map's gesture settings (a renderer that can't run here; see
 * {@link MapView}): kept, with nothing to steer.
 */
public class UiSettings {
    private boolean mRotateGestures = true;
    private boolean mOverlookingGestures = true;
    private boolean mCompass = true;

    public boolean isRotateGesturesEnabled() {
        return mRotateGestures;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGestures = enabled;
    }

    public boolean isOverlookingGesturesEnabled() {
        return mOverlookingGestures;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        mOverlookingGestures = enabled;
    }

    public boolean isCompassEnabled() {
        return mCompass;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompass = enabled;
    }
}
