/*
 * Plays one live channel in an ExoPlayer view and builds the screen around it: a channel row, a
 * backup-stream row, a fullscreen toggle, a quality dialog, the room chat and ads. A LiveModel
 * arrives as Gson JSON under the "LIVE_MODEL" intent extra. loadLiveFromIntent decodes it into
 * currentLive and currentRoom, and initLiveView then rebuilds the player through initializePlayer
 * and fills the controls through setupControls, whose view wiring runs only on its first call.
 * Lifecycle callbacks pair one load point with one release point by API level, and a stream that
 * is still playing when the screen leaves keeps running alongside a notification and a started
 * service. EventBus events, received only between onStart and onStop, update the occupant count
 * and swap in a new stream URL when the stored channel data changes.
 */
package com.talroren.liveshai.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.talroren.liveshai.MyApplication;
import com.talroren.liveshai.R;
import com.talroren.liveshai.app.utils.CommonUtils;
import com.talroren.liveshai.chat.model.RoomModel;
import com.talroren.liveshai.chat.model.event.ConnectionEvent;
import com.talroren.liveshai.chat.services.ConnectXmpp;
import com.talroren.liveshai.library.MyNotificationManager;
import com.talroren.liveshai.models.data.BackupLiveModel;
import com.talroren.liveshai.models.data.LiveModel;
import com.talroren.liveshai.models.event.RefreshChannels;
import com.talroren.liveshai.models.event.RefreshFavouriteLive;
import com.talroren.liveshai.services.SwipOutService;
import com.startapp.android.publish.ads.banner.Cover;
import com.startapp.android.publish.adsCommon.StartAppAd;

import app.adapter.BackupAdapter;
import app.adapter.LiveSmallAdapter;
import app.chat.fragments.ChatFriendsFragment;
import app.chat.fragments.RoomMessagingFragment;
import app.chat.store.PrefManager;
import app.config.AppPreferences;
import app.config.ChannelDatabaseHelper;
import app.config.UserStatus;
import app.auth.AuthenticationDialog;
import app.logging.AppLogger;
import app.trackselection.TrackSelectionDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LiveActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Static handle to the running screen, assigned in onCreate so other code can reach it.
     */
    @SuppressLint("StaticFieldLeak")
    public static LiveActivity instance;

    /**
     * The single live player. It is null between releasePlayer and the next initializePlayer, and
     * the lifecycle and focus checks test for exactly that.
     */
    public SimpleExoPlayer player;

    public PlayerView playerView;
    public ChannelDatabaseHelper favouriteStore;
    public RecyclerView channelRecycler, backupRecycler;
    public Dialog fullscreenDialog;
    public ImageButton fullscreenButton;
    public ProgressBar progressBar;
    public LinearLayout buttonsLayout;
    public TextView onlineUsersView, titleView, backupTitleView;
    /**
     * True while playerView sits inside fullscreenDialog rather than mainMediaFrame. Both the
     * fullscreen button and the dialog's back handler read it.
     */
    public Boolean fullscreen = false;

    /**
     * Guards the one-time view and adapter wiring in setupControls. It is cleared at the end of
     * that block, so later channel switches only refresh the title, the spinner tint and the
     * backups.
     */
    public boolean initPending = true;
    /**
     * Toggle for the swap action. True means the next tap shows the friends list, false means it
     * reopens the room chat. showChat sets it back to true.
     */
    public boolean chatReady = true;

    public LinearLayoutManager layoutManager;
    public LiveModel currentLive;
    public RoomModel currentRoom;
    /**
     * Position of the current channel in the channel list most recently loaded by the
     * RefreshChannels handler. It is used to scroll the row and keeps its old value when no entry
     * matches.
     */
    public int currentIndex = 0;

    /**
     * Track groups of the current player as last reported by its onTracksChanged callback.
     */
    public TrackGroupArray trackGroups;
    public DefaultTrackSelector trackSelector;
    public LiveSmallAdapter channelAdapter;

    public AdView adView;
    public StartAppAd startAppAd = new StartAppAd(this);
    public boolean adLoaded = false;
    public AudioManager audioManager;
    public ConstraintLayout mainMediaFrame;

    /**
     * Shows the room chat for the given RoomModel JSON, which the fragment reads from its
     * "ATTR_ROOM" argument. The fragment is added to chat_frame without a back stack entry. commit
     * throws IllegalStateException once the activity state has been saved; that case is swallowed,
     * so the chat simply does not appear.
     */
    public final void showChat(String data) {
        chatReady = true;
        clearFragments();
        RoomMessagingFragment eventFragment = new RoomMessagingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ATTR_ROOM", data);
        eventFragment.setArguments(bundle);

        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.chat_frame, eventFragment);
            fragmentTransaction.commit();
        } catch (IllegalStateException ignored) {

        }
    }

    public void setTitleText(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Called when the screen stops being in front. A player that is set to play and already in
     * STATE_READY is kept alive: a notification with the channel name is shown and SwipOutService
     * is started, and onResume stops that service again. Anything else, such as a buffering,
     * paused or failed player, is released, so the next load builds a fresh one.
     */
    public final void releaseOrBackground() {
        if (player != null && player.getPlayWhenReady() && (player.getPlaybackState() == Player.STATE_READY)) {
            MyNotificationManager.showLiveNotification(getApplicationContext(), currentLive.getName());
            Intent intent = new Intent(getBaseContext(), SwipOutService.class);
            startService(intent);
        } else {
            releasePlayer();
        }
    }

    /**
     * Switches the screen to currentLive; currentLive and currentRoom must be set beforehand. The
     * old player is released before the new one is built. The toolbar is installed on each call,
     * and the chat opens only for logged-in users. A type equal to "radio" hides the fullscreen
     * button in setupControls.
     */
    public final void initLiveView() {
        releasePlayer();
        initializePlayer(currentLive.getUrl(), currentLive.getAgent());
        String name = currentLive.getName();
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(name);
        }

        if (PrefManager.isLoggedIn(getApplication())) {
            showChat(RoomModel.toJson(currentRoom));
        }

        // Stores the chosen live id under "KEY_SELECTED_LIVE" in the "Shai" preferences; apply
        // writes it asynchronously.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Shai", 0).edit();
        editor.putString("KEY_SELECTED_LIVE", currentLive.getIdLive());
        editor.apply();
        setupControls(currentLive.getType().equals("radio"), currentLive.getName());
    }


    /**
     * Does nothing for a null player. Clearing the field after release is what lets later null
     * checks see that nothing is loaded.
     */
    public final void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Fills the backup row for currentLive. The backup string holds entries separated by " -;- ",
     * each a URL and a user agent joined by " -- ". For "u1 -- a1 -;- u2 -- a2" the loop yields
     * (u1, a1) and (u2, a2), and the primary stream is then inserted at position 0, giving three
     * entries. An entry without " -- " throws ArrayIndexOutOfBoundsException, which the catch
     * logs; entries parsed before it stay and later ones are dropped. An empty backup string hides
     * both the row and its title.
     */
    public final void loadBackupLives() {
        if (CommonUtils.isEmpty(currentLive.getBackup())) {
            backupTitleView.setVisibility(View.GONE);
            backupRecycler.setVisibility(View.GONE);
            return;
        } else {
            backupTitleView.setVisibility(View.VISIBLE);
            backupRecycler.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        backupRecycler.setLayoutManager(linearLayoutManager);
        String backUpsString = currentLive.getBackup();
        final ArrayList<BackupLiveModel> backups = new ArrayList<>();
        try {
            String[] backUpStrings = backUpsString.split(" -;- ");
            for (String backup : backUpStrings) {
                String[] singleBackupString = backup.split(" -- ");
                backups.add(new BackupLiveModel(singleBackupString[0], singleBackupString[1]));
                AppLogger.logger.log("kira_test: BackupLiveModel: url = %s, agent = %s", singleBackupString[0], singleBackupString[1]);
            }
        } catch (Throwable e) {
            AppLogger.logger.log("kira_test: BackupLiveModel: error = %s", e.getMessage());
        }

        backups.add(0, new BackupLiveModel(currentLive.getUrl(), currentLive.getAgent()));
        // Tapping an entry refreshes ads and restarts playback on that URL and agent without
        // changing currentLive, so the title, channel row and chat stay on the same channel.
        BackupAdapter adapter = new BackupAdapter(getApplicationContext(), backups, liveModel -> {
            CommonUtils.initAds(this);
            releasePlayer();
            initializePlayer(liveModel.getUrl(), liveModel.getAgent());
        });
        backupRecycler.setAdapter(adapter);
    }

    /**
     * Returns early while a stream is playing and ready, which is the case when the screen comes
     * back after releaseOrBackground kept the player alive; the intent is then not reloaded.
     * Without a "LIVE_MODEL" extra nothing is loaded.
     */
    public final void loadLiveFromIntent() {
        if (player != null && player.getPlayWhenReady() && (player.getPlaybackState() == Player.STATE_READY)) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("LIVE_MODEL") != null) {
            String newmodel = extras.getString("LIVE_MODEL");
            currentLive = new Gson().fromJson(newmodel, LiveModel.class);

            // The room id is the live id followed by a fixed conference suffix, and the channel
            // name fills all three name fields. The numeric and boolean arguments are the same
            // constants that the channel-row handler passes.
            currentRoom = new RoomModel(currentLive.getIdLive() + "@conference.domainname",
                currentLive.getName(), currentLive.getName(), currentLive.getName(), 30, 1, false, currentLive.getIdLive());
            initLiveView();
            AppLogger.logger.log("testt %n data = %s ", LiveModel.toJson(currentLive));
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Android reports focus losses as negative codes and gains as positive ones. Any loss,
        // whether transient or not, pauses playback, and any gain resumes it. A null player is
        // ignored.
        if (focusChange <= 0) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        } else {
            if (player != null) {
                player.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With no fragment on the back stack, back finishes the activity, so the player is
        // released first. Otherwise back only pops a fragment and playback continues.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            releasePlayer();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // On API 21 and above, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor
        // and setNavigationBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorStatusbar_trans));

            // finally change the color
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }
        CommonUtils.applyWindowBackground(getApplicationContext(), window);

        setContentView(R.layout.activity_live);

        if (getWindow() != null) {
            // Keeps the display on while this screen is shown, since watching involves no touches.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        instance = this;
        favouriteStore = new ChannelDatabaseHelper(getApplicationContext());

        adView = CommonUtils.loadBannerAd(this, this, "ACTIVITY_LIVE");
        CommonUtils.initActivity(this);

        // Registered users get a native ad chosen by the live-native setting and lose the chat
        // frame; everyone else loses the ad scroll view instead. "nactive" leaves the ad frame
        // empty, "startapp" puts a Cover view into it, and "equal", "mob" and any other value use
        // the shared native-ad helper. Any exception from this ad code is logged and the screen
        // continues.
        if (UserStatus.isRegistered(getApplicationContext())) {
            try {
                switch (AppPreferences.getSettings(this).getLiveNat()) {
                    case "equal":
                        CommonUtils.addNativeAdToView(this, this, R.id.native_ad_frame);
                        break;
                    case "nactive":

                        break;
                    case "startapp":
                        FrameLayout ad_place = (FrameLayout) findViewById(R.id.native_ad_frame);
                        Cover cover = new Cover(this);
                        FrameLayout.LayoutParams params_imagetext = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                        ad_place.removeAllViews();
                        ad_place.addView(cover, params_imagetext);
                        break;
                    case "mob":
                        CommonUtils.addNativeAdToView(this, this, R.id.native_ad_frame);
                        break;
                    default:
                        CommonUtils.addNativeAdToView(this, this, R.id.native_ad_frame);
                        break;
                }
            } catch (Throwable e) {
                AppLogger.logger.log("Kira_test: ADS: addNativeAdToView: error = %s",
                    e.getMessage());
            }
            findViewById(R.id.chat_frame).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ad_scrollview).setVisibility(View.GONE);
        }

        playerView = findViewById(R.id.video_view);
        mainMediaFrame = findViewById(R.id.main_media_frame);
        // Focus is requested once here for music playback. onAudioFocusChange then pauses and
        // resumes the player, and onDestroy abandons focus.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        }
        CommonUtils.applySettings(this, this);
        CommonUtils.runStartupTasks(this, this);
        CommonUtils.showStartupMessages(this, this);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.live_activity_actionbarmenu, menu);

        // VIP users do not get the swap action.
        if (UserStatus.isVip(getApplicationContext())) {
            MenuItem item = menu.findItem(R.id.action_swap);
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Releases the player even if it was backgrounded, since the activity that owns it is
        // going away. The live notification is cancelled and audio focus is handed back.
        releasePlayer();
        if (adView != null) {
            adView.destroy();
        }
        MyNotificationManager.cancelNotification(getApplicationContext(),
            1);
        audioManager.abandonAudioFocus(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(ConnectionEvent event) {
        // EventBus delivers on the posting thread by default, so the work moves to a worker
        // thread. Only "BROADCAST__ROOM_OCCUPANTS_UPDATED" maps to an action, and empty or other
        // events are dropped. The event value must be a decimal count: it is parsed with
        // Long.parseLong inside the main-thread runnable, then formatted and shown in the
        // controller.
        new Thread(() -> {
            if (CommonUtils.isEmpty(event.getEvent())) {
                return;
            }
            int action;
            switch (event.getEvent()) {
                case "BROADCAST__ROOM_OCCUPANTS_UPDATED":
                    action = 0;
                    break;
                default:
                    action = -1;
                    break;
            }
            switch (action) {
                case 0:
                    runOnUiThread(() -> {
                        if (onlineUsersView != null) {
                            onlineUsersView.setText(CommonUtils.formatCount(Long.parseLong(event.getValue())));
                        }

                    });
                    break;
                default:
                    break;
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_menu:
                CommonUtils.showLiveOptions(this, currentLive, getWindow());
                break;
            case R.id.action_swap:

                // Registered users get the authentication dialog. Others alternate through
                // chatReady: one tap clears fragments and shows the friends list, and the next
                // reopens the room chat through showChat.
                if (UserStatus.isRegistered(getApplicationContext())) {
                    AuthenticationDialog
                        .newInstance(getApplicationContext(), true)
                        .show(getFragmentManager(), LiveActivity.class.getSimpleName());
                } else {
                    if (chatReady) {
                        chatReady = false;
                        clearFragments();
                        ChatFriendsFragment eventFragment = new ChatFriendsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("activity", "ACTIVITY_LIVE");
                        eventFragment.setArguments(bundle);

                        try {
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.add(R.id.chat_frame, eventFragment);
                            fragmentTransaction.commit();
                        } catch (IllegalStateException ignored) {

                        }
                    } else {
                        showChat(RoomModel.toJson(currentRoom));
                    }
                }
                break;
            case R.id.action_users:
                return false; // the room chat's members list (RoomMessagingFragment) handles it
            default:
                break;
        }
        // True marks the item as handled. Only action_users returns false, which lets the event
        // continue to the fragments.
        return true;
    }

    @Override
    public void onPause() {
        // Paired with onStart and onStop by the same Util.SDK_INT test. At 23 or below the stream is
        // released or backgrounded here and reloaded in onResume. Above 23, onStop and onStart do
        // it, so each case has exactly one release point and one load point.
        if (Util.SDK_INT <= 23) {
            releaseOrBackground();
        }
        // Ads are paused and the user's presence goes offline whenever the screen loses the
        // foreground, on every API level.
        if (adView != null) {
            adView.pause();
        }
        startAppAd.onPause();
        MyApplication.appInForeground = false;
        if (PrefManager.isLoggedIn(getApplicationContext())) {
            ConnectXmpp.setMyStatus(getApplicationContext(), false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Settings are reapplied each time the screen returns. At API 23 or below this is the load
        // point. Above 23 onStart loads, and this call is a second attempt made only while the
        // player is still null.
        super.onResume();
        CommonUtils.applySettings(this, this);
        if (Util.SDK_INT <= 23 || player == null) {
            loadLiveFromIntent();
        }
        if (adView != null) {
            adView.resume();
        }
        startAppAd.onResume();
        // The screen is in front again, so the background playback service is stopped. Logged-in
        // users go online, and the chat connection is checked.
        Intent intent = new Intent(getBaseContext(), SwipOutService.class);
        stopService(intent);
        MyApplication.appInForeground = true;
        if (PrefManager.isLoggedIn(getApplicationContext())) {
            ConnectXmpp.setMyStatus(getApplicationContext(), true);
            ConnectXmpp.checkConnection(getApplicationContext());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration lasts from onStart to onStop, so the three @Subscribe handlers receive
        // events only while the screen is visible.
        EventBus
            .getDefault()
            .register(this);

        if (Util.SDK_INT > 23) {
            loadLiveFromIntent();
        }
    }

    @Override
    public void onStop() {
        EventBus
            .getDefault()
            .unregister(this);
        if (Util.SDK_INT > 23) {
            releaseOrBackground();
        }
        super.onStop();
    }

    @Subscribe
    public void onMessageEvent(RefreshChannels event) {
        // Runs on a worker thread and acts only when the event type equals the current channel's
        // type and the event topic equals the stored topic id for that type. It reloads the list
        // for currentLive's type and topic, finds the entry with the same id, and records its
        // index. When that entry's URL differs, it becomes currentLive, and the player and backup
        // row are rebuilt on the main thread; an unchanged URL leaves playback alone.
        new Thread(() -> {
            if (event.getType().equals(currentLive.getType()) &&
                event.getTopic().equals(AppPreferences.getTopic(getApplicationContext(), currentLive.getType()).getIdTopic())) {
                AppLogger.logger.log("Kira_test: RefreshChannels(Activity)");
                final ArrayList<LiveModel> additionalModels = AppPreferences.getLiveChannels(getApplicationContext(),
                    currentLive.getType(), currentLive.getIdTopic());
                for (int i = 0; i < additionalModels.size(); i++) {
                    if (additionalModels.get(i).getIdLive().equals(currentLive.getIdLive())) {
                        currentIndex = i;
                        if (!currentLive.getUrl().equals(additionalModels.get(i).getUrl())) {
                            LiveModel model = additionalModels.get(i);
                            currentLive = model;
                            AppLogger.logger.log("Kira_test: RefreshChannels(Activity): url changed");
                            runOnUiThread(() -> {
                                releasePlayer();
                                initializePlayer(currentLive.getUrl(), currentLive.getAgent());
                                loadBackupLives();
                            });
                        }
                    }
                }

                runOnUiThread(() -> {
                    // the row's list changes on the main thread, which lays the row out
                    channelAdapter.items.clear();
                    channelAdapter.items.addAll(additionalModels);
                    channelAdapter.notifyDataSetChanged();
                    // Uses the same scroll rule as setupControls: with currentIndex 4, position 3
                    // goes to the left edge so the previous channel stays visible.
                    if (currentIndex != 0) {
                        layoutManager.scrollToPositionWithOffset(currentIndex - 1, 0);
                    } else {
                        layoutManager.scrollToPositionWithOffset(currentIndex, 0);
                    }
                });
            }
        }).start();

    }

    @Subscribe
    public void onMessageEvent(RefreshFavouriteLive event) {
        // Applies the same URL check against the favourites store. Unlike the channel refresh, it
        // records no index and leaves the channel row as it is.
        new Thread(() -> {
            AppLogger.logger.log("Kira_test: RefreshFavouriteLive(Activity)");
            final ArrayList<LiveModel> additionalModels = favouriteStore.getFavouriteChannels();
            for (int i = 0; i < additionalModels.size(); i++) {
                if (additionalModels.get(i).getIdLive().equals(currentLive.getIdLive())) {
                    if (!currentLive.getUrl().equals(additionalModels.get(i).getUrl())) {
                        LiveModel model = additionalModels.get(i);
                        currentLive = model;
                        AppLogger.logger.log("Kira_test: RefreshFavouriteLive(Activity): url changed");
                        runOnUiThread(() -> {
                            releasePlayer();
                            initializePlayer(currentLive.getUrl(), currentLive.getAgent());
                            loadBackupLives();
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Does nothing when the back stack is empty. Otherwise it builds a transaction removing each
     * non-null fragment and pops every back stack entry, because POP_BACK_STACK_INCLUSIVE with a
     * null name matches all of them.
     */
    public final void clearFragments() {
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            List<Fragment> list = manager.getFragments();
            for (Fragment fragment : list) {
                if (fragment != null) {
                    trans.remove(fragment);
                }
            }
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }


    /**
     * Reverses the fullscreen button's enter path and may be called only while fullscreen, when
     * playerView has a parent and fullscreenDialog exists. The orientation goes back to portrait,
     * and playerView is detached from the dialog and re-added to mainMediaFrame. It is then
     * constrained to the frame's top, start and end with a 16:9 ratio.
     */
    public final void exitFullscreen() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((ViewGroup) playerView.getParent()).removeView(playerView);
        mainMediaFrame.addView(playerView);
        ConstraintSet set = new ConstraintSet();
        set.setDimensionRatio(R.id.video_view, "16:9");
        set.connect(R.id.video_view, ConstraintSet.TOP, R.id.main_media_frame, ConstraintSet.TOP, 0);
        set.connect(R.id.video_view, ConstraintSet.START, R.id.main_media_frame, ConstraintSet.START, 0);
        set.connect(R.id.video_view, ConstraintSet.END, R.id.main_media_frame, ConstraintSet.END, 0);
        set.applyTo(mainMediaFrame);

        mainMediaFrame.setConstraintSet(null);

        fullscreen = false;
        fullscreenDialog.dismiss();
        fullscreenButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_white_36dp));

    }

    /**
     * Needs playerView from onCreate and currentLive set. The guarded block wires the controller,
     * the fullscreen dialog and the channel row once. Every call then reloads the backups, sets
     * the title and tints the spinner.
     */
    public final void setupControls(Boolean isRadio, String name) {
        if (initPending) {
            // Back inside the fullscreen dialog first moves the player view back to the page, then
            // lets the dialog's default back handling close it.
            fullscreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                @Override
                public void onBackPressed() {
                    if (fullscreen)
                        exitFullscreen();
                    super.onBackPressed();
                }
            };

            // All controls are looked up inside the PlayerView's own controller layout, not the
            // activity layout.
            PlayerControlView controller = playerView.findViewById(R.id.exo_controller);
            titleView = controller.findViewById(R.id.exo_title);
            onlineUsersView = controller.findViewById(R.id.exo_online_users);
            fullscreenButton = controller.findViewById(R.id.exo_fullscreen_icon);
            ImageButton exo_quality = controller.findViewById(R.id.exo_quality_icon);
            // The quality dialog opens only while the mapped track info is non-null, and its
            // dismissal needs no action.
            exo_quality.setOnClickListener(v -> {
                if (trackSelector.getCurrentMappedTrackInfo() != null) {
                    TrackSelectionDialog.newInstance(trackSelector, dismissedDialog -> {
                    }).show(getSupportFragmentManager(), null);
                }
            });


            progressBar = controller.findViewById(R.id.indeterminateBar);

            buttonsLayout = controller.findViewById(R.id.buttons_linearlayout);

            channelRecycler = controller.findViewById(R.id.recycleview);
            backupRecycler = controller.findViewById(R.id.backup_recycleview);
            backupTitleView = controller.findViewById(R.id.backup_title);
            if (isRadio) {
                fullscreenButton.setVisibility(View.GONE);
            } else {
                // Entering fullscreen first detaches playerView from its current parent, since a
                // view can have only one parent. It then adds the view as the dialog's full-size
                // content and locks landscape.
                fullscreenButton.setOnClickListener(view -> {
                    if (!fullscreen) {
                        ((ViewGroup) playerView.getParent()).removeView(playerView);
                        fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        fullscreen = true;
                        fullscreenDialog.show();
                        fullscreenButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit_white_36dp));
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        exitFullscreen();
                    }
                });
            }
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            channelRecycler.setLayoutManager(layoutManager);
            final ArrayList<LiveModel> channels = AppPreferences.getLiveChannels(getApplicationContext(),
                currentLive.getType(), currentLive.getIdTopic());
            // The last entry whose id matches wins; with no match the row starts at 0. For index
            // 3, position 2 is scrolled to the left edge so the previous channel shows before the
            // current one; index 0 has no predecessor.
            int index = 0;
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getIdLive().equals(currentLive.getIdLive())) {
                    index = i;
                }
            }

            // Picking a channel writes its JSON back into the intent. A later loadLiveFromIntent
            // after a release therefore reloads this channel, not the one first opened.
            channelAdapter = new LiveSmallAdapter(getApplicationContext(), channels,
                model1 -> {
                    CommonUtils.initAds(this);
                    if (getIntent() != null) {
                        getIntent().putExtra("LIVE_MODEL", LiveModel.toJson(model1));
                    }
                    currentLive = model1;
                    currentRoom = new RoomModel(currentLive.getIdLive() + "@conference.domainname",
                        currentLive.getName(), currentLive.getName(), currentLive.getName(), 30, 1, false, currentLive.getIdLive());
                    initLiveView();
                });
            channelRecycler.setAdapter(channelAdapter);
            if (index != 0) {
                layoutManager.scrollToPositionWithOffset(index - 1, 0);
            } else {
                layoutManager.scrollToPositionWithOffset(index, 0);
            }
            initPending = false;
        }

        loadBackupLives();
        titleView.setText(name);
        // Tints the spinner by multiplying the constant ARGB value into the drawable's own colors.
        progressBar.getIndeterminateDrawable().setColorFilter(-4276546, PorterDuff.Mode.MULTIPLY);
    }


    public final void initializePlayer(String url, String agent) {
        String streamUrl = url;
        if (url.contains("custom_stream_server_1")) {
            streamUrl = url.replace("custom_stream_server_1", AppPreferences.getSettings(getApplicationContext()).getCustomStreamServer1());
        } else if (url.contains("custom_stream_server_2")) {
            streamUrl = url.replace("custom_stream_server_2", AppPreferences.getSettings(getApplicationContext()).getCustomStreamServer2());
        }

        AppLogger.logger.log("Kira_test: LiveActivity: initializePlayer: url = %s",
            streamUrl);

        Uri uri = Uri.parse(streamUrl);

        // Requests carry the channel's user agent, wait up to 8000 ms to connect, and follow
        // redirects that switch between http and https.
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(agent)
            .setTransferListener(null)
            .setConnectTimeoutMs(8000)
            .setReadTimeoutMs(0)
            .setAllowCrossProtocolRedirects(true);

        // The track selector handed to the player. The quality dialog and
        // the size cap below both act on it, and it is recreated with each player.
        trackSelector = new DefaultTrackSelector(
            DefaultTrackSelector.Parameters.getDefaults(getApplicationContext()),
            new AdaptiveTrackSelection.Factory()
        );

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getApplicationContext());

        DefaultTrackSelector dfs = new DefaultTrackSelector(
            DefaultTrackSelector.Parameters.getDefaults(getApplicationContext()),
            new AdaptiveTrackSelection.Factory()
        );

        DefaultLoadControl loadControl = new DefaultLoadControl();
        // The player uses the trackSelector field, the shared bandwidth meter singleton and the
        // calling thread's looper, falling back to the main looper.
        player = new SimpleExoPlayer.Builder(
            getApplicationContext(),
            renderersFactory)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .setBandwidthMeter(DefaultBandwidthMeter.getSingletonInstance(getApplicationContext()))
            .setAnalyticsCollector(new DefaultAnalyticsCollector(Clock.DEFAULT))
            .setClock(Clock.DEFAULT)
            .setLooper(Util.getCurrentOrMainLooper()).build();

        // Cap the video size just below 720p
        DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector
            .getParameters()
            .buildUpon();
        // A track exceeds the cap when either dimension is over it: 1280x720 is over on width,
        // while 854x480 fits both.
        parametersBuilder.setMaxVideoSize(1279, 719);
        trackSelector.setParameters(parametersBuilder.build());

        // The source type is chosen by substring in the order HLS, SmoothStreaming, DASH, then
        // progressive, so a URL matching several goes to the first. ".ism" also matches ".isml".
        // The ".m3u" and ".ism" tests read the URL before token replacement. Both prepare flags
        // are false, so position and state are not reset.
        if (streamUrl.toLowerCase().contains(".m3u8".toLowerCase()) || url.toLowerCase().contains(".m3u".toLowerCase())) {
            // HLS Media Source
            HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(httpDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            player.prepare(hlsMediaSource, false, false);
        } else if (streamUrl.toLowerCase().contains(".isml".toLowerCase()) || url.toLowerCase().contains(".ism".toLowerCase())) {
            // SMOOTH, ISM, ISV Stream Media Source
            SsMediaSource smoothStreamingSource = new SsMediaSource.Factory(httpDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            player.prepare(smoothStreamingSource, false, false);
        } else if (streamUrl.toLowerCase().contains(".mpd".toLowerCase())) {
            // DASH Media Source
            DashMediaSource dashMediaSource = new DashMediaSource.Factory(httpDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            player.prepare(dashMediaSource, false, false);
        } else {
            ProgressiveMediaSource.Factory extractorMediaSource = new ProgressiveMediaSource.Factory(httpDataSourceFactory, new DefaultExtractorsFactory());
            ProgressiveMediaSource progressiveMediaSource = extractorMediaSource.createMediaSource(MediaItem.fromUri(uri));

            player.prepare(progressiveMediaSource, false, false);
        }
        // Playback starts as soon as buffering allows. The spinner stays until the listener sees
        // STATE_READY with play requested.
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);


        // Bound to this player instance only. After an error, a new player with its own new
        // listener replaces it.
        Player.Listener listener = new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    // media actually playing
                    progressBar.setVisibility(View.GONE);
                    buttonsLayout.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Each error shows the spinner, hides the buttons and rebuilds the player for the
                // same URL and agent it was built with, not for a backup.
                progressBar.setVisibility(View.VISIBLE);
                buttonsLayout.setVisibility(View.INVISIBLE);
                // the failed player goes before its replacement is built
                releasePlayer();
                initializePlayer(url, agent);
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                // Compared by reference, and the field is updated only when the player reports a
                // different array.
                TrackGroupArray trackGroups = player.getCurrentTrackGroups();
                if (trackGroups != LiveActivity.this.trackGroups) {
                    LiveActivity.this.trackGroups = trackGroups;
                }
            }

        };
        player.addListener(listener);


    }

}
