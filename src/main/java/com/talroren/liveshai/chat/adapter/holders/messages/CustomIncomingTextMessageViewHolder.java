package com.talroren.liveshai.chat.adapter.holders.messages;

import android.view.View;

import com.talroren.liveshai.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingTextMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageModel> {
    /**
     * Calls the listener when one is set and then reports the long click as consumed, so no click
     * follows on release. Without a listener it returns false.
     */
    public static boolean handleLongClick(ListenerHolder listenerHolder, MessageModel message, View v) {
        if (listenerHolder != null && listenerHolder.listener != null)
            listenerHolder.listener.onMessageLongClick(message);
        return listenerHolder != null && listenerHolder.listener != null;
    }

    public CustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(MessageModel message) {
        super.onBind(message);
        // The payload must be a ListenerHolder or null. With null or no listener, clicks do
        // nothing.
        ListenerHolder listenerHolder = (ListenerHolder) this.payload;
        // Listeners are set again on every bind so they act on the message now shown.
        bubble.setOnClickListener(v -> {
            if (listenerHolder != null && listenerHolder.listener != null)
                listenerHolder.listener.onMessageClick(message);
        });

        // A long press that the listener leaves unconsumed goes on to the row, which selects the message.
        bubble.setOnLongClickListener(v -> handleLongClick(listenerHolder, message, v) || itemView.performLongClick());
    }

    public static class ListenerHolder {
        public MessageActionListener listener;
    }

    public interface MessageActionListener {
        void onMessageClick(MessageModel messageModel);

        void onMessageLongClick(MessageModel messageModel);
    }
}
