/*
 * Runs the real home activity through AppHost against the backend replacement and checks what the
 * user sees. Covered are the default topic's channels and their pictures, the topic search dialog,
 * the order in which back acts, series browsing into favourites and history, and favourite
 * channels refreshed from the server. setUp starts the backend, sets the topics-explanation flag,
 * launches the activity and waits for it; tearDown finishes it. Screen text is read through
 * AppHost, and the helpers wait for text, pick drawer items and tap rows.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;

import com.google.gson.Gson;
import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.HomeActivity;
import com.talroren.liveshai.activities.ShowActivity;
import com.talroren.liveshai.models.data.ShowModel;

import app.config.AppPreferences;
import app.config.ChannelDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import testsupport.AppHost;
import testsupport.TestBackend;

/** Screens of the home activity: the live list's topics and their search, series by country, favourites. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    private AppHost host;
    private HomeActivity home;

    @Before
    public void setUp() {
        host = new AppHost();
        TestBackend.start(host.app);
        // Sets the topics-explanation flag before launch; the tests expect the channel list as the
        // first screen.
        host.app.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit().putBoolean("KEY_EXPLAIN_TOPICS", true).apply();
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from another activity.
        host.app.startActivity(new Intent(host.app, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Gives the activity time to be created and drawn before host.activity() is read.
        host.settle(500);
        home = (HomeActivity) host.activity();
    }

    @After
    public void tearDown() {
        home.finish();
        host.settle(100);
    }

    private List<String> texts() {
        return host.texts(host.root());
    }

    private boolean shows(String text) {
        // Polls the visible text for up to 10 seconds, since lists fill in only after network
        // replies.
        return host.waitFor(() -> texts().contains(text), 10000);
    }

    /** Picks a drawer item; the screen changes once the drawer has closed. */
    private void drawer(int itemId) {
        // Opening and closing without animation lets the drawer finish at once; settle then lets
        // the fragment swap happen.
        home.drawerLayout.openDrawer(GravityCompat.START, false);
        home.navigationView.getMenu().performIdentifierAction(itemId, 0);
        home.drawerLayout.closeDrawer(GravityCompat.START, false);
        host.settle(300);
    }

    /** Taps (or long-presses) the list row that shows this text; what it starts is not run yet. */
    private void tapRow(String text, boolean longPress) {
        // The found view is the row's text; climbing parents reaches the first clickable ancestor,
        // so the row's own listener runs.
        View row = host.find(text);
        while (!row.isClickable()) row = (View) row.getParent();
        if (longPress) row.performLongClick(); else row.performClick();
    }

    @Test
    public void topicSearchPicksATopicAndItsChannelsShow() throws Exception {
        // the default tv topic's channels, from the bundled list
        assertTrue(shows("Drama One"));
        assertTrue(texts().contains("Family TV"));
        // the row's picture arrives: the one that the server serves for the channel
        ImageView picture = ((View) host.find("Drama One").getParent()).findViewById(R.id.imageView);
        // Pictures load asynchronously, so the test waits until the view holds a bitmap.
        assertTrue(host.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable, 10000));
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        URL served = new URL(AppPreferences.getLiveChannels(home, "tv", "ar_1").get(0).getImgUrl());
        // The served image is read straight from the channel's URL and compared, by one pixel,
        // with the bitmap the row shows.
        assertEquals(ImageIO.read(served).getRGB(0, 0), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        // Opens the topics dialog through the action bar menu item.
        host.menu("action_topics_list");
        LiveFragment live = (LiveFragment) home.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertTrue(live.topicsDialog.isShowing());
        assertTrue(texts().containsAll(List.of("Featured Arabic Channels", "News", "Sports")));

        SearchView.SearchAutoComplete search = live.topicsSearchView.findViewById(R.id.search_src_text);
        search.setText("spo");
        host.settle(300);
        // "ne" occurs inside "Channels", yet only one suggestion is expected, so the filter
        // matches from the start of a name or word, not anywhere inside it.
        assertEquals(1, search.getAdapter().getCount());
        assertEquals("Sports", search.getAdapter().getItem(0));
        search.setText("ne");
        host.settle(300);
        assertEquals(1, search.getAdapter().getCount());
        // The item click listener needs an AdapterView holding the suggestions; a throwaway
        // ListView over the same adapter stands in for tapping the dropdown, so position 0 is the
        // single "News" entry.
        ListView suggestions = new ListView(home);
        suggestions.setAdapter(search.getAdapter());
        search.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);

        assertTrue(shows("News 24"));
        assertTrue(texts().contains("World News"));
        assertFalse(texts().contains("Drama One"));
        // Choosing a topic is expected to store it as the tv topic, put its name in the title and
        // close the dialog.
        assertEquals("ar_2", AppPreferences.getTopic(home, "tv").getIdTopic());
        assertEquals("News", String.valueOf(home.getSupportActionBar().getTitle()));
        assertFalse(live.topicsDialog.isShowing());
    }

    @Test
    public void backClosesTheCategoriesListBeforeItAsksToExit() {
        assertTrue(shows("Drama One"));
        host.menu("action_topics_list");
        LiveFragment live = (LiveFragment) home.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertTrue(live.topicsDialog.isShowing());
        // The first back only closes the dialog, with no exit snackbar; the second shows the exit
        // prompt without finishing the activity.
        host.back();
        assertFalse(live.topicsDialog.isShowing());
        assertFalse(host.screen().contains("snackbar:"));
        assertTrue(texts().contains("Drama One"));
        host.back();
        assertTrue(host.screen().contains("snackbar: Press OK to exit"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void seriesOfACountryOpenTheirEpisodesWhichGoToFavouritesAndHistory() {
        // Series are reached by country, then by title, then by episode, each step waiting for the
        // next list.
        drawer(R.id.Series);
        host.click("Arabic series");
        assertTrue(shows("The Old Quarter"));
        host.click("The Old Quarter");
        assertTrue(shows("Episode 2"));
        assertTrue(texts().contains("Neighbours of an old quarter."));

        host.click("Add to favourites");
        assertNotNull(host.find("Remove from favourites"));

        // Robolectric records the ShowActivity intent without running it; the show travels as JSON
        // in SHOW_MODEL and is parsed back to check its url.
        tapRow("Episode 2", false);
        Intent play = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), play.getComponent().getClassName());
        ShowModel show = new Gson().fromJson(play.getStringExtra("SHOW_MODEL"), ShowModel.class);
        assertEquals("show_s_ar_1_2", show.getUrl());

        drawer(R.id.Favourite);
        assertTrue(shows("The Old Quarter"));
        drawer(R.id.History);
        assertTrue(shows("Episode 2"));
    }

    @Test
    public void aChannelMarkedFavouriteIsListedAndRefreshedFromTheServer() {
        assertTrue(shows("Family TV"));
        // A long press opens an options dialog whose first item toggles the favourite state.
        tapRow("Family TV", true);
        host.settle(300);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Add to favourite channels", options.getListView().getAdapter().getItem(0));
        options.getListView().performItemClick(null, 0, 0);
        host.settle(300);

        // a stale copy in the database is replaced by what the server sends for that id
        SQLiteDatabase db = new ChannelDatabaseHelper(home).getWritableDatabase();
        // Rewrites the stored JSON's name in place to make a stale copy; the favourites screen
        // must show the server's name for that id instead.
        db.execSQL("UPDATE favourite_channels SET favourite_channel = replace(favourite_channel, 'Family TV', 'Old name')");
        db.close();
        drawer(R.id.favourite_channels);
        assertTrue(shows("Family TV"));
        assertFalse(texts().contains("Old name"));
        // Only favourites are listed, so a non-favourite channel from the live list must not
        // appear.
        assertFalse(texts().contains("Drama One"));

        // The channel is now a favourite, so the same first item offers removal, and choosing it
        // empties the row from the list.
        tapRow("Family TV", true);
        options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove from favourite channels", options.getListView().getAdapter().getItem(0));
        options.getListView().performItemClick(null, 0, 0);
        host.settle(300);
        assertFalse(texts().contains("Family TV"));
    }
}
