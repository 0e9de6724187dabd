/*
 * Robolectric tests that run the app's list adapters for channels with two kinds of ads, matches,
 * watch history and the language picker inside a bare activity, then read the bound rows and the
 * listener reports. Each test builds models or fake ads with the helpers, lays its list out
 * through show, finds rows with row and compares the strings or objects that listeners appended to
 * clicks in order. The default locale is saved when the class is built and restored after each
 * test, because the language test changes it.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.orhanobut.dialogplus.DialogPlus;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.talroren.liveshai.R;
import com.talroren.liveshai.app.utils.CommonUtils;
import com.talroren.liveshai.models.data.EpisodeDateModel;
import com.talroren.liveshai.models.data.LiveModel;
import com.talroren.liveshai.models.data.MatchModel;
import com.talroren.liveshai.models.data.SeriesModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.ads.admob.NativeAdLoadedListener;
import app.ads.startapp.StartAppNativeListener;
import app.fragments.HistoryItemListener;
import app.fragments.MatchItemHandler;
import app.ui.listeners.LanguageSelectListener;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Listeners append here in call order, and each test compares the whole list, so an extra or
     * reordered callback fails the test.
     */
    private final List<Object> clicks = new ArrayList<>();
    /**
     * Read before any test runs, so restoreLocale can put back the locale that the language pick
     * replaces.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Lays the list out in the activity and returns the row shown at {@code position}. */
    private static View row(RecyclerView list, int position) {
        // The returned holder is null for a position the RecyclerView has not bound; show's
        // 8000-pixel height is what lets the handful of rows used here be bound.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Measuring and laying out the root at a fixed 480 by 8000 runs the layout pass that creates
     * and binds the rows, so the test can read them right away.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, 480, 8000);
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 8000);
        return list;
    }

    private static LiveModel live(String name) {
        LiveModel live = new LiveModel();
        live.name = name;
        live.img_url = "";
        return live;
    }

    private static NativeAdDetails startAppAd(String title) {
        return new NativeAdDetails() {
            public String getImageUrl() { return ""; }
            public String getTitle() { return title; }
            // The description is derived from the title, so the ad titled "Game" must show "About
            // Game".
            public String getDescription() { return "About " + title; }
            // The row shows this rating as text, and the assertion expects "4.5" in its tvImageUrl
            // view.
            public float getRating() { return 4.5f; }
            public void registerViewForInteraction(View view) { }
        };
    }

    private static UnifiedNativeAd adMobAd(String headline) {
        return new UnifiedNativeAd() {
            public String getHeadline() { return headline; }
            public String getBody() { return "Body"; }
            public String getCallToAction() { return "Install"; }
            public void destroy() { }
        };
    }

    @Test
    public void channelListPlacesArrivingAdsAmongChannelsAndShowsEachInItsRow() {
        List<Object> items = new ArrayList<>();
        for (String name : new String[]{"One", "Two", "Three", "Four"}) {
            items.add(live(name));
        }
        // The three layouts are for a channel row, an AdMob ad row and a StartApp ad row; the
        // click listener turns each callback into a "click" or "long" entry with the channel name.
        LiveRecycleAdapter adapter = new LiveRecycleAdapter(activity, items, R.layout.item_live,
                R.layout.item_live_ad, R.layout.item_live_ad_startapp, new LiveRecycleAdapter.LiveClickListener() {
            public void onItemClick(Object obj) { clicks.add("click " + ((LiveModel) obj).getName()); }
            public void onItemLongClick(Object obj) { clicks.add("long " + ((LiveModel) obj).getName()); }
        });
        // As LiveFragment does; the ad SDKs then hand their ads to the listeners below.
        CommonUtils.loadNativeAds(activity, items, adapter, 3);
        StartAppNativeAd startApp = new StartAppNativeAd(activity) {
            @Override
            public ArrayList<NativeAdDetails> getNativeAds() {
                ArrayList<NativeAdDetails> ads = new ArrayList<>();
                ads.add(startAppAd("Game"));
                return ads;
            }
        };
        // The StartApp ad is asked for at position 3 among four channels, so the list becomes One,
        // Two, Three, Game, Four.
        new StartAppNativeListener(startApp, items, 3, adapter).onReceiveAd(startApp);
        // Position 9 is past the end of the six items, so the AdMob ad goes to the top: Shoes,
        // One, Two, Three, Game, Four, which moves Game to index 4.
        new NativeAdLoadedListener(items, 9, adapter).onUnifiedNativeAdLoaded(adMobAd("Shoes"));

        RecyclerView list = show(adapter);

        // An ad asked for beyond the end goes to the top; the other one sits at its position.
        assertEquals(6, adapter.getItemCount());
        // Type 0 is a channel, 1 an AdMob ad and 2 a StartApp ad, matching the order traced above.
        int[] types = {1, 0, 0, 0, 2, 0};
        for (int i = 0; i < types.length; i++) {
            assertEquals("view type at " + i, types[i], adapter.getItemViewType(i));
        }
        assertEquals("Shoes", ((TextView) row(list, 0).findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Install", ((TextView) row(list, 0).findViewById(R.id.ad_call_to_action)).getText().toString());
        assertEquals("One", ((TextView) row(list, 1).findViewById(R.id.textView)).getText().toString());
        View startAppRow = row(list, 4);
        assertEquals("Game", ((TextView) startAppRow.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("About Game", ((TextView) startAppRow.findViewById(R.id.tvDescription)).getText().toString());
        assertEquals("4.5", ((TextView) startAppRow.findViewById(R.id.tvImageUrl)).getText().toString());

        // With the AdMob ad at the top, row 2 holds "Two" and row 5 holds "Four", so the expected
        // reports name those channels.
        row(list, 2).performClick();
        row(list, 5).performLongClick();
        assertEquals(List.of("click Two", "long Four"), clicks);
    }

    @Test
    public void matchRowsHideMissingScoresAndReportToTheMatchHandler() {
        // This match has both scores and a date, so its score and date views stay visible.
        MatchModel played = new MatchModel();
        played.firstTeam = "Reds";
        played.secondtTeam = "Blues";
        played.firstTeamScore = "2";
        played.secondtTeamScore = "1";
        played.date = "20:00";
        // This match has no scores or date, and the assertions below expect both kinds of view to
        // be GONE for it.
        MatchModel coming = new MatchModel();
        coming.firstTeam = "Greens";
        coming.secondtTeam = "Whites";
        List<Object> items = new ArrayList<>(List.of(played, coming));
        MatchItemHandler handler = new MatchItemHandler() {
            public void onItemClick(Object match) { clicks.add("open " + ((MatchModel) match).firstTeam); }
            public void onItemHidden(Object match) { clicks.add("hide " + ((MatchModel) match).firstTeam); }
        };
        RecyclerView list = show(new MatchesRecycleAdapter(activity, items, R.layout.item_match,
                R.layout.item_match_ad, R.layout.item_match_ad_startapp, handler));

        View first = row(list, 0);
        View second = row(list, 1);
        assertEquals("2", ((TextView) first.findViewById(R.id.textView_1_result)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.textView_date).getVisibility());
        assertEquals("Whites", ((TextView) second.findViewById(R.id.textView_2_name)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.textView_1_result).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.textView_date).getVisibility());

        // A plain click reports the match to be opened and a long click reports it to be hidden;
        // the strings record which team came with each call.
        second.performClick();
        first.performLongClick();
        assertEquals(List.of("open Greens", "hide Reds"), clicks);
    }

    @Test
    public void historyRowsShowSeriesAboveEpisodeAndReportTheEpisode() {
        // Gson fills the series from the JSON keys n and p, and the name "Sea" appears as the
        // header of the history row.
        SeriesModel series = new com.google.gson.Gson().fromJson("{\"n\":\"Sea\",\"p\":\"\"}", SeriesModel.class);
        EpisodeDateModel episode = new EpisodeDateModel("u1", "Episode 3", series);
        List<Object> items = new ArrayList<>(List.of(episode));
        RecyclerView list = show(new HistorySeriesAdapter(activity, items, R.layout.item_history,
                R.layout.item_history_ad, R.layout.item_history_ad_startapp,
                new HistoryItemListener(null) {
                    // The click passes the episode object itself, checked by identity below, while
                    // the long click is only recorded as happening.
                    @Override public void onItemClick(Object obj) { clicks.add(obj); }
                    @Override public void onItemLongClick(Object obj) { clicks.add("long"); }
                }));

        assertEquals("Sea", ((TextView) row(list, 0).findViewById(R.id.header_textView)).getText().toString());
        assertEquals("Episode 3", ((TextView) row(list, 0).findViewById(R.id.footer_textView)).getText().toString());
        row(list, 0).performClick();
        row(list, 0).performLongClick();
        assertSame(episode, clicks.get(0));
        assertEquals("long", clicks.get(1));
    }

    @Test
    public void languageRowsFollowTheirPositionWhenRecycledAndAPickRestartsIntoSettings() {
        HashMap<String, String> languages = new HashMap<>();
        languages.put("English", "en");
        languages.put("Français", "fr");
        // HashMap iteration order is not fixed, so a throwaway adapter tells which code sits at
        // position 1, and the matching name is derived from it.
        String secondCode = (String) new StringMapAdapter(activity, R.layout.item_language, languages).getItem(1);
        String secondName = secondCode.equals("fr") ? "Français" : "English";
        // Saving that code as the chosen language before the real adapter is built makes row 1 the
        // marked current language and row 0 unmarked.
        activity.getSharedPreferences("Shai", Activity.MODE_PRIVATE).edit().putString("KEY_LANGUAGE", secondCode).commit();
        StringMapAdapter adapter = new StringMapAdapter(activity, R.layout.item_language, languages);

        View row = adapter.getView(0, null, null);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imageView).getVisibility());
        // Passing the first row as the view to reuse shows that the adapter rebinds both the title
        // and the check mark by position instead of keeping the old row's state.
        View recycled = adapter.getView(1, row, null);
        assertSame(row, recycled);
        assertEquals(secondName, ((TextView) recycled.findViewById(R.id.title_textView)).getText().toString());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.imageView).getVisibility());

        // The settings screen's language dialog: picking the other language saves it and starts the
        // activity again on its settings screen.
        DialogPlus dialog = DialogPlus.newDialog(activity).setAdapter(adapter)
                .setOnItemClickListener(new LanguageSelectListener(activity, activity)).create();
        dialog.show();
        ListView rows = activity.findViewById(R.id.dialogplus_list);
        // Row 0 holds the language that was not saved, so this pick changes the setting.
        rows.performItemClick(rows.getChildAt(0), 0, 0);

        String firstCode = (String) adapter.getItem(0);
        // The pick writes the chosen code into the same preferences file and key that the test set
        // up.
        assertEquals(firstCode, activity.getSharedPreferences("Shai", Activity.MODE_PRIVATE).getString("KEY_LANGUAGE", ""));
        assertEquals(firstCode, Locale.getDefault().getLanguage());
        // The activity finishes itself and starts a new instance of the same class, carrying
        // KEY_RELOAD so it reopens on its settings screen.
        assertTrue(activity.isFinishing());
        Intent restart = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getClass().getName(), restart.getComponent().getClassName());
        assertTrue(restart.hasExtra("KEY_RELOAD"));
    }
}
