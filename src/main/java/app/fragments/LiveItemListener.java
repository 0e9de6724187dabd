/*
 * Handles taps on live channel rows. A tap opens the channel and logs a LOG_LIVE event with its
 * id, while a long press shows the channel's options. The fragment is kept only to supply the
 * context for both calls.
 */
package app.fragments;

import com.talroren.liveshai.models.data.LiveModel;

import app.adapter.LiveRecycleAdapter;

import com.talroren.liveshai.app.utils.CommonUtils;

public class LiveItemListener implements LiveRecycleAdapter.LiveClickListener {

    public final LiveFragment fragment;

    public LiveItemListener(LiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemLongClick(Object item) {
        CommonUtils.showLiveOptions(fragment.getContext(), (LiveModel) item, null);
    }

    @Override
    public void onItemClick(Object item) {
        LiveModel live = (LiveModel) item;
        CommonUtils.openLive(fragment.getContext(),live);

        // log the live item
        CommonUtils.logEvent(fragment.getContext(), "LOG_LIVE", live.getIdLive());
    }
}
