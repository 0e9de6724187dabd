/*
 * Checks requests that go through NetworkService. The static request methods only start the
 * service; runService builds the service with that intent and runs its command, and the test then
 * waits for the EventBus event the service posts before reading what it stored. The test registers
 * itself as a subscriber in setUp and unregisters in tearDown. Each handler records its event, or
 * a type or type/topic string, in a list that awaitEvent polls.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.talroren.liveshai.MyApplication;
import com.talroren.liveshai.models.data.LiveModel;
import com.talroren.liveshai.models.event.RefreshChannels;
import com.talroren.liveshai.models.event.RefreshFavouriteLive;
import com.talroren.liveshai.models.event.RefreshSettings;
import com.talroren.liveshai.models.event.RefreshTopics;
import com.talroren.liveshai.services.NetworkService;

import app.config.AesCipher;
import app.config.AppPreferences;
import app.config.ChannelDatabaseHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.BackendServer;
import testsupport.TestBackend;

/** The requests the app sends through NetworkService, each run by the service against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Events can be added by the posting thread while awaitEvent streams over the list; a
     * copy-on-write list allows both without a ConcurrentModificationException.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private BackendServer server;

    @Subscribe
    public void onSettings(RefreshSettings e) {
        events.add(e);
    }

    @Subscribe
    public void onTopics(RefreshTopics e) {
        // Topics are recorded by type and channels as "type/topic", so awaitEvent can match a
        // plain string such as "tv/ar_4".
        events.add(e.getType());
    }

    @Subscribe
    public void onChannels(RefreshChannels e) {
        events.add(e.getType() + "/" + e.getTopic());
    }

    @Subscribe
    public void onFavourites(RefreshFavouriteLive e) {
        events.add(e);
    }

    @Before
    public void setUp() {
        server = TestBackend.start(app);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Runs the request the app just sent to the service, as the system would. */
    private void runService() {
        // Robolectric records startService calls instead of running them; taking the next one both
        // checks that a request was sent and consumes it, so a later null means no new request.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no request sent", intent);
        // create then startCommand runs the service as the system would for its first start, with
        // start id 1.
        Robolectric.buildService(NetworkService.class, intent).create().startCommand(0, 1);
    }

    private void awaitEvent(Object event) {
        // Matches either an equal recorded value (a string key) or a recorded event whose class is
        // the given Class object, so one helper waits for both kinds.
        Results.await(() -> events.stream().anyMatch(e -> e.equals(event) || e.getClass() == event));
    }

    private static List<String> ids(List<LiveModel> channels) {
        List<String> ids = new ArrayList<>();
        for (LiveModel channel : channels) ids.add(channel.getIdLive());
        return ids;
    }

    @Test
    public void settingsSyncStoresTheServersSettings() {
        // Keeps only the current server URL so the sync reaches the backend replacement; every
        // other setting checked below comes from its reply, including a sport url on the server's
        // port.
        String serverUrl = AppPreferences.getSettings(app).getServerUrl();
        AppPreferences.saveSettings(app, "{\"server_url\":\"" + serverUrl + "\"}");

        NetworkService.requestAll(app);
        runService();
        awaitEvent(RefreshSettings.class);

        assertEquals("127.0.0.1", AppPreferences.getSettings(app).getXmppIp());
        assertEquals("http://127.0.0.1:" + server.port() + "/sport/", AppPreferences.getSettings(app).getSportServerUrl());
    }

    @Test
    public void topicsOfEachTypeAreFetchedOncePerProcess() {
        // These flags are static and outlive a test, so clearing them makes the first request here
        // actually start the service.
        MyApplication.tvTopicsLoaded = false;
        MyApplication.radioTopicsLoaded = false;

        NetworkService.requestLiveTopics(app, "tv");
        runService();
        awaitEvent("tv");

        String topics = app.getSharedPreferences("Shai", Context.MODE_PRIVATE).getString("KEY_TV_TOPICS", "");
        assertTrue(topics, topics.contains("\"ar_1\"") && topics.contains("\"ar_2\"") && topics.contains("\"ar_4\""));
        assertTrue(MyApplication.tvTopicsLoaded);
        // With tvTopicsLoaded set, a second tv request starts no service; radio has its own flag,
        // so its request still goes out.
        NetworkService.requestLiveTopics(app, "tv");
        assertNull(shadowOf(app).getNextStartedService());

        NetworkService.requestLiveTopics(app, "radio");
        runService();
        awaitEvent("radio");
        assertTrue(app.getSharedPreferences("Shai", Context.MODE_PRIVATE).getString("KEY_RADIO_TOPICS", "").contains("\"963\""));
    }

    @Test
    public void channelsOfATopicReplaceTheStoredOnes() {
        // Seeds one channel under the topic to be fetched and one under another; after the fetch,
        // ar_4 holds only the server's two channels and "kept" is untouched.
        app.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit().putString("live", AesCipher.encrypt(
                "[{\"id_live\":\"gone\",\"type\":\"tv\",\"id_topic\":\"ar_4\"},{\"id_live\":\"kept\",\"type\":\"tv\",\"id_topic\":\"ar_1\"}]")).commit();

        NetworkService.requestLiveByTopic(app, "tv", "ar_4");
        runService();
        awaitEvent("tv/ar_4");

        assertEquals(List.of("live_tv_beinsport1", "live_tv_sport2"), ids(AppPreferences.getLiveChannels(app, "tv", "ar_4")));
        assertEquals(List.of("kept"), ids(AppPreferences.getLiveChannels(app, "tv", "ar_1")));
    }

    @Test
    public void favouriteChannelsAreRefreshedById() {
        ChannelDatabaseHelper db = new ChannelDatabaseHelper(app);
        // A stored favourite with an outdated name; the by-id refresh must overwrite the row with
        // the server's copy.
        db.getWritableDatabase().execSQL("INSERT INTO favourite_channels (favourite_channel_id, favourite_channel) VALUES (?, ?)",
                new Object[]{"live_tv_news1", "{\"id_live\":\"live_tv_news1\",\"name\":\"old name\"}"});

        NetworkService.requestLiveById(app, "[\"live_tv_news1\"]");
        runService();
        awaitEvent(RefreshFavouriteLive.class);

        assertEquals("News 24", db.getFavouriteChannels().get(0).getName());
    }

    @Test
    public void channelReportReachesTheServer() throws Exception {
        NetworkService.reportLive(app, "live_tv_news2", "device-report", "user-7", "35");
        runService();

        // No event is awaited for a report, so the test polls the server's stored records until it
        // arrives.
        Results.await(() -> found(server, "live_reports", "device_id", "device-report") != null);
        Map<String, Object> report = found(server, "live_reports", "device_id", "device-report");
        assertEquals("live_tv_news2", report.get("id_live"));
        assertEquals("user-7", report.get("user_id"));
        assertEquals("35", report.get("device_api"));
    }

    /** The stored request whose key has that value, or null. */
    static Map<String, Object> found(BackendServer server, String records, String key, String value) {
        try {
            for (Map<String, Object> r : server.records(records)) if (value.equals(r.get(key))) return r;
            return null;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
