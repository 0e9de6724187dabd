/*
 * Handles a long press on a series row: it reports the captured item through
 * SeriesClickListener.onItemLongClick and returns true to consume the press, so no ordinary click
 * follows.
 */
package app.adapter;

import android.view.View;

public class SeriesLongClickListener implements View.OnLongClickListener {

    public final SeriesRecycleAdapter.SeriesClickListener clickListener;
    public final Object item;

    public SeriesLongClickListener(SeriesRecycleAdapter.SeriesViewHolder holder,
                                   SeriesRecycleAdapter.SeriesClickListener listener, Object series) {
        this.clickListener = listener;
        this.item = series;
    }

    @Override
    public boolean onLongClick(View view) {
        clickListener.onItemLongClick(item);
        return true;
    }
}
