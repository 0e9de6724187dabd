/*
 * Builds a fixed list of two countries, hands it with the row and ad layouts to CountryAdapter,
 * and asks for one native ad aimed at position 3. The fragment is its own click listener: a click
 * swaps the content frame to SeriesFragment and keeps this screen on the back stack.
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
import com.talroren.liveshai.models.data.CountryModel;

import app.adapter.CountryAdapter;
import app.config.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries whose series the app lists. A tap opens SeriesFragment with that country's series
 * list URL on the file server.
 */
public class CountriesFragment extends Fragment implements CountryItemListener {

    public RecyclerView recyclerView;
    /**
     * Holds CountryModel rows and, once loaded, a native ad; typed Object so both kinds fit.
     */
    public List<Object> countryItems = new ArrayList<>();

    public CountriesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_countries, container, false);

        CommonUtils.initAds(getContext());

        recyclerView = view.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The field outlives the view, so returning from the back stack rebuilds the view; without
        // clearing, the two countries would be added again.
        countryItems.clear();
        countryItems.add(new CountryModel("ar", getString(R.string.country_arabic), R.drawable.ic_flag_ar));
        countryItems.add(new CountryModel("tr", getString(R.string.country_turkish), R.drawable.ic_flag_tr));

        CountryAdapter adapter = new CountryAdapter(getContext(), countryItems, R.layout.item_country,
                R.layout.item_live_ad, R.layout.item_live_ad_startapp, this);
        // One ad is asked for at index 3; loadNativeAds places it and tells the adapter when it
        // arrives.
        CommonUtils.loadNativeAds(getContext(), countryItems, adapter, 3);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            // Runs on every resume, so the title comes back after returning from SeriesFragment.
            HomeActivity.instance.setActionBarTitle(getString(R.string.series));
        }
    }

    @Override
    public void onCountryClick(Object item) {
        // The cast assumes the adapter only hands CountryModel rows to this listener.
        CountryModel country = (CountryModel) item;
        if (getActivity() == null) return;

        Bundle args = new Bundle();
        // No separator is added, so the base URL must end with one: a base ending in "/" and code
        // "tr" give base + "series/tr".
        args.putString("url", AppPreferences.getSettings(getContext()).getFileServerUrl() + "series/" + country.getCode());
        SeriesFragment fragment = new SeriesFragment();
        fragment.setArguments(args);
        // Replacing the frame while adding to the back stack lets Back return to the country list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent, fragment)
                .addToBackStack(CountriesFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void onCountryLongClick(Object item) {
    }
}
