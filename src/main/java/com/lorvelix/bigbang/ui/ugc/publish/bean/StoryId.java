/*
 * Holds two nested string maps, user and group, each mapping a key to an inner key-value map. Both
 * stay null until set and are returned by reference.
 */
package com.lorvelix.bigbang.ui.ugc.publish.bean;

import java.util.Map;

public class StoryId {
    private Map<String, Map<String,String>> user;
    private Map<String, Map<String,String>> group;

    public Map<String, Map<String,String>> getUser() {
        return user;
    }

    public void setUser(Map<String, Map<String,String>> user) {
        this.user = user;
    }

    public Map<String, Map<String,String>> getGroup() {
        return group;
    }

    public void setGroup(Map<String, Map<String, String>> group) {
        this.group = group;
    }
}
