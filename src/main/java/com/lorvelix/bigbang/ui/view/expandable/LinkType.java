/*
 * Enumerates three constants that carry no fields or behavior of their own.
 */
package com.lorvelix.bigbang.ui.view.expandable;

public enum LinkType {
    LINK_TYPE,
    MENTION_TYPE,
    SELF
}
