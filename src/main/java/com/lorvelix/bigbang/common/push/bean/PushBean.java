/*
 * Mutable bean with a default constructor and accessors, the shape a JSON mapper can fill.
 */
package com.lorvelix.bigbang.common.push.bean;

/**
 * The extras of a push notification (JSON): the action that says which page it opens.
 */
public class PushBean {

    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
