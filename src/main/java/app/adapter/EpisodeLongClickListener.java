/*
 * Long-press handler for an episode row that passes its stored item to onEpisodeLongPress, through
 * a cast of the listener to EpisodePlayListener. It returns true so the press is consumed and no
 * tap follows.
 */
package app.adapter;

import android.view.View;

import app.fragments.EpisodePlayListener;

public class EpisodeLongClickListener implements View.OnLongClickListener {

    public final Object item;
    public final EpisodeAdapter.EpisodeClickListener listener;

    public EpisodeLongClickListener(EpisodeAdapter.EpisodeViewHolder holder
            , EpisodeAdapter.EpisodeClickListener object
            , Object model) {

        listener = object;
        item = model;
    }

    @Override
    public boolean onLongClick(View v) {

        ((EpisodePlayListener) listener).onEpisodeLongPress(item);
        return true;
    }
}
