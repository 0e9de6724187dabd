package com.talroren.liveshai.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.fragment.app.Fragment;

import app.chat.store.PrefManager;
import app.config.AppPreferences;
import app.fragments.ActivateFragment;
import app.fragments.LiveFragment;
import app.fragments.TermsOfUseFragment;

import com.talroren.liveshai.R;
import com.talroren.liveshai.chat.services.ConnectXmpp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppHost;
import testsupport.TestBackend;

/** The start of the app from its launcher: the activation gate, the old-version prompt, the guest account and home. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        host.pointAtLoopback();
    }

    @After
    public void tearDown() {
        ConnectXmpp.disconnectConnection(host.app);
        host.settle(300);
        ConnectXmpp.xmppManager = null;
        ConnectXmpp.connectionState = null;
    }

    private void activate() {
        host.app.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit().putBoolean("KEY_ACTIVATED", true).apply();
    }

    @Test
    public void freshStartStopsAtTheIntroSlides() {
        host.launch();
        IntroActivity intro = (IntroActivity) host.activity();
        assertEquals(2, intro.getSlides().size());
        assertTrue(intro.getSlides().get(0) instanceof TermsOfUseFragment);
        assertTrue(intro.getSlides().get(1) instanceof ActivateFragment);
        assertFalse(host.texts(host.root()).isEmpty());
        // Back does not leave the activation screen.
        host.back();
        assertTrue(host.activity() instanceof IntroActivity);
        assertFalse(host.activity().isFinishing());
    }

    @Test
    public void firstStartWithAnOldPackageOffersToDeleteIt() {
        activate();
        PackageInfo old = new PackageInfo();
        old.packageName = "com.semprotech.sawa";
        shadowOf(host.app.getPackageManager()).installPackage(old);
        // settings that an earlier install left (on this loopback too) make this first launch an upgrade
        AppPreferences.saveSettings(host.app, TestBackend.start(host.app).settingsJson().replaceFirst("\\{", "{\"left_by\":\"1.0\","));
        host.launch();
        assertTrue(AppPreferences.isInstalledFromUpdate(host.app));
        assertTrue(host.activity() instanceof StartActivity);
        assertNotNull(host.find("No_thank_button"));
        host.click("delete_button");
        String screen = host.screen();
        assertTrue(screen, screen.contains("intent for another app: android.intent.action.UNINSTALL_PACKAGE package:com.semprotech.sawa"));
        assertTrue(host.find("delete_button") == null);
        // The user uninstalled it: the list is checked again and the start goes on.
        shadowOf(host.app.getPackageManager()).deletePackage("com.semprotech.sawa");
        ((StartActivity) host.activity()).onActivityResult(12, Activity.RESULT_OK, null);
        assertTrue(host.waitFor(() -> host.activity() instanceof HomeActivity, 10000));
    }

    @Test
    public void startWithoutOldPackageRegistersTheGuestAndOpensHome() {
        activate();
        host.launch();
        assertTrue(host.screen(), host.waitFor(() -> host.activity() instanceof HomeActivity && PrefManager.isLoggedIn(host.app), 20000));
        assertTrue(PrefManager.getUserInfo(host.app).getEmail().endsWith("@notloggedin.com"));
        assertFalse(AppPreferences.isInstalledFromUpdate(host.app)); // a fresh install, though the host stored settings
        HomeActivity home = (HomeActivity) host.activity();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertTrue(String.valueOf(shown), shown instanceof LiveFragment);
        assertTrue(home.navigationView.getMenu().findItem(R.id.tv).isChecked());
        // The channel list shows the tv channels of the saved topic, titled with the topic.
        assertEquals(AppPreferences.getTopic(host.app, "tv").getNameTopic(), String.valueOf(home.getSupportActionBar().getTitle()));
        // Starting again later goes straight home with the stored account.
        assertFalse(host.app.getSharedPreferences("Shai", Context.MODE_PRIVATE)
                .getBoolean("KEY_FIRSTLAUNCH_" + com.talroren.liveshai.app.utils.CommonUtils.getVersionKey(), true));
    }
}
