/*
 * Parses the series from its JSON argument, shows its title, image and favourite state, then
 * fetches the episode list asynchronously into the list shared with the adapter. The fragment is
 * the adapter's play listener: playing an episode writes it to the history table before starting
 * ShowActivity, and onResume refreshes the rows so those history changes show. Favourite state is
 * read from the database whenever it is needed rather than kept in a field.
 */
package app.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.HomeActivity;
import com.talroren.liveshai.activities.ShowActivity;
import com.talroren.liveshai.app.utils.CommonUtils;
import com.talroren.liveshai.models.data.EpisodeDateModel;
import com.talroren.liveshai.models.data.SeriesModel;
import com.talroren.liveshai.models.data.ShowModel;

import app.adapter.EpisodeAdapter;
import app.config.AppPreferences;
import app.config.SeriesDatabaseHelper;
import app.network.FetchEpisodeAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One series: its story and episodes, fetched from the file server's episode list for the series
 * id (argument "series", the series as JSON). The user marks the series as favourite here, and a
 * played episode goes to the history; both live in Series_Database.
 */
public class EpisodesFragment extends Fragment implements EpisodePlayListener {

    /**
     * Set first in onCreateView; every other method here reads it.
     */
    public SeriesModel series;
    /**
     * Shared with EpisodeAdapter: EpisodeDateModel rows plus any native ad.
     */
    public List<Object> episodeItems = new ArrayList<>();
    public EpisodeAdapter adapter;
    public TextView storyText;
    public Button favouriteButton;

    public EpisodesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_episodes, container, false);
        series = new Gson().fromJson(getArguments().getString("series"), SeriesModel.class);

        CommonUtils.initAds(getContext());

        ((TextView) view.findViewById(R.id.title_textView)).setText(series.getName());
        // A blank image URL skips Glide and leaves the layout's own image.
        if (!CommonUtils.isBlank(series.getImage())) {
            Glide.with(this).load(series.getImage()).into((ImageView) view.findViewById(R.id.imageView));
        }
        storyText = view.findViewById(R.id.story_textView);

        favouriteButton = view.findViewById(R.id.favourite_button);
        showFavourite();
        favouriteButton.setOnClickListener(v -> {
            // The state is read again at click time, not taken from the button text, so the toggle
            // follows the table.
            SeriesDatabaseHelper helper = new SeriesDatabaseHelper(getContext());
            boolean favourite = helper.isFavouriteSeries(series);
            SQLiteDatabase db = helper.getWritableDatabase();
            if (favourite) {
                // Removal matches on the series id, so every row with that id goes.
                db.delete("favourite", "favourite_id=?", new String[]{series.getId()});
            } else {
                ContentValues values = new ContentValues();
                values.put("favourite_id", series.getId());
                // The whole series is kept as JSON, so a row alone can rebuild it.
                values.put("favourite_item", new Gson().toJson(series));
                db.insert("favourite", null, values);
            }
            // Closed before showFavourite, which opens its own helper to read the new state.
            db.close();
            showFavourite();
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new EpisodeAdapter(getContext(), episodeItems, R.layout.item_episode,
                R.layout.item_live_ad, R.layout.item_live_ad_startapp, this);
        recyclerView.setAdapter(adapter);

        loadEpisodes();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            HomeActivity.instance.setActionBarTitle(series.getName());
            // Rows of episodes played meanwhile get their history background.
            adapter.notifyDataSetChanged();
        }
    }

    public final void showFavourite() {
        boolean favourite = new SeriesDatabaseHelper(getContext()).isFavouriteSeries(series);
        favouriteButton.setText(favourite ? R.string.favourite_remove : R.string.favourite_add);
    }

    public final void loadEpisodes() {
        // Base + "episodes/" + series id, e.g. series "7" gives base + "episodes/7"; the base must
        // end with a separator.
        String url = AppPreferences.getSettings(getContext()).getFileServerUrl() + "episodes/" + series.getId();
        new FetchEpisodeAsyncTask(getContext(), (status, message, episodeModel) -> {
            // Stops if the fragment was detached while the request ran.
            if (getContext() == null) return;
            if (!status.equals("success")) {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                return;
            }
            storyText.setText(episodeModel.story);
            // Cleared before parsing so a reload does not append duplicates; if entry three lacks
            // "url", entries one and two stay and the toast shows.
            episodeItems.clear();
            try {
                // "episodes" is a JSON array of {name, url} sent as text.
                JSONArray episodes = new JSONArray(episodeModel.getEpisodes());
                for (int i = 0; i < episodes.length(); i++) {
                    JSONObject episode = episodes.getJSONObject(i);
                    episodeItems.add(new EpisodeDateModel(episode.getString("url"), episode.getString("name"), series));
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.message_try_again, Toast.LENGTH_LONG).show();
            }
            // The ad request and refresh run even after a parse error, so a partial list still
            // shows.
            CommonUtils.loadNativeAds(getContext(), episodeItems, adapter, 3);
            adapter.notifyDataSetChanged();
        }).execute(url);
    }

    /**
     * Records the episode as the newest history entry and plays it in ShowActivity.
     */
    @Override
    public void playEpisode(Object item) {
        EpisodeDateModel episode = (EpisodeDateModel) item;
        if (getContext() == null) return;

        SQLiteDatabase db = new SeriesDatabaseHelper(getContext()).getWritableDatabase();
        // Delete then insert keeps one row per episode URL, and a replayed episode becomes the
        // newest.
        db.delete("history", "history_id=?", new String[]{episode.getUrl()});
        ContentValues values = new ContentValues();
        values.put("history_id", episode.getUrl());
        values.put("history_item", new Gson().toJson(episode));
        db.insert("history", null, values);
        db.close();

        // ShowActivity gets the title "series name - episode name" plus the series id, name and
        // image.
        ShowModel show = new ShowModel();
        show.title = series.getName() + " - " + episode.getName();
        show.url = episode.getUrl();
        show.image = series.getImage();
        show.id = series.getId();
        show.parent = series.getName();
        Intent intent = new Intent(getContext(), ShowActivity.class);
        intent.putExtra("SHOW_MODEL", new Gson().toJson(show));
        startActivity(intent);
    }

    /**
     * Long press on an episode does nothing here.
     */
    @Override
    public void onEpisodeLongPress(Object item) {
    }
}
