/*
 * Binds an outgoing text message through the base holder, then shows its send status on the
 * sentIndicator view. A check icon appears when isSentSuccess is true, and a clock icon otherwise.
 */
package com.talroren.liveshai.chat.adapter.holders.messages;

import android.view.View;
import android.widget.ImageView;

import com.talroren.liveshai.R;
import com.talroren.liveshai.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingTextMessageViewHolder
        extends MessageHolders.OutcomingTextMessageViewHolder<MessageModel> {

    public ImageView statusIndicator;

    public CustomOutcomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        statusIndicator = itemView.findViewById(R.id.sentIndicator);
    }

    /**
     * just customized to change the view and handle messages sending
     */
    @Override
    public void onBind(MessageModel message) {
        super.onBind(message);
        // Both branches set the icon, so a recycled holder always shows the current message's
        // status.
        if (message.isSentSuccess())
            statusIndicator.setBackgroundResource(R.drawable.ic_sent);
        else
            statusIndicator.setBackgroundResource(R.drawable.ic_clock_outline_white_24dp);
    }

}
