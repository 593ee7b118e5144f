/*
 * Holds one editor row as a serializable value: its kind, its text or local media path, the
 * uploaded url, and the media's ratio, size and duration, each with plain accessors.
 */
package com.lorvelix.bigbang.common.view.xrichedito;

import java.io.Serializable;

/**
 * One row of the rich editor. type 0 is text (content is the text), 1 an image and 2 a video
 * (content is the local path, url the uploaded address once the upload is done).
 */
public class EditItem implements Serializable {
    /**
     * Protected and without a setter, so only the constructors and subclasses choose the kind; the
     * no-argument constructor leaves it 0, which makes a text row.
     */
    protected int type;
    protected String content;
    private String url;
    private float res_ratio;
    private int width;
    private int height;
    private long duration;

    public EditItem() {
    }

    /**
     * Builds a text row; media rows come from subclasses that set type and content themselves.
     */
    public EditItem(String text) {
        this.type = 0;
        this.content = text;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getRes_ratio() {
        return res_ratio;
    }

    public void setRes_ratio(float res_ratio) {
        this.res_ratio = res_ratio;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
