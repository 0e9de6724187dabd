/*
 * Binds an outgoing image message and shows its send status. ic_sent appears once the MessageModel
 * reports success, and a clock icon appears otherwise. The base holder is used as a raw type, so
 * its onBind overloads are overridden and each casts to MessageModel before reaching
 * onBind(MessageModel). That method runs the base binding and then sets the icon. The image loader
 * gets the same 100 by 100 Pair for every message.
 */
package com.talroren.liveshai.chat.adapter.holders.messages;

import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.talroren.liveshai.R;
import com.talroren.liveshai.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

public class CustomOutcomingImageMessageViewHolder
        extends MessageHolders.OutcomingImageMessageViewHolder {

    /**
     * Looked up once in the constructor and restyled on every bind.
     */
    public ImageView statusIndicator;

    public CustomOutcomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        statusIndicator = itemView.findViewById(R.id.sentIndicator);
    }

    @Override
    public Object getPayloadForImageLoader(MessageContentType.Image message) {
        MessageModel messageModel = (MessageModel) message;
        // The message plays no part in the payload; every image gets the same pair.
        return getPlaceholderPair();

    }

    public Object getPlaceholderPair() {
        return new Pair<>(100, 100);
    }

    @Override
    public void onBind(MessageContentType.Image message) {
        // Each overload casts to MessageModel and ends in onBind(MessageModel). Any other message type
        // throws ClassCastException.
        onBind((MessageModel) message);
    }

    @Override
    public void onBind(IMessage message) {
        onBind((MessageModel) message);
    }

    @Override
    public void onBind(Object message) {
        onBind((MessageModel) message);
    }

    public void onBind(MessageModel message) {
        super.onBind(message);
        // Both branches set a background, so a recycled holder never keeps the previous message's
        // icon.
        if (message.isSentSuccess())
            statusIndicator.setBackgroundResource(R.drawable.ic_sent);
        else
            statusIndicator.setBackgroundResource(R.drawable.ic_clock_outline_white_24dp);
    }

}
