package app.fragments;

import app.adapter.MatchesRecycleAdapter;

/**
 * What a match list's listener does; MatchesRecycleAdapter and MatchLongClickListener cast their
 * listener to this type.
 */
public interface MatchItemHandler extends MatchesRecycleAdapter.MatchClickListener {

    void onItemClick(Object match);

    void onItemHidden(Object match);
}
