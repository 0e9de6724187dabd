package com.talroren.liveshai.chat.adapter.holders.messages;

import android.view.View;

import com.talroren.liveshai.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * All binding is left to the base holder, and onBind only passes the message on.
 */
public class CustomIncomingImageMessageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<MessageModel> {
    public CustomIncomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(MessageModel message) {
        super.onBind(message);
    }
}
