/*
 * Shows a three-column grid of series read from a JSON array cached in the "Shai" shared
 * preferences, rebuilt after each background fetch. onCreateView sets up the grid, the
 * swipe-to-refresh control and a title adapter, then calls loadSeries. Each load, whether initial
 * or from a swipe, starts FetchSeriesAsyncTask with the "url" argument. Its callback parses the
 * cached "series" value into the parallel series and titles lists and installs a new grid adapter
 * with native ads mixed in. The options menu adds a search box whose suggestions come from titles;
 * picking one opens the series at that title's index.
 */
package app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.HomeActivity;
import com.talroren.liveshai.models.data.SeriesModel;

import com.talroren.liveshai.app.utils.CommonUtils;
import com.google.gson.Gson;
import app.adapter.SeriesRecycleAdapter;
import app.network.FetchSeriesAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SeriesFragment extends Fragment {

	public RecyclerView recyclerView;
	/**
	 * Parsed series in the same order as titles, so an index in one points at the matching entry
	 * in the other; cleared and refilled by every fetch callback.
	 */
	public List<SeriesModel> series;
	public SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Search suggestion adapter backed by titles; reassigned when the options menu is built, and
	 * the reload notifies whichever instance the field holds at that time.
	 */
	public ArrayAdapter<String> adapter;
	/**
	 * Series names, used both as search suggestions and, through indexOf, to find the chosen
	 * series' position in series.
	 */
	public List<String> titles;

	public SeriesFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_series, container, false);

		// Without this, onCreateOptionsMenu is not called for this fragment and the search item
		// never appears.
		setHasOptionsMenu(true);
		CommonUtils.initAds(getContext());
		recyclerView = view.findViewById(R.id.recycleview);
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

		series = new ArrayList<>();
		titles = new ArrayList<>();
		if (getContext() != null) {
			adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, titles);
		}

		mSwipeRefreshLayout = view.findViewById(R.id.swipeContainer);

		// A swipe reloads only when the network is available; otherwise the spinner is stopped and
		// a snackbar is shown under the toolbar.
		mSwipeRefreshLayout.setOnRefreshListener(() -> {

			if (CommonUtils.isNetworkAvailable(getContext())) {
				loadSeries();
			} else {
				mSwipeRefreshLayout.setRefreshing(false);
				if (getActivity() != null) {
					View view1 = getActivity().findViewById(R.id.my_toolbar);
					String message = getResources().getString(R.string.message_no_internet);
					FragmentActivity activity = getActivity();
					// Duration 0 is Snackbar.LENGTH_LONG.
					Snackbar snackbar = Snackbar.make(view1, message, 0);
					View snackbarView = snackbar.getView();
					snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
					TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);
					snackbarText.setTextColor(ContextCompat.getColor(activity, R.color.Primary_text_white));
					snackbarText.setGravity(Gravity.CENTER_HORIZONTAL);
					snackbar.show();
				}
			}

		});
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_blue_light, android.R.color.holo_blue_dark);

		// First load runs as soon as the view exists, so the grid fills without a swipe.
		loadSeries();

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		menuItem.getItemId();

		return true;

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.series_actionbarmenu, menu);

		super.onCreateOptionsMenu(menu, inflater);

		final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
		androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) myActionMenuItem.getActionView();

		// The SearchView's inner autocomplete text field, found through appcompat's
		// search_src_text id, so it can be styled and given suggestions.
		SearchView.SearchAutoComplete searchText = searchView.findViewById(R.id.search_src_text);

		searchText.setBackground(getResources().getDrawable(R.drawable.background_toolbar));
		searchText.setTextColor(Color.WHITE);
		searchText.setDropDownBackgroundResource(android.R.color.holo_blue_light);

		// A new adapter over the same titles list; because the field is replaced, the reload's
		// notifyDataSetChanged reaches the adapter that is attached here.
		if (getContext() != null) {
			adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, titles);
		}
		searchText.setAdapter(adapter);

		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {

				// Leaving the search field asks the activity to collapse its toolbar.
				if (!searchText.isFocused()) {
					HomeActivity.instance.collapseToolbar();
				}

			}
		});

		// The chosen text is looked up in titles and that index selects the series; with duplicate
		// names, indexOf returns the first match, so the first series with that name opens.
		searchText.setOnItemClickListener((adapterView, view, position, id) -> {

			String name = (String) adapterView.getItemAtPosition(position);
			searchText.setText(name);
			CommonUtils.openSeries(getContext(), series.get(titles.indexOf(name)));

		});

		// Both callbacks return false, so the SearchView keeps its default handling and
		// suggestions come only from the autocomplete adapter.
		searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				return false;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		if (getContext() != null) {
			// Set on every resume so the title is restored when the user comes back to this
			// screen.
			HomeActivity.instance.setActionBarTitle(getContext().getResources().getString(R.string.series));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * With no arguments the spinner is stopped and nothing is fetched; otherwise the spinner runs
	 * until the task's callback fires.
	 */
	public final void loadSeries() {

		Bundle bundle = getArguments();
		if (bundle == null) {
			mSwipeRefreshLayout.setRefreshing(false);
			return;
		}
		String url = bundle.getString("url");
		mSwipeRefreshLayout.setRefreshing(true);
		FetchSeriesAsyncTask asyncTask = new FetchSeriesAsyncTask(getContext(), (status, message) -> {

			// The spinner always stops first. A status other than "success" shows the message, but
			// the cached list is still re-read below, so a failed fetch shows the series stored
			// earlier.
			mSwipeRefreshLayout.setRefreshing(false);
			if (getActivity() != null) {
				if (!status.equals("success")) {
					View view = getActivity().findViewById(R.id.my_toolbar);
					FragmentActivity activity = getActivity();
					Snackbar snackbar = Snackbar.make(view, message, 0);
					View snackbarView = snackbar.getView();
					snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
					TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);
					snackbarText.setTextColor(ContextCompat.getColor(activity, R.color.Primary_text_white));
					snackbarText.setGravity(Gravity.CENTER_HORIZONTAL);
					snackbar.show();
				}
			}

			// Rebuilding only while attached, since the lookups below need a context and activity.
			if (getContext() != null && getActivity() != null) {
				List<Object> list = new ArrayList<>();
				// The list holds Object so ad entries can sit among SeriesModel items; one layout
				// is for series and two are for ad kinds.
				SeriesRecycleAdapter adapter = new SeriesRecycleAdapter(getContext(), list, R.layout.item_series, R.layout.item_series_ad, R.layout.item_series_ad_startapp, new SeriesSelectListener(this));

				// Both lists are cleared together before parsing so their indexes stay aligned.
				titles.clear();
				series.clear();
				try {
					Gson mapper = new Gson();
					SharedPreferences preferences = getContext().getSharedPreferences("Shai", Context.MODE_PRIVATE);
					// A missing or malformed stored value throws here; the catch below then leaves
					// series and titles empty and keeps the previous grid adapter.
					JSONArray array = new JSONArray(preferences.getString("series", ""));
					for (int i = 0; i < array.length(); i++) {
						SeriesModel series = mapper.fromJson(array.getJSONObject(i).toString(), SeriesModel.class);
						this.series.add(series);
						this.titles.add(series.getName());
					}
					list.addAll(this.series);
					// The list and adapter go to loadNativeAds before the adapter is attached to
					// the grid.
					CommonUtils.loadNativeAds(getContext(), list, adapter, 3);
					recyclerView.setAdapter(adapter);
					// Refreshes search suggestions from the titles just parsed.
					this.adapter.notifyDataSetChanged();
				} catch (Exception e) {
					// List is empty
				}
			}

		});

		asyncTask.execute(url);

	}

}
