package com.lorvelix.bigbang.ui.listener.iml;

import com.lorvelix.bigbang.third.image.view.SubsamplingScaleImageViewDragClose;

/**
 * SimpleImageEventListener for the drag-to-close variant of the large-image view.
 */
public class SimpleImageEventListener2 extends SubsamplingScaleImageViewDragClose.DefaultOnImageEventListener {
}
