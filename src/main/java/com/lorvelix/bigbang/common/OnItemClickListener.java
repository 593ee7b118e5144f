package com.lorvelix.bigbang.common;

/**
 * Click on a list row, given the row's adapter position.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
