package app.fragments;

import app.adapter.EpisodeAdapter;

/**
 * What an episode list's listener does with an EpisodeDateModel; EpisodeAdapter and
 * EpisodeLongClickListener cast their listener to this type.
 */
public interface EpisodePlayListener extends EpisodeAdapter.EpisodeClickListener {

    void playEpisode(Object episode);

    void onEpisodeLongPress(Object episode);
}
