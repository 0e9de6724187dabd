// Stand-in for ChatKit 0.3.3 (com.stfalcon.chatkit), which no registry serves: a conversation in a list.
package com.stfalcon.chatkit.commons.models;

import java.util.List;

public interface IDialog<MESSAGE extends IMessage> {
    String getId();

    String getDialogPhoto();

    String getDialogName();

    List<? extends IUser> getUsers();

    MESSAGE getLastMessage();

    int getUnreadCount();
}
