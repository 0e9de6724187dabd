/*
 * Shows the saved favourite series as a three-column grid, and rebuilds the list each time the
 * fragment resumes. onCreateView only starts ads and sets up the grid. onResume reads every row of
 * the favourite table and parses the JSON in its third column into SeriesModel objects. It then
 * passes them to CommonUtils.loadNativeAds and attaches a new SeriesRecycleAdapter, so changes
 * made while the fragment was away show on return.
 */
package app.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.HomeActivity;
import com.talroren.liveshai.models.data.SeriesModel;

import app.adapter.SeriesRecycleAdapter;
import app.config.SeriesDatabaseHelper;

import com.talroren.liveshai.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FavouriteFragment extends Fragment {

    public RecyclerView recycleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate layout
        View rootView = inflater.inflate(R.layout.fragment_favourite, container, false);

        CommonUtils.initAds(getContext());

        // init instance of recycle view
        recycleView = (RecyclerView) rootView.findViewById(R.id.recycleview);

        // Set the layout manager for recycle View
        recycleView.setLayoutManager(new GridLayoutManager(getContext(),3));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on the shared HomeActivity instance before the guards below, so it
        // needs its own context check.
        if(getContext() != null)
            HomeActivity.instance.setActionBarTitle(getContext().getResources().getString(R.string.favourites));

        // check for Ui items
        if (getContext() == null) return;
        if (getActivity() == null) return;

        // adapter
        List<Object> seriesItems = new ArrayList<>();
        SeriesRecycleAdapter seriesAdapter = new SeriesRecycleAdapter(getContext(),
                seriesItems,
                R.layout.item_series,
                R.layout.item_series_ad,
                R.layout.item_series_ad_startapp,
                new SeriesClickListener(FavouriteFragment.this));

        // database open helper
        SQLiteOpenHelper databaseHelper = new SeriesDatabaseHelper(getContext());

        // series json list
        ArrayList<SeriesModel> series = new ArrayList<>();

        // open database
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Runs in onResume on the main thread; an empty table gives an empty grid, not an error.
        Cursor cursor = db.rawQuery("SELECT  * FROM favourite",null);

        // insert the series
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            for(int i =0; i<cursor.getCount(); i++){
                // Column index 2 holds the series JSON, and each row builds its own Gson instance.
                series.add(new Gson().fromJson(cursor.getString(2), SeriesModel.class));
                cursor.moveToNext();
            }
        }

        // close
        cursor.close();
        // Closed before the list is used, since the parsed models no longer need the cursor.
        db.close();

        // add to the adapter
        seriesItems.addAll(series);

        // Takes both the list and the adapter, so it runs after the favourites are added and
        // before the adapter is attached.
        CommonUtils.loadNativeAds(getContext(),seriesItems,seriesAdapter,3);

        // set the adapter
        recycleView.setAdapter(seriesAdapter);
    }
}
