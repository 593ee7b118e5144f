/*
 * Computes the on-screen pixel size of chat images and videos from their source dimensions.
 * getImageSizeInfo picks dp limits by orientation (tall, square or wide) and converts them to
 * pixels with SystemTool.dip2px, using the Context given at construction. It then lets
 * calculateImageSize clamp the size and caches the result per source size in a concurrent map. The
 * other public methods scale to a given box or ratio directly and cache nothing. Every result is a
 * DisplayInfo width and height pair.
 */
package com.lorvelix.bigbang.im.message;

import android.content.Context;

import com.lorvelix.bigbang.im.model.DisplayInfo;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.utils.SystemTool;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片在UI层的显示尺寸计算（按比例，不超过最大值，不小于最小值）
 *
 */
public class DisplayInfoHandler {

    private static final String TAG = "IMLogic#" + DisplayInfo.class.getSimpleName();

    /**
     * 图片最大宽度（dp）
     */
    private static final int WIDTH_IMAGE_MAX = 140;
    /**
     * 图片最大高度（dp）
     */
    private static final int HEIGHT_IMAGE_MAX = 140;
    /**
     * Maximum display width in dp for tall images (height greater than width), half of
     * WIDTH_IMAGE_MAX.
     */
    private static final int WIDTH_IMAGE_MAX_LONG = 70;
    /**
     * Minimum width and height in dp for square images.
     */
    private static final int WIDTH_IMAGE_MIN_SQUARE = 70;
    /**
     * 图片最大宽高比
     */
    private static final float RATE_IMAGE_MAX = (float) WIDTH_IMAGE_MAX / DisplayInfoHandler.HEIGHT_IMAGE_MIN;
    /**
     * 图片最小宽度（dp）
     */
    private static final int WIDTH_IMAGE_Min = 37;
    /**
     * 图片最小高度（dp）
     */
    private static final int HEIGHT_IMAGE_MIN = 37;
    /**
     * 图片最小宽高比
     */
    private static final float RATE_IMAGE_MIN = (float) WIDTH_IMAGE_Min / HEIGHT_IMAGE_MAX;
    /**
     * Maps a "width-height" key to the computed size. The same DisplayInfo instance is returned
     * for every later request with that source size, so changing it through its setters changes
     * what later callers get.
     */
    private final ConcurrentHashMap<String, DisplayInfo> mImageSizeInfoMap = new ConcurrentHashMap<String, DisplayInfo>();
    private Context mContext;
    /**
     * Default pixel size that getImageSizeInfo returns when a source dimension is zero or
     * negative.
     */
    private int mWidthMax;
    private int mHeightMax;
    private int mWidthMin;
    private int mHeightMin;
    private float mMaxRate;
    private float mMinRate;

    public DisplayInfoHandler(Context context) {
        mContext = context;
        init();
    }

    /**
     * These limits are converted to pixels once here; getImageSizeInfo converts its
     * per-orientation limits again on each cache miss.
     */
    private void init() {
        mMaxRate = RATE_IMAGE_MAX;
        mMinRate = RATE_IMAGE_MIN;
        mWidthMax = SystemTool.dip2px(mContext, WIDTH_IMAGE_MAX);
        mHeightMax = SystemTool.dip2px(mContext, HEIGHT_IMAGE_MAX);
        mWidthMin = SystemTool.dip2px(mContext, WIDTH_IMAGE_Min);
        mHeightMin = SystemTool.dip2px(mContext, HEIGHT_IMAGE_MIN);
    }

    /**
     * 获取图片UI显示尺寸
     *
     * @param sourceWidth
     * @param sourceHeight
     * @return
     */
    public DisplayInfo getImageSizeInfo(int sourceWidth, int sourceHeight) {
        // Only positive sizes are cached. A zero or negative dimension skips the cache and gets a
        // new default-sized DisplayInfo on each call.
        DisplayInfo sizeInfo;

        if (sourceWidth > 0 && sourceHeight > 0) {
            String key = getSizeInfoKey(sourceWidth, sourceHeight);
            sizeInfo = mImageSizeInfoMap.get(key);
            if (sizeInfo == null) {
                int maxWidth, maxHeight, minWidth, minHeight;
                // Tall images get a 70 dp width cap instead of 140 dp. If dip2px returns dp
                // unchanged, a 100x800 source becomes 70x560.
                if (sourceHeight > sourceWidth) {//长图
                    maxWidth = SystemTool.dip2px(mContext, WIDTH_IMAGE_MAX_LONG);
                    minWidth = SystemTool.dip2px(mContext, WIDTH_IMAGE_Min);
                    maxHeight = SystemTool.dip2px(mContext, HEIGHT_IMAGE_MAX);
                    minHeight = SystemTool.dip2px(mContext, HEIGHT_IMAGE_MIN);
                } else if (sourceHeight == sourceWidth) {
                    // Squares use 70 dp as both minimums. Because width equals height, they take
                    // the wide branch of calculateImageSize, so a 50x50 source becomes 70x70.
                    maxWidth = SystemTool.dip2px(mContext, WIDTH_IMAGE_MAX);
                    minWidth = SystemTool.dip2px(mContext, WIDTH_IMAGE_MIN_SQUARE);
                    maxHeight = SystemTool.dip2px(mContext, HEIGHT_IMAGE_MAX);
                    minHeight = SystemTool.dip2px(mContext, WIDTH_IMAGE_MIN_SQUARE);
                } else {//扁图
                    // Wide images keep the 140 dp width cap and use 37 dp as the minimum for both
                    // sides.
                    maxWidth = SystemTool.dip2px(mContext, WIDTH_IMAGE_MAX);
                    minWidth = SystemTool.dip2px(mContext, HEIGHT_IMAGE_MIN);
                    maxHeight = SystemTool.dip2px(mContext, HEIGHT_IMAGE_MAX);
                    minHeight = SystemTool.dip2px(mContext, HEIGHT_IMAGE_MIN);
                }
                sizeInfo = calculateImageSize(mMaxRate, mMinRate, maxWidth, maxHeight, minWidth, minHeight,
                        sourceWidth, sourceHeight);
                // Two threads that miss the same key may both compute and put; they compute the
                // same sizes, so either can win.
                mImageSizeInfoMap.put(key, sizeInfo);
            }
        } else {//规避参数异常：不抛异常捕获，直接返回默认值。
            sizeInfo = new DisplayInfo(mWidthMax, mHeightMax);
        }
        return sizeInfo;
    }

    /**
     * 获取显示尺寸信息由原始尺寸(仅供临界大图显示)
     * 在指定区域内按原比例显示
     *
     * @param sWidth
     * @param sHeight
     * @param dWidth
     * @param dHeight
     * @return
     */
    public DisplayInfo getDisplayInfoBySource(int sWidth, int sHeight, int dWidth, int dHeight) {
        // A source that fits inside the box keeps its size. Otherwise width becomes dWidth and
        // height follows the ratio, without being checked against dHeight. For a 300x300 box,
        // 2000x1000 gives 300x150 and 200x100 stays 200x100. With sWidth positive and sHeight 0
        // the ratio is infinite and height becomes 0.
        float ratio = 1.0f * sWidth / sHeight;
        int width = dWidth;
        int height = (int) (dWidth / ratio);
        if (sWidth <= dWidth && sHeight <= dHeight) {
            width = sWidth;
            height = sHeight;
        }
        return new DisplayInfo(width, height);
    }

    public DisplayInfo getVideoDisplayInfo(int sWidth, int sHeight, int dWidth, int dHeight) {
        // Returns the largest size with the source ratio that fits inside dWidth x dHeight, so
        // small sources are enlarged. It tries full width first and switches to full height if the
        // derived height exceeds dHeight. For a 300x300 box, 100x50 gives 300x150 and 100x400
        // gives 75x300.
        float ratio = 1.0f * sWidth / sHeight;
        int width = dWidth;
        int height = (int) (dWidth / ratio);
        if (sWidth <= dWidth) {
            if (sHeight <= dHeight) {
                height = (int) (dWidth / ratio);
                if (height <= dHeight) {
                    width = dWidth;
                } else {
                    height = dHeight;
                    width = (int) (dHeight * ratio);
                }
            } else {
                // When only the height overflows, filling the height alone fits: dHeight times the
                // ratio is below sWidth, which is already at most dWidth.
                height = dHeight;
                width = (int) (dHeight * ratio);
            }
        } else {
            height = (int) (dWidth / ratio);
            if (height <= dHeight) {
                width = dWidth;
            } else {
                height = dHeight;
                width = (int) (dHeight * ratio);
            }
        }
        return new DisplayInfo(width, height);
    }

    /**
     * 根据给定宽高比获取显示尺寸信息
     *
     * @param ratio 宽高比
     * @param width
     * @return
     */
    public DisplayInfo getDisplayInfoByRatio(float ratio, int width) {
        // The cast truncates toward zero, so ratio 1.5 and width 300 give height 200. A ratio of 0
        // gives an infinite quotient, which the int cast turns into Integer.MAX_VALUE.
        int height = (int) (width / ratio);
        return new DisplayInfo(width, height);
    }

    private String getSizeInfoKey(int sourceWidth, int sourceHeight) {
        // Produces keys like "640-480". Only positive sizes reach here, so different pairs never
        // share a key.
        return sourceWidth + "-" + sourceHeight;
    }

    /**
     * 计算显示尺寸
     *
     * @param maxRate      最大宽高比
     * @param minRate      最小宽高比
     * @param widthMax     最大显示宽度
     * @param heightMax    最大显示高度
     * @param widthMin     最小显示宽度
     * @param heightMin    最小显示高度
     * @param sourceWidth  源图宽度
     * @param sourceHeight 源图高度
     */
    private DisplayInfo calculateImageSize(float maxRate, float minRate, int widthMax, int heightMax, int widthMin, int heightMin,
                                           int sourceWidth, int sourceHeight) {
        CommonLogger.i(TAG, "calculateImageSize sourceWidth=" + sourceWidth + ", sourceHeight=" + sourceHeight);
        // Starts at the maximum box, but every branch below overwrites both sides, so these
        // defaults never survive.
        DisplayInfo sizeInfo = new DisplayInfo(widthMax, heightMax);
        // The width-to-height ratio picks the branch: below minRate (very tall), up to maxRate
        // (normal), or above (very wide).
        float rateSource = (float) sourceWidth * 1.0f / sourceHeight;
        // Very tall: width is clamped to [widthMin, widthMax] and heightMax is not applied. A
        // width already in range gets height sourceWidth / minRate, so 50x400 with tall limits
        // becomes 50x189.
        if ((rateSource - minRate) < 0.0f) {//最小比例
            if (sourceWidth < widthMin) {
                sizeInfo.setMWidth(widthMin);
                sizeInfo.setMHeight((int) (widthMin * sourceHeight / ((float) sourceWidth * 1.0f)));
            } else if (sourceWidth <= widthMax) {
                sizeInfo.setMWidth(sourceWidth);
                sizeInfo.setMHeight((int) (sourceWidth / minRate));
            } else {
                sizeInfo.setMWidth(widthMax);
                sizeInfo.setMHeight((int) (widthMax * sourceHeight / ((float) sourceWidth * 1.0f)));
            }
        } else if (rateSource <= maxRate) {//标准图
            // Normal tall: a width below widthMin is raised and the height scaled. Otherwise the
            // source size is kept if it fits, or shrunk to heightMax, so 60x200 becomes 42x140.
            if (sourceWidth < sourceHeight) {//长图
                if (sourceWidth < widthMin) {
                    sizeInfo.setMWidth(widthMin);
                    sizeInfo.setMHeight((int) (widthMin * sourceHeight / ((float) sourceWidth * 1.0f)));
                } else if (sourceWidth <= widthMax) {
                    if (sourceHeight <= heightMax) {
                        sizeInfo.setMWidth(sourceWidth);
                        sizeInfo.setMHeight(sourceHeight);
                    } else {
                        sizeInfo.setMHeight(heightMax);
                        sizeInfo.setMWidth((int) (heightMax * sourceWidth / ((float) sourceHeight * 1.0f)));
                    }
                } else {
                    sizeInfo.setMWidth(widthMax);
                    sizeInfo.setMHeight((int) (widthMax * sourceHeight / ((float) sourceWidth * 1.0f)));
                }
            } else {//扁图
                // Normal wide or square images follow the same rules with height as the driving
                // side. For example, 300x100 becomes 140x46 because the width cap applies.
                if (sourceHeight < heightMin) {
                    sizeInfo.setMHeight(heightMin);
                    sizeInfo.setMWidth((int) (heightMin * sourceWidth / ((float) sourceHeight * 1.0f)));
                } else if (sourceHeight <= heightMax) {
                    if (sourceWidth <= widthMax) {
                        sizeInfo.setMWidth(sourceWidth);
                        sizeInfo.setMHeight(sourceHeight);
                    } else {
                        sizeInfo.setMWidth(widthMax);
                        sizeInfo.setMHeight((int) (widthMax * sourceHeight / ((float) sourceWidth * 1.0f)));
                    }
                } else {
                    // Here sourceHeight is at most sourceWidth, so the derived height ends at or
                    // below widthMax.
                    sizeInfo.setMWidth(widthMax);
                    sizeInfo.setMHeight((int) (widthMax * sourceHeight / ((float) sourceWidth * 1.0f)));
                }
            }
        } else {//最大比例
            // Very wide: height is clamped to [heightMin, heightMax] and width is set to height
            // times maxRate, capped at widthMax in the last two cases, so 1000x100 becomes
            // 140x100.
            if (sourceHeight < heightMin) {
                sizeInfo.setMHeight(heightMin);
                sizeInfo.setMWidth((int) (heightMin * maxRate));
            } else if (sourceHeight <= heightMax) {
                sizeInfo.setMHeight(sourceHeight);
                sizeInfo.setMWidth((int) Math.min(sourceHeight * maxRate, widthMax));
            } else {
                sizeInfo.setMHeight(heightMax);
                sizeInfo.setMWidth((int) Math.min(heightMax * maxRate, widthMax));
            }
        }
        return sizeInfo;
    }
}
