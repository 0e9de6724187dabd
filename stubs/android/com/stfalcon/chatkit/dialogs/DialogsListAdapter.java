// Stand-in for ChatKit 0.3.3 (com.stfalcon.chatkit), which no registry serves: the adapter of a conversation list. It
// binds each dialog (name, time and text of the last message, unread count, photo) through the holder class and row
// layout it is given, and adds, replaces, removes and sorts dialogs.
package com.stfalcon.chatkit.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.talroren.liveshai.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Binds rows with the given layout and holder class but has no dialog style or dates formatter,
 * unlike ChatKit's adapter, which applies a DialogListStyle to each holder and accepts a
 * DatesFormatter.
 */
public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<DialogsListAdapter.BaseDialogViewHolder> {

    protected List<DIALOG> items = new ArrayList<>();
    private final int itemLayoutId;
    private final Class<? extends BaseDialogViewHolder> holderClass;
    private final ImageLoader imageLoader;
    private OnDialogClickListener<DIALOG> onDialogClickListener;
    private OnDialogLongClickListener<DIALOG> onDialogLongClickListener;

    public DialogsListAdapter(int itemLayoutId, Class<? extends BaseDialogViewHolder> holderClass, ImageLoader imageLoader) {
        this.itemLayoutId = itemLayoutId;
        this.holderClass = holderClass;
        this.imageLoader = imageLoader;
    }

    @Override
    public BaseDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        try {
            return holderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new UnsupportedOperationException("Cannot create " + holderClass.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseDialogViewHolder holder, int position) {
        holder.imageLoader = imageLoader;
        holder.onDialogClickListener = onDialogClickListener;
        holder.onDialogLongClickListener = onDialogLongClickListener;
        holder.onBind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Shows this list (kept, not copied). */
    public void setItems(List<DIALOG> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** Replaces the dialog with the same id, or adds it at the end. */
    public void upsertItem(DIALOG item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(item.getId())) {
                items.set(i, item);
                notifyItemChanged(i);
                return;
            }
        }
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void deleteById(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                items.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /** Newest last message first; dialogs without messages last. */
    public void sortByLastMessageDate() {
        Collections.sort(items, (first, second) -> {
            Date a = lastMessageDate(first);
            Date b = lastMessageDate(second);
            return a == null ? (b == null ? 0 : 1) : b == null ? -1 : b.compareTo(a);
        });
        notifyDataSetChanged();
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public void setOnDialogLongClickListener(OnDialogLongClickListener<DIALOG> onDialogLongClickListener) {
        this.onDialogLongClickListener = onDialogLongClickListener;
    }

    private static Date lastMessageDate(IDialog dialog) {
        IMessage last = dialog.getLastMessage();
        return last == null ? null : last.getCreatedAt();
    }

    public interface OnDialogClickListener<DIALOG extends IDialog> {
        void onDialogClick(DIALOG dialog);
    }

    public interface OnDialogLongClickListener<DIALOG extends IDialog> {
        void onDialogLongClick(DIALOG dialog);
    }

    public static abstract class BaseDialogViewHolder<DIALOG extends IDialog> extends ViewHolder<DIALOG> {
        protected ImageLoader imageLoader;
        protected OnDialogClickListener<DIALOG> onDialogClickListener;
        protected OnDialogLongClickListener<DIALOG> onDialogLongClickListener;

        public BaseDialogViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class DialogViewHolder<DIALOG extends IDialog> extends BaseDialogViewHolder<DIALOG> {
        protected View container;
        protected TextView tvName;
        protected TextView tvDate;
        protected TextView tvLastMessage;
        protected TextView tvBubble;
        protected ImageView ivAvatar;

        public DialogViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.dialogContainer);
            tvName = itemView.findViewById(R.id.dialogName);
            tvDate = itemView.findViewById(R.id.dialogDate);
            tvLastMessage = itemView.findViewById(R.id.dialogLastMessage);
            tvBubble = itemView.findViewById(R.id.dialogUnreadBubble);
            ivAvatar = itemView.findViewById(R.id.dialogAvatar);
            if (container == null) {
                container = itemView;
            }
        }

        /**
         * Sets only the name, an HH:mm time, the text, the unread count and the photo; ChatKit's
         * holder also shows the last sender's avatar and switches to its unread style when the
         * count is above zero.
         */
        @Override
        public void onBind(DIALOG dialog) {
            IMessage last = dialog.getLastMessage();
            tvName.setText(dialog.getDialogName());
            tvDate.setText(last == null || last.getCreatedAt() == null ? ""
                    : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(last.getCreatedAt()));
            tvLastMessage.setText(last == null ? "" : last.getText());
            tvBubble.setText(String.valueOf(dialog.getUnreadCount()));
            tvBubble.setVisibility(dialog.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            if (imageLoader != null && ivAvatar != null) {
                imageLoader.loadImage(ivAvatar, dialog.getDialogPhoto(), null);
            }
            container.setOnClickListener(view -> {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(dialog);
                }
            });
            container.setOnLongClickListener(view -> {
                if (onDialogLongClickListener != null) {
                    onDialogLongClickListener.onDialogLongClick(dialog);
                }
                return onDialogLongClickListener != null;
            });
        }
    }
}
