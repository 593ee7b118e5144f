/*
 * Holds one private story_type int with no accessors.
 */
package com.lorvelix.bigbang.ui.ugc.publish.bean;

public class StroyADDBean {
    private int story_type;
}
