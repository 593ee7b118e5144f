/*
 * Wraps a single topic string in a model; the public field is set by the constructor.
 */
package com.lorvelix.bigbang.im.model;

import com.lorvelix.bigbang.base.interfaces.IBaseModel;

public class TopicInfo implements IBaseModel{
    public String topic;

    public TopicInfo(String topic) {
        this.topic = topic;
    }
}
