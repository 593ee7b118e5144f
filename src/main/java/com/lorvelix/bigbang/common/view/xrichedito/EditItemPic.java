/*
 * Builds an image row of the rich editor from a local file path.
 */
package com.lorvelix.bigbang.common.view.xrichedito;

/**
 * 图片
 */
public class EditItemPic extends EditItem {

    public EditItemPic(String path) {
        // Type 1 selects the image row in the adapter's view-type switch.
        this.type = 1;
        this.content = path;
    }
}
