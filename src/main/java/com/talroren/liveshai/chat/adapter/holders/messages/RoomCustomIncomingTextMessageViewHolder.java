/*
 * Shows an incoming room text message with the sender's name above the bubble. A tap opens the
 * message options and a long press opens a private chat with the sender. Both actions go through
 * static RoomMessagingFragment methods, using the fragment of the listener in the payload. The
 * payload must be a RoomListenerHolder. Its listener is typed as the empty
 * RoomMessageActionListener but must be a RoomMessagingFragment.MessageListener, since both
 * handlers cast it. With no holder or listener, a tap does nothing.
 */
package com.talroren.liveshai.chat.adapter.holders.messages;

import android.view.View;
import android.widget.TextView;

import com.talroren.liveshai.R;
import com.talroren.liveshai.chat.model.MessageModel;
import com.talroren.liveshai.chat.model.UserModel;
import com.stfalcon.chatkit.messages.MessageHolders;

import app.chat.fragments.RoomMessagingFragment;

public class RoomCustomIncomingTextMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageModel> {

    /**
     * Opens a private chat with the message's sender and reports the long click as consumed, so
     * the message options do not open too on release. The listener must be a
     * RoomMessagingFragment.MessageListener, or the cast fails.
     */
    public static boolean handleLongClick(RoomListenerHolder listenerHolder, MessageModel message, View v) {
        // The sender is passed as JSON built by UserModel.toJson.
        if (listenerHolder != null && listenerHolder.listener != null)
            RoomMessagingFragment.openFriendChatFrom(((RoomMessagingFragment.MessageListener) listenerHolder.listener).fragment, UserModel.toJson(message.getUser()));
        // False without a listener, so the long press goes on to the view's default handling.
        return listenerHolder != null && listenerHolder.listener != null;
    }

    public TextView nameView;

    public RoomCustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        nameView = itemView.findViewById(R.id.nameTextView);
    }

    @Override
    public void onBind(MessageModel message) {
        super.onBind(message);
        // Requires a non-null user on every message.
        nameView.setText(message.getUser().getName());
        // A payload of another type throws ClassCastException here. A null payload is allowed, and
        // the handlers then do nothing.
        RoomListenerHolder listenerHolder = (RoomListenerHolder) this.payload;
        // The listener is read at click time, so one set on the holder after binding still takes
        // effect.
        bubble.setOnClickListener(v -> {
            if (listenerHolder != null && listenerHolder.listener != null)
                RoomMessagingFragment.openMessageOptionsFrom(((RoomMessagingFragment.MessageListener) listenerHolder.listener).fragment, message);
        });
        bubble.setOnLongClickListener(v -> handleLongClick(listenerHolder, message, v));
    }


    public static class RoomListenerHolder {
        /**
         * Assigned from outside; the bound handlers read it when clicked rather than when bound.
         */
        public RoomMessageActionListener listener;
    }

    /**
     * Declares no methods and serves only as the field type.
     */
    public interface RoomMessageActionListener {
    }
}
