/*
 * Groups static helpers for the image browser. getGlideCacheFile rebuilds Glide's disk key for a
 * URL and looks for that file in both cache folders. The size helpers decode only an image's
 * bounds and swap width and height for 90° and 270° EXIF rotations. The long, wide and small
 * checks and the zoom-scale helpers all start from those numbers and reduce to fitScale, which is
 * the screen size over the image size.
 */
package com.lorvelix.bigbang.third.image.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.lorvelix.utils.SystemTool;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Image helpers of the browser: Glide's cached file of a URL, an image file's size, rotation and
 * type, and the zoom limits for long, wide and small images.
 */
public class ImageUtil {

    /** A long image is more than this many times as tall as it is wide; lists show it cropped to that ratio. */
    public static final int RadioCanUseReadModeByHeight = 3;
    /** A wide image is more than this many times as wide as it is tall. */
    public static final int RadioCanUseReadModeByWidth = 3;

    /** The disk cache folder the app's Glide module gives Glide (in the cache dir, internal or external). */
    private static final String GLIDE_CACHE_NAME = "HYManagerImages";

    /**
     * The file Glide keeps in its disk cache for the original data of url, or null when it has
     * none. A local path is its own file.
     */
    public static File getGlideCacheFile(Context context, String url) {
        if (url == null) return null;
        // The prefix test ignores case and also matches https; anything else counts as a file
        // path, and a missing file gives null.
        if (!url.toLowerCase().startsWith("http")) {
            File local = new File(url);
            return local.exists() ? local : null;
        }
        // Glide stores downloaded data under the SHA-256 of the URL (the data key with an empty
        // signature), in a journal-kept folder as "<key>.0".
        final GlideUrl glideUrl = new GlideUrl(url);
        String safeKey = new SafeKeyGenerator().getSafeKey(new Key() {
            @Override
            public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
                glideUrl.updateDiskCacheKey(messageDigest);
            }
        });
        // Both the internal and the external cache folders are searched; getExternalCacheDir gives
        // null when shared storage is unavailable, hence the skip.
        File[] dirs = {context.getCacheDir(), context.getExternalCacheDir()};
        for (File dir : dirs) {
            if (dir == null) continue;
            File file = new File(new File(dir, GLIDE_CACHE_NAME), safeKey + ".0");
            if (file.exists()) return file;
        }
        return null;
    }

    public static void clearMemory(Context context) {
        // Glide allows clearing its memory cache only on the main thread.
        Glide.get(context).clearMemory();
    }

    public static int getBitmapDegree(String path) {
        try {
            // Mirrored and transposed orientations, a missing tag and an unreadable file all give
            // 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The image decoded and turned by degree; null when the file can't be decoded.
     */
    public static Bitmap getImageBitmap(String path, int degree) {
        // Decodes at full size; with degree 90 a 400x300 image comes back as 300x400, and degree 0
        // returns the decoded bitmap untouched.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || degree == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Width and height as shown, that is after the rotation the file's EXIF asks for; 0 and 0
     * when the file is no image.
     */
    public static int[] getWidthHeight(String path) {
        // Only the bounds are read, so no pixels are loaded; a 4000x3000 file tagged 90° yields
        // {3000, 4000}.
        BitmapFactory.Options options = decodeBounds(path);
        int degree = getBitmapDegree(path);
        if (degree == 90 || degree == 270) {
            return new int[]{options.outHeight, options.outWidth};
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    public static boolean isBmpImageWithMime(String path) {
        String mime = decodeBounds(path).outMimeType;
        // Case is ignored, so both image/bmp and image/x-ms-bmp match; a file that can't be read
        // has no MIME type and gives false.
        return mime != null && mime.toLowerCase().contains("bmp");
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    public static boolean canUseReadModeByHeight(int width, int height) {
        // The test is strict: 500x1600 is long (1600 > 1500) but 500x1500 is not; a width of 0 or
        // less never counts.
        return width > 0 && height > width * RadioCanUseReadModeByHeight;
    }

    public static boolean canUseReadModeByWidth(int width, int height) {
        // The same test turned sideways; a height of 0 or less never counts.
        return height > 0 && width > height * RadioCanUseReadModeByWidth;
    }

    public static boolean isLongImage(Context context, String path) {
        int[] wh = getWidthHeight(path);
        return canUseReadModeByHeight(wh[0], wh[1]);
    }

    public static boolean isWideImage(Context context, String path) {
        int[] wh = getWidthHeight(path);
        return canUseReadModeByWidth(wh[0], wh[1]);
    }

    /** Narrower than the screen. */
    public static boolean isSmallImage(int width, int screenWidth) {
        // An image exactly as wide as the screen is not small.
        return width < screenWidth;
    }

    public static boolean isSmallImage(Context context, String path) {
        return isSmallImage(getWidthHeight(path)[0], SystemTool.getScreenWidth(context));
    }

    /** A long image at its smallest fills the screen's width. */
    public static float getLongImageMinScale(int width, int screenWidth) {
        // An image 540 px wide on a 1080 px screen gives 2.0, which makes the maximum 4.0.
        return fitScale(width, screenWidth);
    }

    public static float getLongImageMinScale(Context context, String path) {
        return getLongImageMinScale(getWidthHeight(path)[0], SystemTool.getScreenWidth(context));
    }

    /** Twice the width-filling scale. */
    public static float getLongImageMaxScale(int width, int screenWidth) {
        return fitScale(width, screenWidth) * 2;
    }

    public static float getLongImageMaxScale(Context context, String path) {
        return getLongImageMaxScale(getWidthHeight(path)[0], SystemTool.getScreenWidth(context));
    }

    /** A double tap on a wide image makes it fill the screen's height. */
    public static float getWideImageDoubleScale(int height, int screenHeight) {
        // An image 300 px tall on a 1920 px screen gives 6.4.
        return fitScale(height, screenHeight);
    }

    public static float getWideImageDoubleScale(Context context, String path) {
        return getWideImageDoubleScale(getWidthHeight(path)[1], SystemTool.getScreenHeight(context));
    }

    /** A small image at its smallest fills the screen's width. */
    public static float getSmallImageMinScale(Context context, String path) {
        // Uses the same width-filling scale as a long image.
        return fitScale(getWidthHeight(path)[0], SystemTool.getScreenWidth(context));
    }

    /** Twice the width-filling scale. */
    public static float getSmallImageMaxScale(int width, int screenWidth) {
        return fitScale(width, screenWidth) * 2;
    }

    public static float getSmallImageMaxScale(Context context, String path) {
        return getSmallImageMaxScale(getWidthHeight(path)[0], SystemTool.getScreenWidth(context));
    }

    private static float fitScale(int size, int screenSize) {
        // A width or height of 0 or less, as from a failed decode, gives 1 instead of dividing by
        // zero.
        return size > 0 ? screenSize / (float) size : 1f;
    }
}
