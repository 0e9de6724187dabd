/*
 * Opens the series of a tapped history episode and ignores long presses. It keeps the fragment
 * only to get a context, and the cast expects the tapped item to be an EpisodeDateModel.
 */
package app.fragments;

import com.talroren.liveshai.models.data.EpisodeDateModel;

import app.adapter.HistorySeriesAdapter;

import com.talroren.liveshai.app.utils.CommonUtils;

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
        CommonUtils.openSeries(fragment.getContext(),episode.getSeriesModel());
    }
}
