/*
 * Holds what a dialog shows: text or a resource id for it, an optional color and drawable resource
 * id, a type and an id. Each of the seven constructors sets a different subset; unset ints stay 0
 * and unset strings stay null.
 */
package com.lorvelix.bigbang.ui.model.login;

public class CommonDialogInfo {
    public int type;
    public String content;
    public int contentColorResourceId;
    public int contentResourceId;
    public int drawableResourceId;
    public String id;

    public CommonDialogInfo(String content) {
        this.content = content;
    }

    public CommonDialogInfo(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public CommonDialogInfo(int type, int contentResourceId) {
        this.type = type;
        this.contentResourceId = contentResourceId;
    }

    public CommonDialogInfo(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public CommonDialogInfo(String content, int drawableResourceId) {
        this.content = content;
        this.drawableResourceId = drawableResourceId;
    }

    public CommonDialogInfo(int type, String content, int drawableResourceId) {
        this.type = type;
        this.content = content;
        this.drawableResourceId = drawableResourceId;
    }

    /**
     * With int, int, String the second int becomes the color resource id; with int, String, int
     * the last int becomes the drawable id.
     */
    public CommonDialogInfo(int type, int colorResourceId, String content) {
        this.type = type;
        contentColorResourceId = colorResourceId;
        this.content = content;
    }
}
