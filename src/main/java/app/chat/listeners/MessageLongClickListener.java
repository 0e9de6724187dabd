/*
 * Lets a message view's long press run the static handler in CustomIncomingTextMessageViewHolder.
 * onLongClick returns false, so the press is not marked as consumed and other long-click handling
 * may still follow.
 */
package app.chat.listeners;

import android.view.View;

import com.talroren.liveshai.chat.adapter.holders.messages.CustomIncomingTextMessageViewHolder;
import com.talroren.liveshai.chat.model.MessageModel;

/**
 * Forwards a long press to CustomIncomingTextMessageViewHolder.handleLongClick, with the holder
 * and message fixed at construction.
 */
public final class MessageLongClickListener implements View.OnLongClickListener {

    /**
     * Both fields are final, so a listener stays tied to one message; a row rebound to another
     * message needs a new listener.
     */
    private final CustomIncomingTextMessageViewHolder.ListenerHolder holder;
    private final MessageModel message;

    public MessageLongClickListener(CustomIncomingTextMessageViewHolder.ListenerHolder holder, MessageModel message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final boolean onLongClick(View view) {
        CustomIncomingTextMessageViewHolder.handleLongClick(holder, message, view);
        return false;
    }

}
