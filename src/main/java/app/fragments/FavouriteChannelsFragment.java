/*
 * Shows the favourite channels from ChannelDatabaseHelper, with a native ad mixed in, through
 * LiveRecycleAdapter. onResume reloads the list and sends every stored id to NetworkService in one
 * request. The EventBus subscription, held from onStart to onStop, reloads the list whenever
 * RefreshFavouriteLive is posted, e.g. after showLiveOptions adds or removes a channel.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.HomeActivity;
import com.talroren.liveshai.app.utils.CommonUtils;
import com.talroren.liveshai.models.data.LiveModel;
import com.talroren.liveshai.models.event.RefreshFavouriteLive;
import com.talroren.liveshai.services.NetworkService;

import app.adapter.LiveRecycleAdapter;
import app.config.ChannelDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * The channels the user marked as favourite, read from Channels_Database. On each resume the
 * stored channels are asked from the server by id, and the list is read again when
 * RefreshFavouriteLive reports them updated.
 */
public class FavouriteChannelsFragment extends Fragment implements LiveRecycleAdapter.LiveClickListener {

    public RecyclerView recyclerView;
    public LiveRecycleAdapter liveAdapter;
    /**
     * Shared with the adapter: LiveModel rows plus any native ad.
     */
    public List<Object> liveItems = new ArrayList<>();

    public FavouriteChannelsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);

        CommonUtils.initAds(getContext());

        recyclerView = view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        liveAdapter = new LiveRecycleAdapter(getContext(), liveItems, R.layout.item_live,
                R.layout.item_live_ad, R.layout.item_live_ad_startapp, this);
        recyclerView.setAdapter(liveAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() == null) return;
        HomeActivity.instance.setActionBarTitle(getString(R.string.favourite_channels));

        ArrayList<LiveModel> channels = loadChannels();
        // With no favourites stored, no request is sent.
        if (!channels.isEmpty()) {
            // The ids go as one JSON array string, e.g. ids "12" and "40" become ["12","40"].
            JSONArray ids = new JSONArray();
            for (LiveModel channel : channels) {
                ids.put(channel.getIdLive());
            }
            NetworkService.requestLiveById(getContext(), ids.toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events only reach the fragment while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshFavouriteLive event) {
        if (getContext() != null) {
            // The returned list is not needed here; only the refill matters.
            loadChannels();
        }
    }

    /**
     * Refills the list from the database and returns the stored channels.
     */
    public final ArrayList<LiveModel> loadChannels() {
        ArrayList<LiveModel> channels = new ChannelDatabaseHelper(getContext()).getFavouriteChannels();
        liveItems.clear();
        liveItems.addAll(channels);
        // Each reload replaces the list and asks for a fresh ad for index 3.
        CommonUtils.loadNativeAds(getContext(), liveItems, liveAdapter, 3);
        liveAdapter.notifyDataSetChanged();
        return channels;
    }

    @Override
    public void onItemClick(Object item) {
        LiveModel live = (LiveModel) item;
        CommonUtils.openLive(getContext(), live);
        CommonUtils.logEvent(getContext(), "LOG_LIVE", live.getIdLive());
    }

    @Override
    public void onItemLongClick(Object item) {
        // No window is passed; showLiveOptions builds its dialog from the context alone.
        CommonUtils.showLiveOptions(getContext(), (LiveModel) item, null);
    }
}
