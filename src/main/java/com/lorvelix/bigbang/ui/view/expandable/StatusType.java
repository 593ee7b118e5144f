package com.lorvelix.bigbang.ui.view.expandable;

/**
 * Two-state flag for the expandable view; exactly one applies at a time.
 */
public enum StatusType {
    STATUS_EXPAND,  // Expanded state
    STATUS_CONTRACT  //contracted state
}
