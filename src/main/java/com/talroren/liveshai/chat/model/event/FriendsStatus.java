/*
 * Wraps a batch of FriendOnlineStatus entries; the list is kept by reference, not copied.
 */
package com.talroren.liveshai.chat.model.event;

import java.util.List;

public class FriendsStatus {
    public List<FriendOnlineStatus> modelList;

    public FriendsStatus(List<FriendOnlineStatus> modelList) {
        this.modelList = modelList;
    }

    public List<FriendOnlineStatus> getModelList() {
        return modelList;
    }
}
