// Stand-in for ChatKit 0.3.3 (com.stfalcon.chatkit), which no registry serves: a message in a list.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
