/*
 * Reports one friend's online state, keyed by the friend's id rather than a full user object.
 */
package com.talroren.liveshai.chat.model.event;

public class FriendOnlineStatus {
    public String id;
    public boolean isOnline;

    public FriendOnlineStatus(String id, boolean isOnline) {
        this.id = id;
        this.isOnline = isOnline;
    }

    public String getId() {
        return id;
    }

    public boolean isOnline() {
        return isOnline;
    }
}
