// Stand-in for ChatKit 0.3.3 (com.stfalcon.chatkit), which no registry serves: marks messages with content
// other than text; Image is one that carries a picture.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    interface Image extends IMessage {
        String getImageUrl();
    }
}
