/*
 * Groups ImageInfo entries under a folder name; addImage creates the list lazily and ignores null
 * entries or entries with an empty path.
 */
package com.lorvelix.bigbang.common.imageselector.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageFolderInfo {

    public ImageFolderInfo(String name){
        this.name = name;
    }

    public ImageFolderInfo(String name, List<ImageInfo> images){
        this.name = name;
        this.images = images;
    }
    public String name;
    public List<ImageInfo> images;

    public void addImage(ImageInfo image){
        // This check keeps path-less items out of the folder.
        if(image == null || TextUtils.isEmpty(image.path)){
            return;
        }

        if(images == null)
            images = new ArrayList<>();

        images.add(image);
    }

}
