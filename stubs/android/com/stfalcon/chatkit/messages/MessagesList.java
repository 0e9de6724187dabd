// Stand-in for ChatKit 0.3.3 (com.stfalcon.chatkit), which no registry serves: the message list view. It draws its
// adapter's items bottom-up (newest at the bottom) and asks the adapter for older pages when the user scrolls near
// the top.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

public class MessagesList extends RecyclerView {

    public MessagesList(Context context) {
        super(context);
    }

    /**
     * The attributes reach RecyclerView only. ChatKit's MessagesList also reads its style
     * attributes from them, such as bubble and text colours and sizes, and hands that style to the
     * adapter for its holders.
     */
    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public <MESSAGE extends IMessage> void setAdapter(MessagesListAdapter<MESSAGE> adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, true);
        setItemAnimator(new DefaultItemAnimator());
        setLayoutManager(layoutManager);
        adapter.setLayoutManager(layoutManager);
        addOnScrollListener(new OnScrollListener() {
            private int currentPage;
            private int previousTotal;
            private boolean loading = true;

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                int total = layoutManager.getItemCount();
                if (total < previousTotal) {
                    currentPage = 0;
                    previousTotal = total;
                    loading = total == 0;
                }
                if (loading && total > previousTotal) {
                    loading = false;
                    previousTotal = total;
                }
                if (!loading && lastVisible + 5 > total) {
                    currentPage++;
                    adapter.onLoadMore(currentPage, total);
                    loading = true;
                }
            }
        });
        super.setAdapter(adapter);
    }
}
