/*
 * Carries a single MessageModel, held by reference, with no other dialog data attached.
 */
package com.talroren.liveshai.chat.model.event;

import com.talroren.liveshai.chat.model.MessageModel;

public class UpdateDialog {
    public MessageModel messageModel;

    public UpdateDialog(MessageModel messageModel) {
        this.messageModel = messageModel;
    }

    public MessageModel getMessageModel() {
        return messageModel;
    }
}
