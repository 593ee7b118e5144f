package com.lorvelix.bigbang.ui.listener.iml;

import com.lorvelix.bigbang.third.image.view.SubsamplingScaleImageView;

/**
 * An image event listener of the large-image view that does nothing: callers override only the
 * events they need (onReady).
 */
public class SimpleImageEventListener extends SubsamplingScaleImageView.DefaultOnImageEventListener {
}
