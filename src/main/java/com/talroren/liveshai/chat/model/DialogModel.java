/*
 * Represents one conversation for ChatKit's IDialog contract: its id, display name, participant
 * list and last message. It also holds an unread count and online and mute state, which the
 * interface does not define. Every field is public and set by the constructor, and only isMuted
 * and isOnline also have setters. The dialog photo is not stored but built from the id, so
 * changing the id also changes the picture.
 */
package com.talroren.liveshai.chat.model;

import app.chat.store.ImageUrls;
import com.stfalcon.chatkit.commons.models.IDialog;

import java.util.ArrayList;

public class DialogModel implements IDialog<MessageModel> {
    public boolean isOnline;
    public MessageModel lastMessageModel;
    public String id;
    public String dialogName;
    public int unreadCount;
    /**
     * Held as text rather than a boolean; nothing here reads or checks its value.
     */
    public String isMuted;
    /**
     * Kept by reference, so getUsers hands back the caller's own list and edits on either side
     * show in both.
     */
    public ArrayList<UserModel> userModels;

    public DialogModel(String id, String dialogName, ArrayList<UserModel> userModels, MessageModel lastMessageModel, int unreadCount, boolean isOnline, String isMuted) {
        this.id = id;
        this.dialogName = dialogName;
        this.userModels = userModels;
        this.lastMessageModel = lastMessageModel;
        this.unreadCount = unreadCount;
        this.isOnline = isOnline;
        this.isMuted = isMuted;
    }


    public void setIsMuted(String isMuted) {
        this.isMuted = isMuted;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDialogName() {
        return dialogName;
    }

    @Override
    public String getDialogPhoto() {
        // Same URL scheme as UserModel.getAvatar() and MyInfoModel.getAvatarUrl(). For example, id "42"
        // gives profilesImageUrl + "42.jpg", so a dialog whose id equals a user id shows that
        // user's picture.
        return ImageUrls.profilesImageUrl + getId() + ".jpg";
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    public String getIsMuted() {
        return isMuted;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    @Override
    public ArrayList<UserModel> getUsers() {
        return userModels;
    }

    @Override
    public MessageModel getLastMessage() {
        return lastMessageModel;
    }

}
