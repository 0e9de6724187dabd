package app.fragments;

import com.talroren.liveshai.models.data.EpisodeDateModel;

import app.adapter.HistorySeriesAdapter;

import d.f.b.f.h0.j0;

/**
 * Item clicks only do something; a long press is ignored. Items must be EpisodeDateModel, or the
 * cast throws ClassCastException.
 */
public class HistoryItemListener implements HistorySeriesAdapter.HistorySeriesClickListener {


    public final HistoryFragment fragment;

    public HistoryItemListener(HistoryFragment fragment){

        this.fragment = fragment;

    }

    @Override
    public void onItemLongClick(Object item) {
    }

    @Override
    public void onItemClick(Object item) {
        // cast to episode
        EpisodeDateModel episode = (EpisodeDateModel) item;
        // Only the episode's series is passed on.
        j0.a(fragment.getContext(),episode.getSeriesModel());
    }
}
