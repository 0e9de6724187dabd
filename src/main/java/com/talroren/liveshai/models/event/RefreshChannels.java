/*
 * Holds a type and a topic. The constructor takes them in the order type, topic, and getters read
 * them back.
 */
package com.talroren.liveshai.models.event;

public class RefreshChannels {
    public String topic;
    public String type;
    public RefreshChannels(String type, String topic) {
        this.type = type;
        this.topic = topic;
    }
    public String getTopic() {
        return topic;
    }
    public String getType() {
        return this.type;
    }
}
