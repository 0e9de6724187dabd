/*
 * Lists the day's matches from the sport server in a swipe-to-refresh list. onCreateView
 * initialises ads, asks NetworkService for tv channels of topic ar_4 (the same pair
 * MatchItemClickListener later reads from AppPreferences), inflates the layout, stores
 * swipeRefresh and calls loadMatches. loadMatches turns the spinner on, fetches "getMatches" with
 * UrlTask, and in the callback either builds a new adapter with matches and native ads or shows
 * the error text in a snackbar; the spinner is turned off on both paths. Swiping reloads only
 * while a network is available.
 */
package app.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.MatchesRecycleAdapter;
import app.config.AppPreferences;
import app.network.UrlTask;

import com.google.android.material.snackbar.Snackbar;
import com.talroren.liveshai.R;
import com.talroren.liveshai.models.data.MatchModel;
import com.talroren.liveshai.services.NetworkService;

import com.google.gson.Gson;
import com.talroren.liveshai.app.utils.CommonUtils;

import java.util.ArrayList;

import app.logging.AppLogger;

import org.json.JSONArray;

public class MatchesOfDayFragment extends Fragment {


    /**
     * Set in onCreateView before the first loadMatches call; loadMatches uses it at once, so it
     * must not be called earlier.
     */
    public SwipeRefreshLayout swipeRefresh;

    public final void loadMatches(final View view) {
        swipeRefresh.setRefreshing(true);

        // The endpoint name is appended with no separator, so the stored sport server URL must end
        // with "/": "base/" gives "base/getMatches".
        String serverUrl = AppPreferences.getSettings(getContext()).getSportServerUrl() + "getMatches";

        UrlTask urlTask = new UrlTask(getContext(), (state, result) -> {
            if (state.equals("success")) {
                ArrayList<MatchModel> matches = new ArrayList<>();
                // A malformed element stops parsing; the matches parsed before it are still shown.
                try {
                    Gson jsonMapper = new Gson();
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        matches.add(jsonMapper.fromJson(jsonArray.getJSONObject(i).toString(), MatchModel.class));
                    }
                } catch (Exception ignored) {

                }

                try {
                    // Skips building the list when the fragment has been detached before the
                    // response arrived.
                    if (getContext() != null) {
                        RecyclerView allChannels = view.findViewById(R.id.recycleview);
                        allChannels.setLayoutManager(new LinearLayoutManager(getContext()));
                        // The same RecyclerView is reused on every refresh, so the divider is
                        // added only once; without this check the dividers would stack up on each
                        // reload.
                        if (allChannels.getItemDecorationCount() == 0) allChannels.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                        ArrayList<Object> liveItems = new ArrayList<>();

                        MatchesRecycleAdapter matchesRecycleAdapter = new MatchesRecycleAdapter(getContext(), liveItems, R.layout.item_match, R.layout.item_match_ad, R.layout.item_match_ad_startapp, new MatchItemClickListener(MatchesOfDayFragment.this, allChannels));


                        // liveItems holds the matches as plain Objects so that loadNativeAds can
                        // work on the same list next to them.
                        liveItems.addAll(matches);

                        // Passes the list, the adapter and the number 3 to
                        // CommonUtils.loadNativeAds.
                        CommonUtils.loadNativeAds(getContext(), liveItems, matchesRecycleAdapter, 3);

                        allChannels.setAdapter(matchesRecycleAdapter);
                    }
                } catch (Throwable t) {
                    AppLogger.logger.log("lana_test: setupRecyclerView: error = %s", t.getMessage());
                }

                swipeRefresh.setRefreshing(false);
                AppLogger.logger.log("Lana_test: MatchesOfDayFragment: result = %s", result);
            } else {
                // The snackbar needs an attached activity for its colours; when detached, only the
                // spinner is stopped.
                if (getActivity() != null) {
                    String message = result;
                    FragmentActivity activity = getActivity();
                    Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(activity, R.color.Primary_text_white));
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    snackbar.show();
                }
                swipeRefresh.setRefreshing(false);
            }

        });
        urlTask.execute(serverUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        CommonUtils.initAds(getContext());

        //request channels
        NetworkService.requestLiveByTopic(getContext(), "tv", "ar_4");

        final View view = inflater.inflate(R.layout.fragment_matches_of_day, container, false);

        swipeRefresh = view.findViewById(R.id.swipeContainer);

        // The first load runs without the network check that the refresh listener applies.
        loadMatches(view);

        swipeRefresh.setOnRefreshListener(() -> {
            // With no context or no network the spinner is stopped at once, and the message is
            // anchored to the activity's toolbar instead of this view.
            if (getContext() != null && CommonUtils.isNetworkAvailable(getContext())) {
                loadMatches(view);
            } else {
                swipeRefresh.setRefreshing(false);
                if (getActivity() != null) {
                    View toolbar = getActivity().findViewById(R.id.my_toolbar);
                    String message = getResources().getString(R.string.message_no_internet);
                    FragmentActivity activity = getActivity();
                    Snackbar snackbar = Snackbar.make(toolbar, message, Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(activity, R.color.Primary_text_white));
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    snackbar.show();
                }
            }
        });

        // Configure the refreshing colors
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark);

        return view;
    }

}
