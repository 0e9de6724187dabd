/*
 * Lets a room message view's long press run the static handler in
 * RoomCustomIncomingTextMessageViewHolder. onLongClick returns false, so the press is not marked
 * as consumed and other long-click handling may still follow.
 */
package app.chat.listeners;

import android.view.View;

import com.talroren.liveshai.chat.adapter.holders.messages.RoomCustomIncomingTextMessageViewHolder;
import com.talroren.liveshai.chat.model.MessageModel;

/**
 * Room variant: forwards a long press to
 * RoomCustomIncomingTextMessageViewHolder.handleLongClick, with the holder and message fixed at
 * construction.
 */
public final class RoomMessageLongClickListener implements View.OnLongClickListener {

    /**
     * Both fields are final, so a listener stays tied to one message; a row rebound to another
     * message needs a new listener.
     */
    private final RoomCustomIncomingTextMessageViewHolder.RoomListenerHolder holder;
    private final MessageModel message;

    public RoomMessageLongClickListener(RoomCustomIncomingTextMessageViewHolder.RoomListenerHolder holder, MessageModel message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public final boolean onLongClick(View view) {
        RoomCustomIncomingTextMessageViewHolder.handleLongClick(holder, message, view);
        return false;
    }

}
