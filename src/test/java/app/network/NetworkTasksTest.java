/*
 * Calls each server task with the arguments and callbacks its screens use, against the backend
 * replacement started in setUp, and checks the status and message passed to the callback.
 * Results.run starts a task through an AtomicReference and waits until the callback fills it,
 * returning the array. The default locale is forced to English in setUp and restored in tearDown,
 * because server messages are expected in the device language. The tests cover accounts, reports
 * and chat, search, series, stream urls, localised refusals, and failure without a server or
 * network.
 */
package app.network;

import static app.network.NetworkServiceTest.found;
import static app.network.Results.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.talroren.liveshai.R;
import com.talroren.liveshai.app.utils.CommonUtils;
import com.talroren.liveshai.models.event.SearchLive;
import com.talroren.liveshai.models.response.EpisodeModel;

import app.chat.store.AesCipher;
import app.config.AppPreferences;
import app.net.tasks.LoginTask;
import app.net.tasks.PasswordResetRequestTask;
import app.net.tasks.PasswordResetResponseTask;
import app.net.tasks.RegisterTask;
import app.net.tasks.ReportTask;
import app.net.tasks.SendChatMessageTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubs.server.BackendServer;
import testsupport.TestBackend;

/** The app's server tasks, each called as its screen calls it, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTasksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured at construction, so tearDown can restore whatever setUp or a test changed.
     */
    private final Locale locale = Locale.getDefault();
    private BackendServer server;
    private String host;
    private final AtomicReference<SearchLive> search = new AtomicReference<>();

    @Subscribe
    public void onSearch(SearchLive e) {
        search.set(e);
    }

    @Before
    public void setUp() {
        server = TestBackend.start(app);
        host = "http://127.0.0.1:" + server.port();
        Locale.setDefault(Locale.ENGLISH);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        EventBus.getDefault().unregister(this);
    }

    private String[] login(String id, String password) {
        // The data argument is kept as a third element, so sign-in results can be compared with
        // the account the server stored.
        return run(r -> new LoginTask(app, (s, m, d) -> r.set(new String[]{s, m, d}))
                .execute(id, password, "device-1", "fcm-1", "5.0.2", CommonUtils.getStore(app)));
    }

    private String[] activate() {
        // Only status and message are kept, so results have two elements.
        return run(r -> new ActivateAsyncTask(app, (s, m, d) -> r.set(new String[]{s, m})).execute("1234"));
    }

    @Test
    public void registerThenSignInThenResetThePassword() throws Exception {
        // nanoTime makes the id unique, so the account cannot already exist on the server.
        String id = "user" + System.nanoTime();
        String[] registered = run(r -> new RegisterTask(app, (s, m, d) -> r.set(new String[]{s, m, d}))
                .execute(id, id + "@mail.example", "Sami", "pass-1", "m", "device-1", "fcm-1", "5.0.2", ""));
        assertEquals("success", registered[0]);
        assertEquals("Account created", registered[1]);
        assertEquals(id, new JSONObject(registered[2]).getString("id"));
        assertEquals("Sami", server.account(id).get("name"));

        String[] signedIn = login(id, "pass-1");
        assertArrayEquals(new String[]{"success", "Signed in"}, new String[]{signedIn[0], signedIn[1]});
        // The sign-in data carries the chat password the server holds for the account, not the
        // password typed.
        assertEquals(server.account(id).get("xmpp_password"), new JSONObject(signedIn[2]).getString("password"));
        // Failed logins pass an empty data string, hence the third empty element.
        assertArrayEquals(new String[]{"error", "Wrong password", ""}, login(id, "pass-2"));
        assertArrayEquals(new String[]{"error", "No account with these details", ""}, login("nobody" + id, "pass-1"));

        assertArrayEquals(new String[]{"success", "A password reset code was sent"},
                run(r -> new PasswordResetRequestTask(app, (s, m) -> r.set(new String[]{s, m})).execute(id, id + "@mail.example")));
        // The test reads the code the server issued for this account; prefixing "x" below turns it
        // into a wrong code.
        String code = server.resetCode(id);
        assertNotNull(code);
        assertArrayEquals(new String[]{"error", "Wrong reset code"}, run(r -> new PasswordResetResponseTask(app,
                (s, m) -> r.set(new String[]{s, m})).execute(id, id + "@mail.example", "x" + code, "pass-2")));
        assertArrayEquals(new String[]{"success", "Password changed"}, run(r -> new PasswordResetResponseTask(app,
                (s, m) -> r.set(new String[]{s, m})).execute(id, id + "@mail.example", code, "pass-2")));
        assertEquals("success", login(id, "pass-2")[0]);
        assertEquals("error", login(id, "pass-1")[0]);

        // the logged requests are the masked ones, in cipher form too; equal texts differ in cipher form
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LiveShai")) {
            // Text after "after enc: " is the encrypted request; once decrypted, it must contain
            // no password and not the reset code. Lines without that marker become "" and pass.
            String[] logged = item.msg.split("after enc: ");
            String request = logged.length < 2 ? "" : AesCipher.decrypt(logged[1]);
            assertFalse(request, request.contains("pass-") || request.contains(code));
        }
        // Two encryptions of the same text differ, so the check above has to decrypt and cannot
        // compare cipher texts.
        assertNotEquals(AesCipher.encrypt(code), AesCipher.encrypt(code));
    }

    @Test
    public void userReportAndChatMessageAreStored() {
        assertArrayEquals(new String[]{"success", "Report received"},
                run(r -> new ReportTask(app, (s, m) -> r.set(new String[]{s, m})).execute("reporter-1", "{\"id\":\"bad-user\"}")));
        // The reported user's JSON reaches the server unchanged, as text.
        assertEquals("{\"id\":\"bad-user\"}", found(server, "reports", "reporter", "reporter-1").get("reported"));

        // The spaces and "&" check that the message reaches the server exactly as given.
        String message = "{\"id\":\"m1\",\"text\":\"hi there & bye\"}";
        // This task has no callback, so the test polls the server's records.
        new SendChatMessageTask(app).execute("sender-1", "receiver-1", message);
        Results.await(() -> found(server, "chat_messages", "sender_id", "sender-1") != null);
        Map<String, Object> sent = found(server, "chat_messages", "sender_id", "sender-1");
        assertEquals("receiver-1", sent.get("receiver_id"));
        assertEquals(message, sent.get("message"));
    }

    @Test
    public void searchPostsTheChannelsWhoseNameMatches() {
        // Registered only in this test; the search task posts its result as a SearchLive event.
        EventBus.getDefault().register(this);
        new SearchLiveTask(app).execute("news");
        Results.await(() -> search.get() != null);
        // Autocomplete data holds channel ids in server order, and the second channel item is
        // "World News".
        assertEquals(List.of("live_tv_news1", "live_tv_news2"), search.get().getAutoCompleteDataArr());
        assertEquals("World News", search.get().getChannelItemList().get(1).getName());
    }

    @Test
    public void appsAndMatchesComeFromTheServer() {
        String[] apps = run(r -> new OurAppsTask(app, (s, m) -> r.set(new String[]{s, m})).execute());
        assertEquals("success", apps[0]);
        assertTrue(apps[1], apps[1].contains("Quran Radio"));

        // The matches url is built from the sport server url held in the settings.
        String matchesUrl = AppPreferences.getSettings(app).getSportServerUrl() + "getMatches";
        String[] matches = run(r -> new UrlTask(app, (s, m) -> r.set(new String[]{s, m})).execute(matchesUrl));
        assertEquals("success", matches[0]);
        assertTrue(matches[1], matches[1].contains("\"firstTeam\":\"Al Nasr\""));
    }

    @Test
    public void seriesListAndEpisodesComeFromTheServer() {
        assertEquals("success", run(r -> new FetchSeriesAsyncTask(app, (s, m) -> r.set(new String[]{s, m}))
                .execute(host + "/series/ar"))[0]);
        // The series list is kept in preferences under "series", as well as being reported through
        // the callback.
        assertTrue(app.getSharedPreferences("Shai", Context.MODE_PRIVATE).getString("series", "").contains("The Old Quarter"));

        AtomicReference<EpisodeModel> episodes = new AtomicReference<>();
        // The third callback argument is the parsed episode model; the test waits until it is set.
        new FetchEpisodeAsyncTask(app, (s, m, e) -> episodes.set(e)).execute(host + "/episodes/s_ar_1");
        Results.await(() -> episodes.get() != null);
        assertEquals("Neighbours of an old quarter.", episodes.get().story);
        assertTrue(episodes.get().getEpisodes().contains("show_s_ar_1_2"));
    }

    @Test
    public void showStreamUrlComesFromTheFilmHost() {
        // the task names its host (api.example): the JVM reaches it through the server as an HTTP proxy (TestBackend)
        assertArrayEquals(new String[]{"success", host + "/stream/show_s_ar_1_1.wav"},
                run(r -> new ShowStreamTask(app, (s, m) -> r.set(new String[]{s, m})).execute("show_s_ar_1_1")));
        // An unknown show gives the server's own message. The cast to Object[] below passes the
        // array as the varargs array itself, not as one element.
        assertArrayEquals(new String[]{"error", "Show not found"},
                run(r -> new ShowStreamTask(app, (s, m) -> r.set(new String[]{s, m})).execute("show_none")));
        // the film host's shows by topic, which the backend replacement does not serve
        assertArrayEquals(new String[]{"error", app.getString(R.string.message_try_again)}, run(r -> new ShowsByTopicTask(app,
                (s, m) -> r.set(new String[]{s, m})).execute((Object[]) new String[]{"drama"})));
    }

    @Test
    public void serverRefusalIsShownInTheDeviceLanguage() {
        assertArrayEquals(new String[]{"error", "Invalid activation code"}, activate());
        // With Arabic as the default locale, both the activation refusal and the login refusal
        // come back in Arabic.
        Locale.setDefault(new Locale("ar"));
        assertArrayEquals(new String[]{"error", "رمز التفعيل غير صالح"}, activate());
        assertArrayEquals(new String[]{"error", "لا يوجد حساب بهذه البيانات", ""}, login("nobody", "x"));
    }

    @Test
    public void withoutServerTasksSayTryAgainOrNoInternet() throws Exception {
        int closed;
        // Port 0 picks a free port; closing the socket leaves a port where nothing listens, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Points the main server url at that port; UrlTask gets the port through its own url.
        AppPreferences.saveSettings(app, "{\"server_url\":\"http://127.0.0.1:" + closed + "/main/\"}");
        List<Consumer<AtomicReference<String[]>>> tasks = List.of(
                r -> new SettingsTask(app, (s, m) -> r.set(new String[]{s, m})).execute(),
                r -> new LiveTopicsTask(app, (s, m) -> r.set(new String[]{s, m})).execute("tv"),
                r -> new ActivateAsyncTask(app, (s, m, d) -> r.set(new String[]{s, m})).execute("1234"),
                r -> new LoginTask(app, (s, m, d) -> r.set(new String[]{s, m})).execute("a", "b", "c", "d", "e", "f"),
                r -> new ReportTask(app, (s, m) -> r.set(new String[]{s, m})).execute("a", "b"),
                r -> new UrlTask(app, (s, m) -> r.set(new String[]{s, m})).execute("http://127.0.0.1:" + closed + "/sport/getMatches"));
        String tryAgain = app.getString(R.string.message_try_again);
        // With a network present but no server, every task reports the try-again message.
        for (Consumer<AtomicReference<String[]>> task : tasks) assertArrayEquals(new String[]{"error", tryAgain}, run(task));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the same tasks answer with the no-internet message
        // instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String noInternet = app.getString(R.string.message_no_internet);
        for (Consumer<AtomicReference<String[]>> task : tasks) assertArrayEquals(new String[]{"error", noInternet}, run(task));
    }
}
