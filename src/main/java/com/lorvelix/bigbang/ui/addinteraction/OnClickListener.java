/*
 * Callbacks keyed by adapter position for an item's edit, add, delete, browse, re-upload and
 * item-delete actions.
 */
package com.lorvelix.bigbang.ui.addinteraction;

public interface OnClickListener {

    void edit(int adapterPosition);

    void add(int adapterPosition);

    void del(int adapterPosition);

    void showBrowser(int adapterPosition);

    void reUpload(int adapterPosition);

    void delItem(int adapterPosition);
}
