/*
 * Carries a user together with whether that user is now blocked (true) or unblocked (false), both
 * set at construction.
 */
package com.talroren.liveshai.chat.model.event;

import com.talroren.liveshai.chat.model.UserModel;

public class BlockEvent {
    public UserModel userModel;
    public boolean isBlocked;

    public BlockEvent(UserModel userModel, boolean isBlocked) {
        this.userModel = userModel;
        this.isBlocked = isBlocked;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public boolean isBlocked() {
        return isBlocked;
    }
}
