/*
 * Long-press handler for a history row that passes its stored item to onItemLongClick, through a
 * cast of the listener to HistoryItemListener. It returns true so the press is consumed and no tap
 * follows.
 */
package app.adapter;

import android.view.View;

import app.fragments.HistoryItemListener;

public class HistorySeriesLongClickListener implements View.OnLongClickListener {

    public final Object item;
    public final HistorySeriesAdapter.HistorySeriesClickListener listener;

    public HistorySeriesLongClickListener(HistorySeriesAdapter.HistorySeriesViewHolder holder
            , HistorySeriesAdapter.HistorySeriesClickListener object
            , Object model) {

        listener = object;
        item = model;
    }

    @Override
    public boolean onLongClick(View v) {

        ((HistoryItemListener) listener).onItemLongClick(item);
        return true;
    }
}
