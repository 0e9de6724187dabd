/*
 * Handles taps on a series grid cell: the item is cast to SeriesModel, opened through CommonUtils,
 * and a "LOG_SERIES" event is logged with the series name. Long presses do nothing.
 */
package app.fragments;

import com.talroren.liveshai.models.data.SeriesModel;

import app.adapter.SeriesRecycleAdapter;
import com.talroren.liveshai.app.utils.CommonUtils;

public class SeriesSelectListener implements SeriesRecycleAdapter.SeriesClickListener {

	public final SeriesFragment owner;

	public SeriesSelectListener(SeriesFragment owner) {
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
