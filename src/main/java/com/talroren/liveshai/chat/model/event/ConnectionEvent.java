/*
 * Pairs an event name with an optional value; the one-argument constructor leaves value null, so
 * getValue may return null.
 */
package com.talroren.liveshai.chat.model.event;

public class ConnectionEvent {
    public String event;
    public String value;

    public ConnectionEvent(String event) {
        this.event = event;
    }



    public String getEvent() {
        return event;
    }

    public String getValue() {
        return value;
    }

    public ConnectionEvent(String event, String value) {
        this.event = event;
        this.value = value;
    }
}
