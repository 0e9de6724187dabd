/*
 * Handles a long press on a match row by casting the MatchClickListener to MatchItemHandler and
 * calling onItemHidden with the captured item, then returns true to consume the press. A listener
 * that is not a MatchItemHandler throws ClassCastException here.
 */
package app.adapter;

import android.view.View;

import app.fragments.MatchItemHandler;

public class MatchLongClickListener implements View.OnLongClickListener {

    public final MatchesRecycleAdapter.MatchClickListener clickListener;
    public final Object item;

    public MatchLongClickListener(MatchesRecycleAdapter.MatchViewHolder holder,
                                  MatchesRecycleAdapter.MatchClickListener listener,Object matchModel) {
        this.clickListener = listener;
        this.item = matchModel;
    }

    @Override
    public boolean onLongClick(View view) {
        ((MatchItemHandler) clickListener).onItemHidden(item);
        return true;
    }
}
