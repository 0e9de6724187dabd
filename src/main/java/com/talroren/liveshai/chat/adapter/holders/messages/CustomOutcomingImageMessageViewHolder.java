package com.talroren.liveshai.chat.adapter.holders.messages;

import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.talroren.liveshai.R;
import com.talroren.liveshai.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

import d.l.a.h.d.b_2;
import d.l.a.h.d.d_2;

public class CustomOutcomingImageMessageViewHolder
        extends MessageHolders.k_2 {

    public ImageView statusIndicator;

    public CustomOutcomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        statusIndicator = itemView.findViewById(R.id.sentIndicator);
    }

    /**
     * The placeholder is always a 100 by 100 pair, whatever the message.
     */
    @Override
    public Object a(d_2.a_2 message) {
        MessageModel messageModel = (MessageModel) message;
        return getPlaceholderPair();

    }

    public Object getPlaceholderPair() {
        return new Pair<>(100, 100);
    }

    @Override
    public void b(d_2.a_2 message) {
        // Each overload casts to MessageModel and ends in b(MessageModel). Any other message type
        // throws ClassCastException.
        b((MessageModel) message);
    }

    @Override
    public void b(b_2 message) {
        b((MessageModel) message);
    }

    @Override
    public void b(Object message) {
        b((MessageModel) message);
    }

    public void b(MessageModel message) {
        super.b(message);
        // The icon is set on every bind because holders are reused. Sent shows ic_sent, otherwise
        // the clock icon.
        if (message.isSentSuccess())
            statusIndicator.setBackgroundResource(R.drawable.ic_sent);
        else
            statusIndicator.setBackgroundResource(R.drawable.ic_clock_outline_white_24dp);
    }

}
