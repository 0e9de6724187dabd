/*
 * Drives the player screens under Robolectric against a loopback BackendServer that serves WAV
 * streams. setUp starts the backend on the host's application and stores the activation flags.
 * Each test opens LiveActivity through CommonUtils.openLive, from the home list, or through an
 * ActivityController when it must step the lifecycle itself. It then compares the URI of the
 * player's current media item with the address that stream builds. channel reads the channels
 * stored for a type and topic, and open hands one to the app. assertShownWhole and tap check and
 * click the channel and backup rows laid over the player. The viewer-count test signs a guest into
 * the chat and clears the static chat state afterwards.
 */
package com.talroren.liveshai.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.talroren.liveshai.R;
import com.talroren.liveshai.app.utils.CommonUtils;
import com.talroren.liveshai.chat.model.MyInfoModel;
import com.talroren.liveshai.chat.services.ConnectXmpp;
import com.talroren.liveshai.models.data.LiveModel;
import com.talroren.liveshai.services.SwipOutService;

import app.adapter.LiveSmallAdapter;
import app.chat.store.PrefManager;
import app.chat.store.XmppChatManager;
import app.config.AppPreferences;
import app.trackselection.TrackSelectionDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.BackendServer;
import testsupport.AppHost;
import testsupport.TestBackend;

/**
 * The player screens: a live channel from the list, its channel and backup rows,
 * fullscreen, quality, playing on in the background, the viewer count, a show's stream, the matches of the day.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    /**
     * The upper bound, in milliseconds, for every wait on the server or the player.
     */
    private static final long WAIT = 10000;
    private final AppHost host = new AppHost();
    private BackendServer backend;

    @Before
    public void setUp() {
        // pointAtLoopback returns the host, so the backend is started on the application that now
        // points at the loopback.
        backend = TestBackend.start(host.pointAtLoopback().app);
        // commit writes synchronously, so the flags are in place before any activity reads them.
        host.app.getSharedPreferences("Shai", 0).edit().putBoolean("KEY_ACTIVATED", true)
                .putBoolean("KEY_EXPLAIN_TOPICS", true).commit();
    }

    @After
    public void tearDown() {
        if (host.activity() != null) host.activity().finish();
        host.settle(100);
    }

    private String stream(String name) {
        return "http://127.0.0.1:" + backend.port() + "/stream/" + name + ".wav";
    }

    private static String uri(SimpleExoPlayer player) {
        // This is the URI the current media item was built with, which is not necessarily the URL
        // stored on the channel.
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private LiveModel channel(String type, String topic, String id) {
        // Returns the first stored channel with this id. It throws AssertionError when there is
        // none, so a missing channel fails the test with its id in the message.
        for (LiveModel live : AppPreferences.getLiveChannels(host.app, type, topic)) {
            if (live.getIdLive().equals(id)) return live;
        }
        throw new AssertionError("no channel " + id);
    }

    private LiveActivity open(String type, String topic, String id) {
        return open(channel(type, topic, id));
    }

    private LiveActivity open(LiveModel channel) {
        // openLive starts the player screen from the application. After the settle, it is the
        // host's current activity.
        CommonUtils.openLive(host.app, channel);
        host.settle(300);
        return (LiveActivity) host.activity();
    }

    private static List<String> names(LiveSmallAdapter adapter) {
        List<String> names = new ArrayList<>();
        // The names are listed in the adapter's order, which is the order the channel row shows.
        for (LiveModel live : adapter.items) names.add(live.getName());
        return names;
    }

    /** Asserts that the row at this position of a player row is laid out whole: its full height, inside the player. */
    private static void assertShownWhole(LiveActivity live, RecyclerView row, int position) {
        // findViewByPosition returns null for a row that is not laid out, and the first check
        // reports that case.
        View item = row.getLayoutManager().findViewByPosition(position);
        assertTrue("row " + position + " is not laid out", item != null && item.isLaidOut());
        int[] itemAt = new int[2], playerAt = new int[2];
        item.getLocationInWindow(itemAt);
        live.playerView.getLocationInWindow(playerAt);
        // These bounds are in the RecyclerView's own coordinates, so the row must lie fully inside
        // it on every side.
        assertTrue("row " + position + " is cut", item.getTop() >= 0 && item.getBottom() <= row.getHeight()
                && item.getLeft() >= 0 && item.getRight() <= row.getWidth());
        // These are window coordinates. For example, a player at y = 100 that is 300 high requires
        // the row to end at or above 400.
        assertTrue("row " + position + " ends below the player", itemAt[1] + item.getHeight() <= playerAt[1] + live.playerView.getHeight());
    }

    /** Taps the row at this position of a player row (channels or backups). */
    private void tap(RecyclerView row, int position) {
        // The row is scrolled into place first, so a view holder exists for the position before it
        // is clicked.
        row.scrollToPosition(position);
        host.settle(100);
        row.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.settle(300);
    }

    @Test
    public void aChannelTappedInTheListPlaysItsStreamWithTitleAndChannelRow() {
        host.app.startActivity(new Intent(host.app, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle(300);
        assertTrue(host.waitFor(() -> host.texts(host.root()).contains("Family TV"), WAIT));
        host.click("Family TV");

        LiveActivity live = (LiveActivity) host.activity();
        // custom_stream_server_1 in the channel's URL is the stream server of the settings
        assertEquals(stream("live_tv_family1"), uri(live.player));
        assertTrue(live.player.getPlayWhenReady());
        // the stream came from the server: a live one, as long as a WAV header can tell (some 74 hours)
        assertTrue(host.waitFor(() -> live.player.getDuration() != C.TIME_UNSET, WAIT));
        // 74 × 3600_000 = 266,400,000 ms, which is longer than any finite clip the backend serves
        // to these tests.
        assertTrue(live.player.getDuration() > 74 * 3600_000L);
        assertNull(live.player.getPlayerError());
        assertEquals("Family TV", String.valueOf(live.getSupportActionBar().getTitle()));
        assertEquals("Family TV", live.titleView.getText().toString());
        // The channel row holds the topic's channels in stored order, and the channel with no
        // backups hides the backup row.
        assertEquals(List.of("Drama One", "Family TV"), names(live.channelAdapter));
        assertEquals(View.GONE, live.backupRecycler.getVisibility());
        // The selected channel's id is kept under KEY_SELECTED_LIVE.
        assertEquals("live_tv_family1", host.app.getSharedPreferences("Shai", Context.MODE_PRIVATE).getString("KEY_SELECTED_LIVE", null));
    }

    @Test
    public void aChannelPickedInThePlayerRowReplacesTheStream() {
        LiveActivity live = open("tv", "ar_1", "live_tv_drama1");
        SimpleExoPlayer before = live.player;
        // both channels stand side by side below the backups
        for (int position = 0; position < 2; position++) assertShownWhole(live, live.channelRecycler, position);
        tap(live.channelRecycler, 1);
        // Switching channels builds a new player instance instead of reusing the old one.
        assertNotSame(before, live.player);
        assertEquals(stream("live_tv_family1"), uri(live.player));
        assertEquals("Family TV", String.valueOf(live.getSupportActionBar().getTitle()));
        assertEquals("Family TV", live.titleView.getText().toString());
        assertEquals("live_tv_family1", host.app.getSharedPreferences("Shai", Context.MODE_PRIVATE).getString("KEY_SELECTED_LIVE", null));
        // the new channel has no backups, and coming back to the screen keeps the new channel
        assertEquals(View.GONE, live.backupRecycler.getVisibility());
        // The activity's intent is rewritten with the new channel, so a recreated screen would
        // load it again.
        assertEquals("live_tv_family1", new Gson().fromJson(live.getIntent().getStringExtra("LIVE_MODEL"), LiveModel.class).getIdLive());
    }

    @Test
    public void aBackupStreamIsPlayedFromTheBackupRow() {
        LiveActivity live = open("tv", "ar_1", "live_tv_drama1");
        // the channel's stream first, then its two backups
        assertEquals(3, live.backupRecycler.getAdapter().getItemCount());
        for (int position = 0; position < 3; position++) assertShownWhole(live, live.backupRecycler, position);
        // Position 0 is the main stream, and positions 1 and 2 are the first and second backups.
        // Each tap loads its stream, and the title stays the channel's name.
        tap(live.backupRecycler, 2);
        assertEquals(stream("live_tv_drama1_b2"), uri(live.player));
        tap(live.backupRecycler, 1);
        assertEquals(stream("live_tv_drama1_b1"), uri(live.player));
        tap(live.backupRecycler, 0);
        assertEquals(stream("live_tv_drama1"), uri(live.player));
        assertEquals("Drama One", live.titleView.getText().toString());
        // rows bound again keep their numbers
        live.backupRecycler.getAdapter().notifyDataSetChanged();
        host.settle(100);
        for (int position = 0; position < 3; position++) assertEquals(String.valueOf(position + 1), ((TextView)
                live.backupRecycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void fullscreenMovesThePlayerIntoALandscapeDialogAndBack() {
        LiveActivity live = open("tv", "ar_1", "live_tv_drama1");
        // Fullscreen moves the player view into the dialog's window and asks for landscape. The
        // second click puts it back into mainMediaFrame and asks for portrait.
        live.fullscreenButton.performClick();
        host.settle(100);
        assertTrue(live.fullscreenDialog.isShowing());
        assertSame(live.fullscreenDialog.getWindow().getDecorView(), live.playerView.getRootView());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        live.fullscreenButton.performClick();
        host.settle(100);
        assertFalse(live.fullscreenDialog.isShowing());
        assertSame(live.mainMediaFrame, live.playerView.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        // Back in fullscreen leaves fullscreen, not the player
        live.fullscreenButton.performClick();
        host.settle(100);
        // Back is sent to the dialog itself, so it must end fullscreen and leave the same
        // LiveActivity current.
        live.fullscreenDialog.onBackPressed();
        host.settle(100);
        assertFalse(live.fullscreenDialog.isShowing());
        assertSame(live.mainMediaFrame, live.playerView.getParent());
        assertSame(live, host.activity());
        // radio has no fullscreen
        LiveActivity radio = open("radio", "963", "live_radio_sy1");
        assertEquals(View.GONE, radio.fullscreenButton.getVisibility());
    }

    @Test
    public void theQualityButtonOpensTheTrackDialogOnceTheStreamIsKnown() {
        LiveActivity live = open("tv", "ar_1", "live_tv_drama1");
        // The quality button is only clicked after the selector has mapped the stream's tracks,
        // which the dialog is built from.
        assertTrue(host.waitFor(() -> live.trackSelector.getCurrentMappedTrackInfo() != null, WAIT));
        live.playerView.findViewById(R.id.exo_quality_icon).performClick();
        host.settle(300);
        boolean shown = false;
        // Any shown TrackSelectionDialog among the activity's fragments passes. The OR keeps a
        // true result once one is found.
        for (Fragment f : live.getSupportFragmentManager().getFragments()) {
            shown |= f instanceof TrackSelectionDialog && ((TrackSelectionDialog) f).getDialog().isShowing();
        }
        assertTrue(shown);
    }

    @Test
    public void leavingThePlayerWhilePlayingKeepsItInTheBackgroundWithANotification() {
        // A controller is used so that pause, stop, restart and destroy can be called one at a
        // time. The channel goes in as the LIVE_MODEL JSON extra.
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class,
                new Intent(host.app, LiveActivity.class).putExtra("LIVE_MODEL", LiveModel.toJson(channel("tv", "ar_1", "live_tv_family1"))));
        LiveActivity live = controller.create().start().get();
        controller.postCreate(null).resume().visible();
        // Advances the paused main looper by 20 ms and also sleeps 20 ms, so the playback thread
        // gets real time. The loop runs until READY or until WAIT runs out.
        long end = System.currentTimeMillis() + WAIT;
        while (live.player.getPlaybackState() != Player.STATE_READY && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
        assertEquals(Player.STATE_READY, live.player.getPlaybackState());
        SimpleExoPlayer player = live.player;

        // Stopping while playing starts SwipOutService and keeps the same player. It also posts
        // notification 1, whose text is the channel's name.
        controller.pause().stop();
        Intent started = shadowOf(host.app).getNextStartedService();
        assertEquals(SwipOutService.class.getName(), started.getComponent().getClassName());
        assertSame(player, live.player);
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        assertEquals("Family TV", shadowOf(notifications).getNotification(1).extras.getString("android.text"));

        // Coming back stops the service, and the player still is the same instance.
        controller.restart().resume();
        assertEquals(SwipOutService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        assertSame(player, live.player);
        // leaving a stream that does not play frees the player, without notification or service
        notifications.cancelAll();
        // With playWhenReady false, a stop releases the player and clears the field.
        player.setPlayWhenReady(false);
        controller.pause().stop();
        assertNull(live.player);
        assertNull(shadowOf(host.app).getNextStartedService());
        assertNull(shadowOf(notifications).getNotification(1));
        controller.destroy();
    }

    /** A stream that fails is loaded again in a new player; the failed one is released. */
    @Test
    public void aFailingStreamIsLoadedAgainAndTheFailedPlayerReleased() {
        LiveModel broken = channel("tv", "ar_1", "live_tv_family1");
        // A backend page that is not audio makes the first player fail.
        broken.url = "http://127.0.0.1:" + backend.port() + "/series/ar"; // not a stream
        LiveActivity live = open(broken);
        SimpleExoPlayer failed = live.player;
        // The playback thread is captured before the failure replaces the player. Its end shows
        // that the failed player was released.
        Thread playback = failed.getPlaybackLooper().getThread();
        assertTrue(host.waitFor(() -> live.player != failed, WAIT));
        assertTrue(host.waitFor(() -> !playback.isAlive(), WAIT));
    }

    @Test
    public void aShowPlaysTheStreamTheFilmHostNames() {
        host.app.startActivity(new Intent(host.app, ShowActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("SHOW_MODEL", "{\"title\":\"Episode 2\",\"url\":\"show_s_ar_1_2\"}"));
        host.settle(300);
        ShowActivity show = (ShowActivity) host.activity();
        assertEquals("Episode 2", String.valueOf(show.getSupportActionBar().getTitle()));
        assertEquals("Episode 2", show.titleView.getText().toString());
        assertTrue(host.waitFor(() -> show.player != null, WAIT));
        assertEquals(stream("show_s_ar_1_2"), uri(show.player));
        assertTrue(show.player.getPlayWhenReady());
        // This show's stream is a finite clip, so the player reports its length, 1000 ms.
        assertTrue(host.waitFor(() -> show.player.getDuration() == 1000, WAIT));
    }

    @Test
    public void aMatchWithAStreamOpensTheSportsChannelAndOneWithoutSaysItIsNotAvailable() {
        host.app.startActivity(new Intent(host.app, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle(300);
        HomeActivity home = (HomeActivity) host.activity();
        home.drawerLayout.openDrawer(GravityCompat.START, false);
        home.navigationView.getMenu().performIdentifierAction(R.id.matches_of_the_day, 0);
        home.drawerLayout.closeDrawer(GravityCompat.START, false);
        // The matches come from the server, so the test waits for one of the team names to appear.
        assertTrue(host.waitFor(() -> host.texts(host.root()).contains("Al Nasr"), WAIT));

        // A match without a stream only shows the snackbar and keeps home current.
        host.click("Al Wahda");
        assertTrue(host.screen(), host.screen().contains("snackbar: The broadcast is not available yet"));
        assertSame(home, host.activity());

        // A match with a stream opens its sports channel, with that channel's title and stream.
        host.click("Al Nasr");
        LiveActivity live = (LiveActivity) host.activity();
        assertEquals("Sports One", String.valueOf(live.getSupportActionBar().getTitle()));
        assertEquals(stream("live_tv_beinsport1"), uri(live.player));
    }

    @Test
    public void theViewerCountShowsTheRoomsOccupants() {
        String id = CommonUtils.generateId();
        // A guest account shaped like the one the app creates: a generated id, and the same id
        // plus @notloggedin.com as its address.
        MyInfoModel guest = new MyInfoModel(id, id + "@notloggedin.com", id, id, "m", "", "20240101000000");
        PrefManager.setUserInfo(host.app, guest);
        // Registration runs in the chat service. The wait needs both the stored login flag and the
        // LOGGED_IN connection state.
        ConnectXmpp.xmppRegistration(host.app, id, guest.getName(), guest.getPassword());
        try {
            assertTrue(host.waitFor(() -> PrefManager.isLoggedIn(host.app)
                    && ConnectXmpp.getConnectionState() == XmppChatManager.LoginState.LOGGED_IN, WAIT));
            LiveModel channel = channel("tv", "ar_1", "live_tv_drama1");
            channel.id_live = "live" + id; // a room of its own
            CommonUtils.openLive(host.app, channel);
            host.settle(300);
            LiveActivity live = (LiveActivity) host.activity();
            // The room is new, so it holds only this session, and the count reads "1".
            assertTrue(host.waitFor(() -> "1".contentEquals(live.onlineUsersView.getText()), WAIT));
        } finally {
            // Runs even if an assertion failed. It disconnects and clears the static chat state so
            // the next test starts without a connection.
            ConnectXmpp.disconnectConnection(host.app);
            host.settle(200);
            ConnectXmpp.xmppManager = null;
            ConnectXmpp.connectionState = null;
        }
    }

    /**
     * An interrupted sleep sets the interrupt flag again instead of throwing. The wait loop that
     * calls it then carries on.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
