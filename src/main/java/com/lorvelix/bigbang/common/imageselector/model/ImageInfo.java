/*
 * Serializable record for one picked media item, either an image or, when videoPath is set, a
 * video with a duration and a size. The constructors fill different subsets of the public fields,
 * and type defaults to "image" unless a constructor sets it.
 */
package com.lorvelix.bigbang.common.imageselector.model;

import android.text.TextUtils;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    public String type = "image";
    public String path;
    public String name;
    public int width;
    public int height;
    public long time;
    public String videoPath;
    public long duration;
    public long size;
    public boolean original;

    public ImageInfo(){}

    public ImageInfo(String type) {
        this.type = type;
    }

    public ImageInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public ImageInfo(String path, String name, int width, int height, long time) {
        this.path = path;
        this.name = name;
        this.width = width;
        this.height = height;
        this.time = time;
    }

    public ImageInfo(String type, String path, String name, int width, int height, long time) {
        this.type = type;
        this.path = path;
        this.name = name;
        this.width = width;
        this.height = height;
        this.time = time;
    }

    public ImageInfo(String type, String videoPath, String name, int width, int height, long duration, long size, String path, long time) {
        this.type = type;
        this.videoPath = videoPath;
        this.name = name;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.size = size;
        this.path = path;
        this.time = time;
    }

    /**
     * Types must be equal, otherwise the result is false at once. If this item has a non-empty
     * videoPath, the video paths are compared; otherwise the image paths are compared. For
     * example, two "image" items with the same path match whatever their names or sizes. When the
     * compared paths differ, the result falls back to Object identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageInfo) {
            ImageInfo in = (ImageInfo) o;
            if (!in.type.equals(type)) {
                return false;
            }
            if (!TextUtils.isEmpty(videoPath)) {
                if (in.videoPath.equals(videoPath)) {
                    return true;
                }
            } else {
                if (in.path.equals(path)) {
                    return true;
                }
            }
        }
        return super.equals(o);
    }
}
