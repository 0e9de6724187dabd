// Stand-in for ChatKit 0.3.3 (com.stfalcon.chatkit), which no registry serves: the user of a message or dialog.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
