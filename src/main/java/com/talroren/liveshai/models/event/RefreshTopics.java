/*
 * Holds one type string, set by the constructor and read through getType.
 */
package com.talroren.liveshai.models.event;

public class RefreshTopics {
    public String type;
    public RefreshTopics(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }
}
