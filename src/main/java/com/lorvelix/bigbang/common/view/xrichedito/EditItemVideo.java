/*
 * Video item of view type 2, which the adapter shows with a video holder.
 */
package com.lorvelix.bigbang.common.view.xrichedito;

/**
 * 视频
 */

public class EditItemVideo extends EditItem {

    public EditItemVideo(String videoUrl) {
        this.type = 2;
        this.content = videoUrl;
    }
}
