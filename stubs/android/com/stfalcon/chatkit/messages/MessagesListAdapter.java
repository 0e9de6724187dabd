// Stand-in for ChatKit 0.3.3 (com.stfalcon.chatkit), which no registry serves: the adapter of a message list. Items
// are kept newest first (the list is drawn bottom-up) with a date header after the last message of each day; it
// adds, updates, selects and deletes messages and asks for older pages while the user scrolls up.
package com.stfalcon.chatkit.messages;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<ViewHolder> {

    private final MessageHolders holders;
    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<Wrapper> items = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;

    private int selectedItemsCount;
    private boolean isSelectionModeEnabled;
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.getHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Wrapper wrapper = items.get(position);
        // In this stub a message gets only one click listener and one long-click listener. ChatKit
        // also passes the date header formatter and the listeners for child views added through
        // registerViewClickListener.
        holders.bind(holder, wrapper.item, wrapper.isSelected, imageLoader,
                getMessageClickListener(wrapper), getMessageLongClickListener(wrapper));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position).item, senderId);
    }

    /** Adds a new message at the bottom of the list, with a date header first when it starts a new day. */
    public void addToStart(MESSAGE message, boolean scroll) {
        boolean isNewDay = !isPreviousSameDate(0, message.getCreatedAt());
        if (isNewDay) {
            items.add(0, new Wrapper(message.getCreatedAt()));
        }
        items.add(0, new Wrapper(message));
        notifyItemRangeInserted(0, isNewDay ? 2 : 1);
        if (layoutManager != null && scroll) {
            layoutManager.scrollToPosition(0);
        }
    }

    /** Adds older messages above the shown ones; {@code reverse} when they come oldest first. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        if (messages.isEmpty()) {
            return;
        }
        if (reverse) {
            Collections.reverse(messages);
        }
        if (!items.isEmpty()) {
            int last = items.size() - 1;
            if (items.get(last).item instanceof Date
                    && isSameDay(messages.get(0).getCreatedAt(), (Date) items.get(last).item)) {
                items.remove(last);
                notifyItemRemoved(last);
            }
        }
        int oldSize = items.size();
        for (int i = 0; i < messages.size(); i++) {
            MESSAGE message = messages.get(i);
            items.add(new Wrapper(message));
            if (i + 1 == messages.size() || !isSameDay(message.getCreatedAt(), messages.get(i + 1).getCreatedAt())) {
                items.add(new Wrapper(message.getCreatedAt()));
            }
        }
        notifyItemRangeInserted(oldSize, items.size() - oldSize);
    }

    /** Replaces the shown message with the same id; false when there is none. */
    public boolean update(MESSAGE message) {
        int position = getMessagePositionById(message.getId());
        if (position < 0) {
            return false;
        }
        items.set(position, new Wrapper(message));
        notifyItemChanged(position);
        return true;
    }

    /** Removes these messages and the date headers left without messages. */
    public void delete(List<MESSAGE> messages) {
        boolean deleted = false;
        for (MESSAGE message : messages) {
            int index = getMessagePositionById(message.getId());
            if (index >= 0) {
                items.remove(index);
                notifyItemRemoved(index);
                deleted = true;
            }
        }
        if (deleted) {
            removeEmptyDateHeaders();
        }
    }

    public void deleteSelectedMessages() {
        delete(getSelectedMessages());
        unselectAllItems();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** A long press then starts selecting; taps toggle messages while any is selected. */
    public void enableSelectionMode(SelectionListener selectionListener) {
        if (selectionListener == null) {
            throw new IllegalArgumentException("SelectionListener must not be null");
        }
        this.selectionListener = selectionListener;
    }

    public void disableSelectionMode() {
        selectionListener = null;
        unselectAllItems();
    }

    /** The selected messages, newest first. */
    @SuppressWarnings("unchecked")
    public ArrayList<MESSAGE> getSelectedMessages() {
        ArrayList<MESSAGE> selected = new ArrayList<>();
        for (Wrapper wrapper : items) {
            if (wrapper.item instanceof IMessage && wrapper.isSelected) {
                selected.add((MESSAGE) wrapper.item);
            }
        }
        return selected;
    }

    public void unselectAllItems() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected) {
                items.get(i).isSelected = false;
                notifyItemChanged(i);
            }
        }
        isSelectionModeEnabled = false;
        selectedItemsCount = 0;
        notifySelectionChanged();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> onMessageClickListener) {
        this.onMessageClickListener = onMessageClickListener;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> onMessageLongClickListener) {
        this.onMessageLongClickListener = onMessageLongClickListener;
    }

    void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    void onLoadMore(int page, int total) {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(page, total);
        }
    }

    private void removeEmptyDateHeaders() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).item instanceof Date && (i == 0 || items.get(i - 1).item instanceof Date)) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    private int getMessagePositionById(String id) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i).item;
            if (item instanceof IMessage && ((IMessage) item).getId().contentEquals(id)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isPreviousSameDate(int position, Date date) {
        return items.size() > position && items.get(position).item instanceof IMessage
                && isSameDay(date, ((IMessage) items.get(position).item).getCreatedAt());
    }

    private static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.ERA) == b.get(Calendar.ERA) && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedItemsCount);
        }
    }

    @SuppressWarnings("unchecked")
    private View.OnClickListener getMessageClickListener(Wrapper wrapper) {
        return view -> {
            if (selectionListener != null && isSelectionModeEnabled) {
                wrapper.isSelected = !wrapper.isSelected;
                selectedItemsCount += wrapper.isSelected ? 1 : -1;
                isSelectionModeEnabled = selectedItemsCount > 0;
                notifySelectionChanged();
                notifyItemChanged(getMessagePositionById(((IMessage) wrapper.item).getId()));
            } else if (onMessageClickListener != null) {
                onMessageClickListener.onMessageClick((MESSAGE) wrapper.item);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private View.OnLongClickListener getMessageLongClickListener(Wrapper wrapper) {
        return view -> {
            if (selectionListener == null) {
                if (onMessageLongClickListener != null) {
                    onMessageLongClickListener.onMessageLongClick((MESSAGE) wrapper.item);
                }
            } else {
                isSelectionModeEnabled = true;
                view.performClick();
            }
            return true;
        };
    }

    private static class Wrapper {
        final Object item;
        boolean isSelected;

        Wrapper(Object item) {
            this.item = item;
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }
}
