/*
 * Handles a long press on a regular live row: it reports the captured item through
 * LiveClickListener.onItemLongClick and returns true, which marks the press as consumed so no
 * ordinary click follows.
 */
package app.adapter;

import android.view.View;

public class LiveLongClickListener implements View.OnLongClickListener {

    public final LiveRecycleAdapter.LiveClickListener clickListener;
    public final Object item;

    public LiveLongClickListener(LiveRecycleAdapter.LiveViewHolder holder,
                                 LiveRecycleAdapter.LiveClickListener listener, Object liveModel) {
        this.clickListener = listener;
        this.item = liveModel;
    }

    @Override
    public boolean onLongClick(View view) {
        clickListener.onItemLongClick(item);
        return true;
    }
}
