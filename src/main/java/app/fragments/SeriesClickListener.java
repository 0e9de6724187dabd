package app.fragments;

import com.talroren.liveshai.models.data.SeriesModel;

import app.adapter.SeriesRecycleAdapter;
import com.talroren.liveshai.app.utils.CommonUtils;

/**
 * Opens a favourite series from FavouriteFragment's grid and logs its name under "LOG_SERIES".
 * Long clicks are ignored.
 */
public class SeriesClickListener implements SeriesRecycleAdapter.SeriesClickListener {

	public final FavouriteFragment owner;

	public SeriesClickListener(FavouriteFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(Object item) {
		SeriesModel series = (SeriesModel) item;
		CommonUtils.openSeries(owner.getContext(), series);
		CommonUtils.logEvent(owner.getContext(), "LOG_SERIES", series.getName());
	}

	@Override
	public void onItemLongClick(Object item) {}

}
