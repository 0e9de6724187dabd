/*
 * Carries a single online flag with no user id attached, unlike FriendOnlineStatus.
 */
package com.talroren.liveshai.chat.model.event;

public class MyOnlineStatus {
    public boolean isOnline;

    public MyOnlineStatus(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isOnline() {
        return isOnline;
    }
}
