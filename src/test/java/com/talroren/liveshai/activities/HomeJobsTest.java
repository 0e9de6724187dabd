/*
 * Exercises the jobs of HomeActivity under Robolectric through the AppHost helper, against a
 * loopback BackendServer started by TestBackend. setUp points the host at the loopback first, then
 * starts the backend, then posts RefreshSettings so settings-derived URLs follow the backend, then
 * stores the activation flags. tearDown finishes the current activity, restores the default locale
 * and disconnects the static chat service. Most tests begin with openHome or openSettings. They
 * then move between sections with drawer, and read the result through shown, title, the host's
 * text and screen dumps, stored preferences, or files written by the backend and the app.
 */
package com.talroren.liveshai.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.gson.Gson;
import com.talroren.liveshai.R;
import com.talroren.liveshai.chat.model.MyInfoModel;
import com.talroren.liveshai.chat.model.UserModel;
import com.talroren.liveshai.chat.services.ConnectXmpp;
import com.talroren.liveshai.models.data.LiveModel;
import com.talroren.liveshai.models.event.RefreshSettings;

import app.chat.fragments.PrivateMessagingFragment;
import app.chat.store.ChatDatabaseHelper;
import app.chat.store.PrefManager;
import app.config.AppPreferences;
import app.fragments.AboutFragment;
import app.fragments.AppsFragment;
import app.fragments.CountriesFragment;
import app.fragments.FavouriteChannelsFragment;
import app.fragments.FavouriteFragment;
import app.fragments.HistoryFragment;
import app.fragments.LiveFragment;
import app.fragments.MatchesOfDayFragment;
import app.fragments.SettingsFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.imageio.ImageIO;

import stubs.server.BackendServer;
import testsupport.AppHost;
import testsupport.TestBackend;

/** Jobs of the home screen: drawer sections, live menus, exit, channel search, our apps, about, settings, full-screen image. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * A single host serves every helper and test. It owns the application instance, the current
     * activity and the settle and wait utilities.
     */
    private final AppHost host = new AppHost();
    /**
     * The default locale is captured when the test object is built, so tearDown can put it back
     * after a test picks another language.
     */
    private final Locale locale = Locale.getDefault();
    private BackendServer backend;
    /**
     * Set by openHome. It is also set again whenever a language change recreates the activity.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        // The host must point at the loopback before the backend starts on its application.
        host.pointAtLoopback();
        backend = TestBackend.start(host.app);
        // as after the app fetched its settings: image URLs then point at the backend, not at the built-in host
        EventBus.getDefault().post(new RefreshSettings());
        // Both flags are stored before any activity opens, so every test starts with them set.
        host.app.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit().putBoolean("KEY_ACTIVATED", true)
                .putBoolean("KEY_EXPLAIN_TOPICS", true).apply();
    }

    @After
    public void tearDown() {
        // A test can fail before anything opens, so finish is only called when there is an
        // activity.
        if (host.activity() != null) host.activity().finish();
        // Gives the finish time to run its lifecycle before the chat teardown.
        host.settle(100);
        Locale.setDefault(locale);
        // the chat service is the app's static state: no test leaves a connection to the next
        ConnectXmpp.disconnectConnection(host.app);
        // Waits for the disconnect to be processed before the static fields are cleared. Clearing
        // them first could leave the next test with the old connection state.
        host.settle(300);
        ConnectXmpp.xmppManager = null;
        ConnectXmpp.connectionState = null;
    }

    private void openHome() {
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from the application
        // context rather than from an activity.
        host.app.startActivity(new Intent(host.app, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle(300);
        // After the settle, the host reports the newly started HomeActivity as the current
        // activity.
        home = (HomeActivity) host.activity();
    }

    /** Picks a drawer item; the screen changes once the drawer has closed. */
    private void drawer(int itemId) {
        // Opening and closing without animation take effect at once, so the single settle
        // afterwards is enough for the pending screen change.
        home.drawerLayout.openDrawer(GravityCompat.START, false);
        home.navigationView.getMenu().performIdentifierAction(itemId, 0);
        home.drawerLayout.closeDrawer(GravityCompat.START, false);
        host.settle(300);
    }

    private Fragment shown() {
        // flContent is the container whose fragment counts as the shown section.
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private String title() {
        return String.valueOf(home.getSupportActionBar().getTitle());
    }

    private boolean shows(String text) {
        // Polls the texts of the current root view for up to ten seconds, for content that arrives
        // from the server.
        return host.waitFor(() -> host.texts(host.root()).contains(text), 10000);
    }

    @Test
    public void drawerItemsShowTheirSectionsAndTitles() {
        openHome();
        // Each row holds a drawer item id, the fragment class it must show and a label used as the
        // failure message. TV comes last, so the assertions after the loop see the TV live list.
        Object[][] sections = {
                {R.id.radio, LiveFragment.class, "Radio"}, {R.id.matches_of_the_day, MatchesOfDayFragment.class, "Matches of the day"},
                {R.id.favourite_channels, FavouriteChannelsFragment.class, "Favourite channels"}, {R.id.Series, CountriesFragment.class, "Series"},
                {R.id.Favourite, FavouriteFragment.class, "Favourites"}, {R.id.History, HistoryFragment.class, "History"},
                {R.id.Our_Apps, AppsFragment.class, "Our apps"}, {R.id.Settings, SettingsFragment.class, "Settings"},
                {R.id.About, AboutFragment.class, "About"}, {R.id.tv, LiveFragment.class, "TV"}};
        for (Object[] section : sections) {
            drawer((Integer) section[0]);
            // If the class is wrong, the failure names the section through its label.
            assertEquals(String.valueOf(section[2]), section[1], shown().getClass());
            // The picked drawer item must also be checked in the navigation menu.
            assertTrue(home.navigationView.getMenu().findItem((Integer) section[0]).isChecked());
        }
        // radio and tv lists differ by the type argument; the title of a live list is its topic
        assertEquals("tv", ((LiveFragment) shown()).type);
        // Both sides come from stored topics: the toolbar shows the name of the "tv" topic.
        assertEquals(AppPreferences.getTopic(home, "tv").getNameTopic(), title());
        drawer(R.id.About);
        assertEquals("About", title());
        // The version line on the About screen is built from the same version name that the app
        // reports.
        assertTrue(host.texts(host.root()).contains("Version " + com.talroren.liveshai.app.utils.CommonUtils.getVersionName(home)));
        // Clicking the developer link must hand a VIEW intent for the developer page to another
        // app. The host's screen dump reports intents of that kind.
        host.click("developer_textView");
        String screen = host.screen();
        assertTrue(screen, screen.contains("intent for another app: android.intent.action.VIEW https://www.facebook.com/example.developer/"));
        // a guest gets the sign-in dialog for the private chat; the screen stays
        drawer(R.id.private_chat);
        assertTrue(shown() instanceof AboutFragment);
        assertFalse(home.navigationView.getMenu().findItem(R.id.private_chat).isChecked());
        // The sign-in dialog is found in the platform fragment manager, not the support one, under
        // the activity's simple class name.
        assertNotNull(home.getFragmentManager().findFragmentByTag(HomeActivity.class.getSimpleName()));
    }

    @Test
    public void liveMenusFollowTheSettingsAndTheUpgradeFlag() {
        // The settings are saved before home opens, with showIcons switched off. The regex accepts
        // spaces around the colon: `"showIcons" : true` becomes `"showIcons":false`.
        AppPreferences.saveSettings(host.app, backend.settingsJson().replaceAll("\"showIcons\"\\s*:\\s*true", "\"showIcons\":false"));
        openHome();
        Menu menu = home.navigationView.getMenu();
        assertFalse(menu.findItem(R.id.tv).isVisible());
        assertFalse(menu.findItem(R.id.radio).isVisible());
        assertFalse(menu.findItem(R.id.favourite_channels).isVisible());
        // With the TV item hidden, home starts on the Series section and marks it checked.
        assertTrue(shown() instanceof CountriesFragment);
        assertTrue(menu.findItem(R.id.Series).isChecked());

        // an upgrade from an older install unlocks them when the settings are refreshed
        host.app.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit().putBoolean("KEY_ISInstallFromUpdate", true).apply();
        // The refresh event makes the activity re-read the settings and the flag. The settle lets
        // the event's handling run.
        EventBus.getDefault().post(new RefreshSettings());
        host.settle(100);
        assertTrue(menu.findItem(R.id.tv).isVisible());
        assertTrue(menu.findItem(R.id.radio).isVisible());
        assertTrue(menu.findItem(R.id.favourite_channels).isVisible());

        // With the flag cleared and the original settings (showIcons true) back in place, a
        // refresh still shows the TV item, this time because of the settings.
        host.app.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit().putBoolean("KEY_ISInstallFromUpdate", false).apply();
        AppPreferences.saveSettings(host.app, backend.settingsJson());
        EventBus.getDefault().post(new RefreshSettings());
        host.settle(100);
        assertTrue(menu.findItem(R.id.tv).isVisible());
    }

    @Test
    public void backWithNothingToGoBackToAsksBeforeExit() {
        openHome();
        home.drawerLayout.openDrawer(GravityCompat.START, false);
        // The first Back only closes the open drawer. The wait allows the close to finish, and no
        // exit snackbar may appear yet.
        host.back();
        assertTrue(host.waitFor(() -> !home.drawerLayout.isDrawerOpen(GravityCompat.START), 3000));
        assertFalse(host.screen().contains("snackbar:"));
        // With nothing left to go back to, Back asks for confirmation through a snackbar and does
        // not finish the activity.
        host.back();
        String screen = host.screen();
        assertTrue(screen, screen.contains("snackbar: Press OK to exit"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void channelSearchSuggestsFromTheServerAndOpensThePickedChannel() {
        openHome();
        // The cast depends on home opening on a live list when the default settings are in force.
        LiveFragment live = (LiveFragment) shown();
        // The search action expands the fragment's SearchView.
        home.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertNotNull(live.searchView);
        assertFalse(live.searchView.isIconified());
        SearchView.SearchAutoComplete search = live.searchView.findViewById(R.id.search_src_text);
        // A one-letter query leaves the suggestion list empty, even after 700 ms of settling.
        live.searchView.setQuery("d", false);
        host.settle(700);
        assertEquals(0, search.getAdapter().getCount());
        live.searchView.setQuery("drama", false);
        // A longer query is sent to the server. The wait covers the round trip, and exactly one
        // channel matches "drama".
        assertTrue(host.waitFor(() -> search.getAdapter().getCount() > 0, 10000));
        assertEquals(1, search.getAdapter().getCount());
        // the suggestions are the found channels' ids (SearchLiveTask), in the order of the channels
        assertEquals("live_tv_drama1", search.getAdapter().getItem(0));

        // The item click listener is called directly at position 0, with a ListView that carries
        // the same adapter as its parent.
        ListView suggestions = new ListView(home);
        suggestions.setAdapter(search.getAdapter());
        search.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        // The picked suggestion opens LiveActivity. Its LIVE_MODEL extra is the channel as JSON,
        // read back here with Gson.
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("live_tv_drama1", new Gson().fromJson(open.getStringExtra("LIVE_MODEL"), LiveModel.class).getIdLive());
    }

    @Test
    public void ourAppsComeFromTheServerAndOpenTheirStoreLinks() {
        openHome();
        drawer(R.id.Our_Apps);
        // The app names come from the backend, so the test waits up to ten seconds for the first
        // one to show.
        assertTrue(shows("Quran Radio"));
        assertTrue(host.texts(host.root()).contains("Prayer Times"));
        // Clicking an app opens a chooser of stores. Here it has a Play link and an APKPure link
        // but no Aptoide link.
        host.click("Quran Radio");
        View play = host.find("play_textView");
        assertNotNull(play);
        assertNull(host.find("aptoide_textView"));
        assertNotNull(host.find("apkpure_textView"));
        // Picking Play hands the app's store address to another app and closes the chooser, so its
        // Play row is gone afterwards.
        host.click("play_textView");
        String screen = host.screen();
        assertTrue(screen, screen.contains("intent for another app: android.intent.action.VIEW https://play.google.com/store/apps/details?id=example.quran"));
        assertNull(host.find("play_textView"));
    }

    /**
     * Opens home, moves to Settings through the drawer and fails at once if another section shows.
     */
    private void openSettings() {
        openHome();
        drawer(R.id.Settings);
        assertTrue(shown() instanceof SettingsFragment);
    }

    @Test
    public void privacyPolicyAndTutorialOpenTheirAddressesInAnotherApp() {
        openSettings();
        // Each row must send a VIEW intent to another app. The tutorial address is compared with
        // the value held in the stored settings.
        host.click("privacy_policy_FrameLayout");
        String screen = host.screen();
        assertTrue(screen, screen.contains("intent for another app: android.intent.action.VIEW http://apps.example/PrivacyPolicy/privacypolicy.htm"));
        host.click("video_FrameLayout");
        screen = host.screen();
        assertTrue(screen, screen.contains("intent for another app: android.intent.action.VIEW "
                + AppPreferences.getSettings(host.app).getTutorialVideo()));
    }

    @Test
    public void notificationTogglesAreStoredAndShown() {
        openSettings();
        SettingsFragment settings = (SettingsFragment) shown();
        // Normal notifications start enabled. One click turns them off in the preferences, the
        // check box, the status text and a snackbar, and leaves message notifications on.
        assertTrue(settings.notificationsCheck.isChecked());
        host.click("notifications_FrameLayout");
        assertFalse(AppPreferences.areNormalNotificationsEnabled(host.app));
        assertFalse(settings.notificationsCheck.isChecked());
        assertEquals(host.app.getString(R.string.message_Disabled), settings.notificationsStatus.getText().toString());
        assertTrue(host.screen().contains("snackbar: " + host.app.getString(R.string.message_Notifications_disabled)));
        assertTrue(AppPreferences.areMessageNotificationsEnabled(host.app));

        // Message notifications toggle independently: two clicks bring them back on, with the
        // "Enabled" status text.
        host.click("message_notifications_FrameLayout");
        assertFalse(AppPreferences.areMessageNotificationsEnabled(host.app));
        assertFalse(settings.messagesCheck.isChecked());
        host.click("message_notifications_FrameLayout");
        assertTrue(AppPreferences.areMessageNotificationsEnabled(host.app));
        assertTrue(settings.messagesCheck.isChecked());
        assertEquals(host.app.getString(R.string.message_Enabled), settings.messagesStatus.getText().toString());

        // a new settings screen shows what was stored
        drawer(R.id.About);
        drawer(R.id.Settings);
        settings = (SettingsFragment) shown();
        assertFalse(settings.notificationsCheck.isChecked());
        assertTrue(settings.messagesCheck.isChecked());
    }

    @Test
    public void thePickedLanguageShowsOnTheSettingsAndInTheDrawer() {
        // Starts from the launcher, as a user would. The wait allows the start screen to hand over
        // to HomeActivity.
        host.launch();
        assertTrue(host.waitFor(() -> host.activity() instanceof HomeActivity, 10000));
        host.drawer("Settings");
        // the language to pick, then its "Language" row and its "Settings" and "About" drawer items (a picked item titles the toolbar)
        String[][] languages = {{"français", "Langue", "Paramètres", "À propos"}, {"عربي", "اللغة", "الإعدادات", "حول التطبيق"},
                {"English", "Language", "Settings", "About"}};
        for (String[] language : languages) {
            HomeActivity before = (HomeActivity) host.activity();
            // Picking a language finishes the current home and opens a new one. The reference to
            // home is taken again so the later helpers use the new activity.
            host.click("language_FrameLayout").click(language[0]);
            home = (HomeActivity) host.activity();
            assertTrue(before.isFinishing() && home != before); // home opens again on the settings
            assertTrue(shown() instanceof SettingsFragment);
            // On failure, the message is the dump of the whole screen.
            assertTrue(host.screen(), host.texts(host.root()).contains(language[1]));
            assertEquals(language[2], title());
            // Going to About and back to Settings checks both drawer items in the new language and
            // leaves Settings open for the next round.
            host.drawer(language[3]);
            assertEquals(language[3], title());
            host.drawer(language[2]);
        }
        assertEquals("en", AppPreferences.getLanguage2(host.app));
    }

    @Test
    public void logOutRemovesTheAccountAndTheChatsAndStartsAgain() {
        openHome();
        home.drawerLayout.openDrawer(GravityCompat.START, false);
        host.settle(100);
        // signed in with an account (not the guest) while the drawer is open
        PrefManager.setUserInfo(host.app, new MyInfoModel("u1", "u1@example.org", "User One", "secret", "m", "", ""));
        PrefManager.setLoggedIn(host.app, true);
        // Opening a writable database creates the chat database file, so its removal on logout can
        // be checked.
        new ChatDatabaseHelper(host.app).getWritableDatabase().close();
        assertTrue(host.app.getDatabasePath("Chat_Database").exists());
        // Settings is picked while the drawer is open, after the sign-in. This way the settings
        // screen reads the signed-in account and offers logout.
        home.navigationView.getMenu().performIdentifierAction(R.id.Settings, 0);
        home.drawerLayout.closeDrawer(GravityCompat.START, false);
        host.settle(300);
        assertEquals(host.app.getString(R.string.message_logout), ((SettingsFragment) shown()).logoutText.getText().toString());

        ((SettingsFragment) shown()).logoutFrame.performClick();
        // Idling lets the confirmation dialog show. The second idle lets the positive button's
        // work run.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Logout clears the login flag and the account, deletes the chat database, finishes home,
        // starts StartActivity and sends the chat service a disconnect request.
        assertFalse(PrefManager.isLoggedIn(host.app));
        assertNull(PrefManager.getUserInfo(host.app));
        assertFalse(host.app.getDatabasePath("Chat_Database").exists());
        assertTrue(home.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        Intent service = shadowOf(host.app).getNextStartedService();
        assertEquals("SERVICE_CODE_DISCONNECT_CONNECTION", service.getStringExtra("SERVICE_CODE"));
    }

    @Test
    public void contactSupportOpensThePrivateChatWithTheSupportTeam() {
        // the guest account the start stores
        PrefManager.setUserInfo(host.app, new MyInfoModel("g1", "g1@notloggedin.com", "g1", "g1", "m", "", ""));
        // With the guest account stored, "contact us" opens a private chat in place of the
        // settings.
        openSettings();
        host.click("contact_us_FrameLayout");
        Fragment chat = shown();
        assertTrue(String.valueOf(chat), chat instanceof PrivateMessagingFragment);
        // The friend arrives as JSON in the ATTR_FRIEND argument. The chat is pushed on the back
        // stack, so Back returns to Settings.
        UserModel friend = new Gson().fromJson(chat.getArguments().getString("ATTR_FRIEND"), UserModel.class);
        assertEquals("support_team_chat.example", friend.getId());
        assertEquals(host.app.getString(R.string.message_support_team), friend.getName());
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        host.back();
        assertTrue(shown() instanceof SettingsFragment);
    }

    @Test
    public void aPickedProfilePictureIsCroppedUploadedAndShown() throws Exception {
        // The account id names the uploaded file on the backend, img/profiles/pic_example.com.jpg.
        PrefManager.setUserInfo(host.app, new MyInfoModel("pic_example.com", "pic@example.com", "Pic", "pw", "m", "", "20240101000000"));
        PrefManager.setLoggedIn(host.app, true);
        openHome();
        home.drawerLayout.openDrawer(GravityCompat.START, false);
        // a red picture from the chooser, then the cropper's result
        host.click("chooseimage_imageView").pick(AppHost.solidImage(300, 200, 0xFF0000));
        Path uploaded = backend.runtimeDir().resolve("img/profiles/pic_example.com.jpg");
        assertTrue(host.waitFor(() -> Files.isRegularFile(uploaded), 10000));
        BufferedImage avatar = ImageIO.read(uploaded.toFile());
        assertEquals(200, avatar.getWidth()); // cropped square, at most 200 wide
        assertEquals(200, avatar.getHeight());
        // A solid colour checked at the centre shows that the cropped picture is the one that was
        // picked.
        assertTrue(AppHost.centreIs(avatar, 0xFF0000));
        // the avatar shows the uploaded picture, of which the app keeps a copy
        assertTrue(host.waitFor(() -> new File(home.getFilesDir(), "pic_example.com").isFile(), 10000));
        // The app reports the saved avatar with the same message it uses for images saved to the
        // gallery.
        assertEquals(host.app.getString(R.string.message_image_saved_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBackgroundComesFromTheGalleryAColourOrTheDefault() throws Exception {
        openSettings();
        SharedPreferences prefs = host.app.getSharedPreferences("Shai", Context.MODE_PRIVATE);
        // The background is kept as a file named "background" in the app's files directory, and
        // KEY_BACKGROUND names that file.
        File saved = new File(host.app.getFilesDir(), "background");
        // a green square from the gallery, cropped to 3:4
        host.click("background_FrameLayout").click("gallery_textView").pick(AppHost.solidImage(300, 300, 0x00FF00));
        assertTrue(host.waitFor(saved::isFile, 10000));
        BufferedImage background = ImageIO.read(saved);
        // The ratio is checked without division: width 225 and height 300 give 3×300 = 4×225 =
        // 900.
        assertEquals(3 * background.getHeight(), 4 * background.getWidth());
        assertTrue(AppHost.centreIs(background, 0x00FF00));
        assertEquals("background", prefs.getString("KEY_BACKGROUND", null));

        // A colour choice overwrites the same file with a solid image. For "Blue" that colour is
        // 0x1E3A5F, and the preference still names the file.
        host.click("background_FrameLayout").click("color_textView").click("Blue");
        assertTrue(AppHost.centreIs(ImageIO.read(saved), 0x1E3A5F));
        assertEquals("background", prefs.getString("KEY_BACKGROUND", null));

        host.click("background_FrameLayout").click("default_textView");
        // The default choice stores an empty name, not a missing key.
        assertEquals("", prefs.getString("KEY_BACKGROUND", null));
    }

    @Test
    public void fullScreenImageShowsAndIsSavedToPictures() throws Exception {
        // The picture is written under the backend's runtime directory. The backend serves it at
        // the /live/img/users/posts URL built below.
        Path image = backend.runtimeDir().resolve("img/posts/photo42.jpg");
        Files.createDirectories(image.getParent());
        // A 40 by 30 JPEG. Its content does not matter, only that it decodes.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", image.toFile());
        String url = "http://127.0.0.1:" + backend.port() + "/live/img/users/posts/photo42.jpg";
        host.app.startActivity(new Intent(host.app, FullScreenActivity.class).putExtra("image_url", url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle(300);
        FullScreenActivity screen = (FullScreenActivity) host.activity();
        // loadedBitmap is set once the image has loaded. The photo view must then hold a drawable.
        assertTrue(host.waitFor(() -> screen.loadedBitmap != null, 10000));
        assertNotNull(((android.widget.ImageView) screen.findViewById(R.id.photo_view)).getDrawable());

        // The permission is granted before the save menu item is used.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.menu("save_to_gallery");
        // The copy is saved under Pictures/ShaiLive, named "img_" plus the image's file name.
        File saved = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ShaiLive"), "img_photo42.jpg");
        assertTrue(host.waitFor(saved::isFile, 5000));
        assertTrue(saved.length() > 0);
        assertEquals(host.app.getString(R.string.message_image_saved_success), ShadowToast.getTextOfLatestToast());

        // a GIF (whatever its name) shows too, though it has no bitmap to save
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "gif", image.resolveSibling("anim.jpg").toFile());
        host.app.startActivity(new Intent(host.app, FullScreenActivity.class).putExtra("image_url", url.replace("photo42", "anim"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle(300);
        FullScreenActivity gif = (FullScreenActivity) host.activity();
        // A GIF loads as a GifDrawable. The wait checks the view's drawable, because loadedBitmap
        // stays null for it.
        assertTrue(host.waitFor(() -> ((android.widget.ImageView) gif.findViewById(R.id.photo_view)).getDrawable() instanceof GifDrawable, 10000));
        assertNull(gif.loadedBitmap);
    }
}
