/*
 * Plays a live show with a chat panel beside the player. The show arrives as JSON in the
 * "SHOW_MODEL" intent extra. startPlayback parses it, builds the chat RoomModel, sets up the
 * toolbar and, on its first run only, the player controls, then starts a ShowStreamTask whose
 * "success" answer passes a stream URL to loadMedia, which builds a SimpleExoPlayer with a media
 * source chosen from that URL. Lifecycle callbacks start and stop playback (onResume and onPause
 * on API 23 and below, onStart and onStop above), audio focus changes pause and resume it, and the
 * fullscreen button moves the one playerView between mediaFrame and a dialog. EventBus room
 * occupancy events update the online count, and the menu swaps the chat frame between the friend
 * list and the room.
 */
package com.talroren.liveshai.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import androidx.recyclerview.widget.RecyclerView;

import app.chat.fragments.ChatFriendsFragment;
import app.chat.fragments.RoomMessagingFragment;
import app.config.ChannelDatabaseHelper;
import app.home.FullScreenDialog;
import app.network.ShowStreamCallback;
import app.network.ShowStreamTask;
import app.trackselection.TrackSelectionDialog;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.talroren.liveshai.MyApplication;
import com.talroren.liveshai.R;
import com.talroren.liveshai.app.utils.CommonUtils;
import com.talroren.liveshai.chat.model.RoomModel;
import com.talroren.liveshai.chat.model.event.ConnectionEvent;
import com.talroren.liveshai.chat.services.ConnectXmpp;
import com.talroren.liveshai.library.MyNotificationManager;
import com.talroren.liveshai.models.data.ShowModel;
import com.talroren.liveshai.services.SwipOutService;

import app.logging.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class ShowActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {

    public PlayerView playerView;
    /**
     * Null whenever no player exists: releasePlayer sets it back to null, and startPlayback,
     * onResume and handleStop test it to decide whether to build or keep one.
     */
    public SimpleExoPlayer player;

    public ConstraintLayout mediaFrame;

    /**
     * Reset to null by each loadMedia and refilled by that player's onTracksChanged.
     */
    public TrackGroupArray trackGroups;
    /**
     * Replaced by each loadMedia; the quality button opens its dialog on this selector.
     */
    public DefaultTrackSelector trackSelector;

    public Dialog fullscreenDialog;
    public Boolean isFullscreen = false;
    /**
     * Makes startPlayback look up the control views and attach their listeners only once; later
     * runs reuse the fields set then.
     */
    public boolean firstLaunch = true;

    public TextView titleView;
    public TextView onlineUsersView;
    public ImageButton fullscreenButton;
    public ProgressBar progressBar;
    public LinearLayout buttonsLayout;

    /**
     * True while the chat frame is meant to hold the room messaging fragment, so the first swap
     * shows the friend list.
     */
    public boolean chatVisible = true;

    public ShowModel showModel;

    public AudioManager audioManager;
    /**
     * Built by startPlayback from showModel and turned into JSON when the swap action brings the
     * room chat back.
     */
    public RoomModel roomModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window win = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            win.setStatusBarColor(getResources().getColor(R.color.colorStatusbar_trans));
            win.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }

        CommonUtils.applyWindowBackground(getApplicationContext(), win);

        setContentView(R.layout.activity_show);

        if (getWindow() != null) {
            // Keeps the display awake for as long as this window is shown, so a playing stream
            // does not let the screen turn off.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        new ChannelDatabaseHelper(getApplicationContext());

        CommonUtils.loadBannerAd(ShowActivity.this, ShowActivity.this, "ACTIVITY_LIVE");
        CommonUtils.initActivity(this);

        playerView = findViewById(R.id.video_view);
        // Get the media-frame, where we can set the the Layout to fullscreen.
        mediaFrame = findViewById(R.id.main_media_frame);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            // Focus is requested here, and playback is not started until onStart or onResume.
            // Later focus changes arrive in onAudioFocusChange, and onDestroy abandons the focus.
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.live_activity_actionbarmenu, menu);

        return true;
    }


    @Subscribe
    public void onMessageEvent(ConnectionEvent connectionEvent) {

        // Each event is checked on a new thread, and the view update is posted back with
        // runOnUiThread because views are only touched on the UI thread. Events with an empty name
        // and any name other than the occupants update are ignored. Events arrive only between
        // onStart and onStop, while this activity is registered.
        Thread thread = new Thread(() -> {
            if (!CommonUtils.isEmpty(connectionEvent.getEvent())) {
                switch (connectionEvent.getEvent()) {
                    case "BROADCAST__ROOM_OCCUPANTS_UPDATED":
                        runOnUiThread(() -> {
                            if (onlineUsersView != null) {
                                // The event value must be a decimal count; it is parsed to a long
                                // and formatted by formatCount. onlineUsersView stays null until
                                // the first startPlayback has found it, so earlier events are
                                // dropped.
                                long l = Long.parseLong(connectionEvent.getValue());
                                String str = CommonUtils.formatCount(l);
                                onlineUsersView.setText(str);
                            }
                        });
                        break;
                }
            }
        });
        thread.start();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_menu:

                break;

            case R.id.action_swap:
                // Flips between the friend list and the room chat, and chatVisible records which
                // one was requested.
                if (chatVisible) {
                    chatVisible = false;
                    // Clears the fragment back stack before chat_frame gets its new fragment.
                    popAllFragments();
                    Fragment friendFragment = new ChatFriendsFragment();
                    Bundle bundle = new Bundle();
                    // "ACTIVITY_LIVE" is the same tag passed to loadBannerAd in onCreate.
                    bundle.putString("activity", "ACTIVITY_LIVE");
                    friendFragment.setArguments(bundle);
                    // If commit throws IllegalStateException, for example once the activity state
                    // has been saved, the exception is caught and chat_frame keeps its old
                    // fragment while chatVisible has already flipped.
                    try {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.chat_frame, friendFragment);
                        fragmentTransaction.commit();
                    } catch (IllegalStateException exception) {
                    }
                } else {
                    // The room chat fragment receives roomModel as JSON under "ATTR_ROOM".
                    String resultString = RoomModel.toJson(roomModel);

                    chatVisible = true;
                    popAllFragments();
                    Fragment messagingFragment = new RoomMessagingFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("ATTR_ROOM", resultString);
                    messagingFragment.setArguments(bundle);
                    try {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.chat_frame, messagingFragment);
                        fragmentTransaction.commit();
                    } catch (IllegalStateException exception) {
                    }
                }

                break;

        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // An empty back stack means this press leaves the activity, so the player is released;
        // otherwise the press only pops a fragment and playback continues.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            releasePlayer();
        }

        super.onBackPressed();
    }


    @Override
    public void onPause() {
        // Up to API 23 there is no multi-window mode, so playback is stopped in onPause; from API
        // 24 an activity can stay visible while paused, so onStop handles it instead.
        if (Util.SDK_INT <= 23) {
            handleStop();
        }
        MyApplication.appInForeground = false;
        // Marks the app as in the background and sets the XMPP presence to offline; onResume
        // reverses both.
        ConnectXmpp.setMyStatus(getApplicationContext(), false);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On API 24 and later onStart has already called startPlayback, so it runs again here only
        // while no player exists. The stream task answers later, so this can start a second task,
        // and loadMedia releases any earlier player so that only one remains.
        if ((Util.SDK_INT <= 23 || player == null)) {
            startPlayback();
        }

        // Stops the SwipOutService that handleStop may have started when the activity was left
        // during playback.
        stopService(new Intent(getBaseContext(), SwipOutService.class));
        MyApplication.appInForeground = true;
        ConnectXmpp.setMyStatus(getApplicationContext(), true);
        ConnectXmpp.checkConnection(getApplicationContext());

    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // Removes notification id 1 through the same MyNotificationManager that handleStop uses to
        // post the live notification.
        MyNotificationManager.cancelNotification(getApplicationContext(), 1);

        audioManager.abandonAudioFocus(this);

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus Registration
        EventBus.getDefault().register(this);

        if (Util.SDK_INT > 23) {
            startPlayback();
        }
    }

    @Override
    public void onStop() {
        // EventBus Unregistration
        EventBus.getDefault().unregister(this);

        if (Util.SDK_INT > 23) {
            handleStop();
        }
        super.onStop();
    }

    /* Release ExoPlayer. */
    public final void releasePlayer() {
        // Nulling after release makes a repeated call do nothing and lets later null checks build
        // a new player.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public final void handleStop() {
        // The player is kept only while it is actually playing, with play-when-ready set and
        // STATE_READY. In that case the live notification is posted with the show title and
        // SwipOutService is started, and onResume stops that service again. A paused, buffering,
        // ended or idle player is released instead.
        if (player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY) {
            MyNotificationManager.showLiveNotification(getApplicationContext(), showModel.getTitle());
            startService(new Intent(getBaseContext(), SwipOutService.class));
        } else {
            releasePlayer();
        }
    }

    /* Start ExoPlayer. */
    public final void startPlayback() {
        // stop duplicate payback
        if (player == null || !player.getPlayWhenReady() || player.getPlaybackState() != Player.STATE_READY) {
            // Receive Data from incoming Intent
            Bundle bundle = getIntent().getExtras();
            // The surrounding check skips all of this while a player is already playing, so a
            // resume during playback leaves the stream untouched. Without extras or without the
            // "SHOW_MODEL" string, nothing is started.
            if (bundle == null) {
                return;
            }

            if (bundle.getString("SHOW_MODEL") == null) {
                return;
            }

            String showModelJson = bundle.getString("SHOW_MODEL");

            // Parsed again on every run, so showModel always matches the current intent.
            showModel = new Gson().fromJson(showModelJson, ShowModel.class);
            roomModel = new RoomModel(showModel.getUrl() + "@conference.domainname", showModel.getTitle(), showModel.getTitle(), showModel.getTitle(), 30, 1, false, showModel.getUrl());

            //Release old player if available
            releasePlayer();

            /*
             * Toolbar
             */
            String title = showModel.getTitle();

            Toolbar toolbar = findViewById(R.id.my_toolbar);
            // The toolbar is set up on every run and shows the show title.
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle(title);
            }

            // Fullscreen
            Boolean IME_FULLSCREEN = false;

            String resumeTitle = showModel.getTitle();

            // IME_FULLSCREEN is a local false, so the fullscreen button below always gets the
            // toggle listener.
            if (firstLaunch) {

                fullscreenDialog = new FullScreenDialog(ShowActivity.this, ShowActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);


                /* Player View */
                PlayerControlView playerControl = playerView.findViewById(R.id.exo_controller);

                titleView = playerControl.findViewById(R.id.exo_title);
                onlineUsersView = playerControl.findViewById(R.id.exo_online_users);

                fullscreenButton = playerControl.findViewById(R.id.exo_fullscreen_icon);

                ImageButton qualityButton = playerControl.findViewById(R.id.exo_quality_icon);
                // The dialog opens only once trackSelector has mapped track info, that is after a
                // player from loadMedia has reached its tracks; nothing is done when the dialog is
                // dismissed.
                qualityButton.setOnClickListener(view -> {
                    if (trackSelector.getCurrentMappedTrackInfo() != null) {
                        TrackSelectionDialog.newInstance(trackSelector, dismissedDialog -> {
                        }).show(getSupportFragmentManager(), null);
                    }
                });

                progressBar = playerControl.findViewById(R.id.indeterminateBar);
                buttonsLayout = playerControl.findViewById(R.id.buttons_linearlayout);
                RecyclerView recyclerView = playerControl.findViewById(R.id.recycleview);

                /* Hide the fullscreen button, or let it toggle fullscreen */
                if (IME_FULLSCREEN) {
                    fullscreenButton.setVisibility(View.GONE);
                } else {
                    fullscreenButton.setOnClickListener(view -> {
                        if (!isFullscreen) {

                            ((ViewGroup) playerView.getParent()).removeView(playerView);
                            // playerView is removed from its current parent first because a view
                            // can have only one parent. It then fills the dialog, and the
                            // orientation is forced to landscape; exitFullscreen undoes each of
                            // these steps.
                            fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            isFullscreen = true;
                            fullscreenDialog.show();
                            fullscreenButton.setBackground(ContextCompat.getDrawable(ShowActivity.this, R.drawable.ic_fullscreen_exit_white_36dp));

                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                        } else {
                            exitFullscreen();
                        }
                    });
                }

                firstLaunch = false;
            }
            // Set on every run through the view found on the first launch.
            titleView.setText(resumeTitle);


            // Tints the indeterminate spinner with a fixed color using MULTIPLY.
            progressBar.getIndeterminateDrawable().setColorFilter(0xffbebebe, PorterDuff.Mode.MULTIPLY);

            ShowStreamTask showStreamTask = new ShowStreamTask(getApplicationContext(), new ShowStreamCallback() {
                @Override
                public void onResult(String msg, String streamUrl) {
                    // Only a "success" answer loads the stream; any other message leaves no player
                    // built.
                    if (msg.equals("success")) {
                        AppLogger.logger.log("Nora_test: resultxxx = %s", streamUrl);
                        loadMedia(streamUrl, showModel.getTitle());
                    }
                }
            });

            // The show URL is resolved in the background, and the answer comes back through
            // onResult.
            showStreamTask.execute(showModel.getUrl());
        }

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // AudioManager loss codes are negative (LOSS, LOSS_TRANSIENT, LOSS_TRANSIENT_CAN_DUCK) and
        // gains are positive, so ducking pauses playback as well; without a player nothing
        // happens.
        if (focusChange <= 0) {
            //LOSS -> PAUSE
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        } else {
            //GAIN -> PLAY
            if (player != null) {
                player.setPlayWhenReady(true);
            }
        }
    }

    public final void loadMedia(final String url, final String title) {
        // One player at a time: a player from an earlier call (a second stream answer, or the one
        // that just failed) is released before the new one is built.
        releasePlayer();

        Uri uri = Uri.parse(url);

        String userAgent = Util.getUserAgent(this, title);
        // A read timeout of 0 is passed to HttpURLConnection, where it means no read timeout, so a
        // slow live stream is not cut off; redirects between http and https are followed.
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS).setReadTimeoutMs(0).setAllowCrossProtocolRedirects(true);
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

        DefaultTrackSelector.Parameters trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        // Built with default parameters and then given a freshly built default set;
        // AdaptiveTrackSelection picks video tracks from the measured bandwidth.
        trackSelector = new DefaultTrackSelector(DefaultTrackSelector.Parameters.DEFAULT, videoTrackSelectionFactory);
        trackSelector.setParameters(trackSelectorParameters);

        // Cleared so that the new player's onTracksChanged stores its own groups.
        trackGroups = null;

        //Create Player
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        // Uses the calling thread's looper, or the main one, and player callbacks are delivered
        // there.
        Looper looper = Util.getCurrentOrMainLooper();
        DefaultAnalyticsCollector analyticsCollector = new DefaultAnalyticsCollector(Clock.DEFAULT);
        DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);
        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).setAnalyticsCollector(analyticsCollector).setClock(Clock.DEFAULT).setLooper(looper).build();

        /*
         * Format Detection
         */
        if (url.toLowerCase().contains(".m3u8".toLowerCase()) || url.toLowerCase().contains(".m3u".toLowerCase())) {
            HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            player.prepare(mediaSource, false, false);
        } else if (url.toLowerCase().contains(".isml".toLowerCase()) || url.toLowerCase().contains(".ism".toLowerCase())) {
            SsMediaSource mediaSource = new SsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            player.prepare(mediaSource, false, false);
        } else if (url.toLowerCase().contains(".mpd".toLowerCase())) {
            DashMediaSource mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            player.prepare(mediaSource, false, false);
        } else {
            LoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // Progressive playback uses the default extractors and error policy and checks whether
            // to keep loading every 1048576 bytes.
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                    .setContinueLoadingCheckIntervalBytes(1048576)
                    .createMediaSource(MediaItem.fromUri(uri));
            player.prepare(mediaSource, false, false);
        }

        // The view is attached before play-when-ready is set, so the first frames go to it.
        playerView.setPlayer(player);
        /* Start Playing */
        player.setPlayWhenReady(true);


        Player.Listener eventListener = new Player.Listener() {
            @Override
            public void onTracksChanged(Tracks tracks) {
                TrackGroupArray tracksGroups = player.getCurrentTrackGroups();

                // Compares by reference and keeps the player's current groups.
                if (tracksGroups != trackGroups) {
                    trackGroups = tracksGroups;
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The spinner hides and the buttons appear only once the player is both ready and
                // set to play.
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    progressBar.setVisibility(View.GONE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                progressBar.setVisibility(View.VISIBLE);
                buttonsLayout.setVisibility(View.INVISIBLE);
                // Shows the spinner, hides the buttons and calls loadMedia again with the same URL
                // and title; that call releases the failed player and builds a new one, and every
                // further error repeats the attempt.
                loadMedia(url, title);
            }

        };

        player.addListener(eventListener);
    }


    public final void exitFullscreen() {
        // Returns to portrait, the reverse of the landscape set when entering fullscreen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((ViewGroup) playerView.getParent()).removeView(playerView);
        // playerView leaves the dialog's content and goes back into mediaFrame.
        mediaFrame.addView(playerView);

        ConstraintSet set = new ConstraintSet();
        // The view gets a 16:9 ratio and is pinned to the top, start and end of main_media_frame,
        // so its height follows its width.
        set.setDimensionRatio(R.id.video_view, "16:9");
        set.connect(R.id.video_view, ConstraintSet.TOP, R.id.main_media_frame, ConstraintSet.TOP, 0);
        set.connect(R.id.video_view, ConstraintSet.START, R.id.main_media_frame, ConstraintSet.START, 0);
        set.connect(R.id.video_view, ConstraintSet.END, R.id.main_media_frame, ConstraintSet.END, 0);

        set.applyTo(mediaFrame);
        mediaFrame.setConstraintSet(null);

        isFullscreen = false;

        // The dialog is dismissed and the button icon switches back to enter fullscreen.
        fullscreenDialog.dismiss();
        fullscreenButton.setBackground(ContextCompat.getDrawable(ShowActivity.this, R.drawable.ic_fullscreen_white_36dp));
    }


    public final void popAllFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Acts only when the back stack has entries, and then pops all of them, inclusive, so none
        // remain.
        if (fragmentManager.getBackStackEntryCount() != 0) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            List<Fragment> fragments = fm.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null)
                    ft.remove(fragment);
            }
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }


}
