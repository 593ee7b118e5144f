/*
 * Callback pair a tab bar calls when a tab becomes current and when the current tab is tapped
 * again.
 */
package com.lorvelix.flycotablayout.listener;

public interface OnTabSelectListener {

    /**
     * A tab became the current one: by a tap, a swipe of the pager or setCurrentTab.
     */
    void onTabSelect(int position);

    /**
     * The current tab was tapped again.
     */
    void onTabReselect(int position);
}
