/*
 * Shows up to 50 watch-history entries as a three-column grid, and rebuilds it on every resume.
 * onCreateView starts ads and sets up the grid. onResume reads the history table by descending id
 * and parses the JSON in each row's third column into EpisodeDateModel objects. It hands them to
 * CommonUtils.loadNativeAds, then attaches a new HistorySeriesAdapter whose taps go to
 * HistoryItemListener.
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
import com.talroren.liveshai.models.data.EpisodeDateModel;

import app.adapter.HistorySeriesAdapter;
import app.config.SeriesDatabaseHelper;

import com.talroren.liveshai.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment {

    public RecyclerView recycleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate layout
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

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
        // The title is set on the shared HomeActivity instance before the context and activity
        // guards, so it checks the context itself.
        if(getContext() != null)
            HomeActivity.instance.setActionBarTitle(getContext().getResources().getString(R.string.history));

        // check for Ui items
        if (getContext() == null) return;
        if (getActivity() == null) return;

        // adapter
        List<Object> historyItems = new ArrayList<>();
        HistorySeriesAdapter historyAdapter = new HistorySeriesAdapter(getContext(),
                historyItems,
                R.layout.item_history,
                R.layout.item_history_ad,
                R.layout.item_history_ad_startapp,
                new HistoryItemListener(HistoryFragment.this));

        // database open helper
        SQLiteOpenHelper databaseHelper = new SeriesDatabaseHelper(getContext());

        // history json list
        ArrayList<EpisodeDateModel> history = new ArrayList<>();

        // open database
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Rows come highest id first and are capped at 50; a smaller table returns all its rows,
        // and an empty one gives an empty grid.
        Cursor cursor = db.rawQuery("SELECT  * FROM history ORDER BY id  DESC LIMIT 50",null);

        // insert the episodes
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            for(int i =0; i<cursor.getCount(); i++){
                // Column index 2 holds the episode JSON, and each row builds a new Gson instance.
                history.add(new Gson().fromJson(cursor.getString(2), EpisodeDateModel.class));
                cursor.moveToNext();
            }
        }

        // close
        cursor.close();
        // Both are closed before the list is used, since the parsed models no longer need them.
        db.close();

        // add to the adapter
        historyItems.addAll(history);

        // Runs after the entries are in the list and before the adapter is attached to the grid.
        CommonUtils.loadNativeAds(getContext(),historyItems,historyAdapter,3);

        // set the adapter
        recycleView.setAdapter(historyAdapter);
    }
}
