/*
 * Runs the app's main screen: a navigation drawer whose items choose which fragment fills
 * R.id.flContent, with a header that shows the user's avatar and chat status (or social links for
 * VIP users). Profile and background pictures follow a fixed chain: requestImagePermissions, then
 * pickImage, then cropImage, which starts UCrop with the refresh type (1 = profile, 2 =
 * background) as request code; onActivityResult routes the result to handleCropResult. The
 * activity is registered on the default EventBus only between onStart and onStop, and handles
 * upload results, settings refreshes and online-status changes there. onPause and onResume flip
 * MyApplication.appInForeground and the XMPP presence.
 */
package com.talroren.liveshai.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.talroren.liveshai.MyApplication;
import com.talroren.liveshai.R;
import com.talroren.liveshai.app.utils.CommonUtils;
import com.talroren.liveshai.chat.model.event.ImageUploaded;
import com.talroren.liveshai.chat.model.event.MyOnlineStatus;
import com.talroren.liveshai.chat.services.ConnectXmpp;
import com.talroren.liveshai.library.MyNotificationManager;
import com.talroren.liveshai.models.data.LiveModel;
import com.talroren.liveshai.models.event.RefreshSettings;
import com.talroren.liveshai.services.NetworkService;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import com.google.gson.Gson;

import app.logging.AppLogger;
import app.home.ExitClickListener;
import app.home.HomeDrawerListener;
import app.home.HomeDrawerToggle;
import app.home.OptionsClickListener;
import app.chat.fragments.ChatFriendsFragment;
import app.auth.AuthenticationDialog;
import app.chat.store.XmppChatManager;
import app.chat.store.PrefManager;
import app.fragments.SettingsFragment;
import app.fragments.CountriesFragment;
import app.fragments.FavouriteChannelsFragment;
import app.fragments.FavouriteFragment;
import app.fragments.HistoryFragment;
import app.fragments.LiveFragment;
import app.fragments.MatchesOfDayFragment;
import app.fragments.AppsFragment;
import app.fragments.AboutFragment;
import app.config.AppPreferences;
import app.config.UserStatus;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("StaticFieldLeak")
public class HomeActivity extends AppCompatActivity {

    /**
     * Static handle to the latest created activity; assigned in onCreate and not cleared in
     * onDestroy.
     */
    public static HomeActivity instance;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    /**
     * Holds the fragment built by selectDrawerItem; onCreate sets it back to null once it has
     * committed its start fragment.
     */
    public Fragment currentFragment = null;
    public ActionBarDrawerToggle drawerToggle;
    public Toolbar toolbar;
    /**
     * Rebuilt on every selectDrawerItem call, always with "activity" = "ACTIVITY_HOME" plus a
     * "type" for the radio and tv items.
     */
    public Bundle fragmentArguments;
    public ImageView onlineIndicator;
    public TextView onlineStatusText;
    public ImageView profileImage;
    public ProgressBar progressBar;
    public AdView adView;
    /**
     * Built in a field initializer, so it gets the activity before onCreate has run.
     */
    public StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Static wrapper that just calls loadProfileImage on the given activity.
     */
    public static void reloadProfileImage(HomeActivity homeActivity) {

        homeActivity.loadProfileImage();

    }

    /**
     * Asks for storage permission, plus camera permission when the device reports a camera. Only
     * when every requested permission is granted does it open the picker. A denial does nothing,
     * and the rationale prompt goes to CommonUtils with the Dexter token.
     */
    public void requestImagePermissions(int refreshType) {
        AppLogger.logger.log("Mira_test: 1");
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Dexter.withActivity(HomeActivity.this)
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                startImagePicker(HomeActivity.this, refreshType);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            CommonUtils.showPermissionRationale(HomeActivity.this, token);
                        }
                    })
                    .onSameThread()
                    .check();
        } else {
            Dexter.withActivity(HomeActivity.this)
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                startImagePicker(HomeActivity.this, refreshType);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            CommonUtils.showPermissionRationale(HomeActivity.this, token);
                        }
                    })
                    .onSameThread()
                    .check();
        }
    }

    /**
     * Looks up the drawer item by id and runs it through selectDrawerItem as though the user had
     * tapped it; an unknown id would pass null.
     */
    public final void selectMenuItem(int id) {
        MenuItem item = navigationView.getMenu().findItem(id);
        selectDrawerItem(item);
    }

    public void configureStatusBar() {

        Window window = this.getWindow();
        // Setting a status bar color only works with system-bar backgrounds drawn and translucent
        // status off, so both flags are changed first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorStatusbar_trans));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }

        // Runs on every API level. handleCropResult calls this whole method again, so a newly
        // saved background takes effect.
        CommonUtils.applyWindowBackground(getApplicationContext(), window);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed crops are ignored. The request code is the refreshType passed to
        // UCrop.start, so 1 and 2 match cropImage's profile and background modes; other codes are
        // dropped.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1)
                handleCropResult(data, 1);
            else if (requestCode == 2)
                handleCropResult(data, 2);
        }


    }

    /**
     * Three cases: an open drawer is closed; with an empty fragment back stack a snackbar asks to
     * confirm exiting; otherwise the default back handling pops the stack.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

            Snackbar snackbar = Snackbar.make(toolbar, R.string.message_confirm_exit, Snackbar.LENGTH_LONG);
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            TextView textView = snackBarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.Primary_text_white));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

            // ExitClickListener gets the activity, and the snackbar's OK action leaves through it.
            ExitClickListener exitClickListener = new ExitClickListener(HomeActivity.this);

            snackbar.setAction(snackbar.getContext().getText(R.string.message_ok), exitClickListener);

            int snackbarActionTextColor = ContextCompat.getColor(getApplicationContext(), R.color.Primary_text_white);
            // Casts the snackbar view's first child to SnackbarContentLayout to color its action
            // button; a different child type would throw ClassCastException.
            SnackbarContentLayout contentLayout = (SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0);
            contentLayout.getActionView().setTextColor(snackbarActionTextColor);
            snackbar.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the change on so the drawer toggle can refresh its indicator for the new
        // configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the layout inflated below is built
        // after the language switch.
        CommonUtils.changeLanguage(getApplicationContext(), AppPreferences.getLanguage2(getApplicationContext()), this, false);
        super.onCreate(savedInstanceState);
        configureStatusBar();
        setContentView(R.layout.activity_home);
        // Published here, before the drawer and header are set up, so code reaching
        // HomeActivity.instance during the rest of onCreate already sees this activity.
        instance = this;

        adView = CommonUtils.loadBannerAd(this, this, "ACTIVITY_HOME");
        CommonUtils.initActivity(this);


        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nvView);

        navigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    int itemId = menuItem.getItemId();
                    if (itemId == R.id.private_chat && UserStatus.isRegistered(getApplicationContext())) {
                        AuthenticationDialog.newInstance(getApplicationContext(), true).show(getFragmentManager(), HomeActivity.class.getSimpleName());
                        return false;
                    } else {
                        selectDrawerItem(menuItem);
                        return true;
                    }
                }
        );

        drawerLayout.addDrawerListener(new HomeDrawerListener(this));
        // The custom toggle is added as a second drawer listener after HomeDrawerListener, and
        // syncState aligns its icon with the drawer's current open state.
        drawerToggle = new HomeDrawerToggle(this, this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        View headerView = navigationView.getHeaderView(0);

        if (UserStatus.isVip(getApplicationContext())) {
            LinearLayout statusLinearLayout = headerView.findViewById(R.id.status_linear_layout);
            statusLinearLayout.setVisibility(View.GONE);

            ImageView chooseImageImageView = headerView.findViewById(R.id.chooseimage_imageView);
            chooseImageImageView.setVisibility(View.GONE);

            ImageView facebookImageView = headerView.findViewById(R.id.facebook_imageView);
            ImageView instaImageView = headerView.findViewById(R.id.insta_imageView);
            ImageView youtubeImageView = headerView.findViewById(R.id.youtube_imageView);

            // The URLs are read from settings on each click, not cached, so later settings changes
            // are picked up.
            facebookImageView.setOnClickListener(view -> CommonUtils.openUrl(HomeActivity.this, AppPreferences.getSettings(getApplicationContext()).getFacebookUrl()));
            instaImageView.setOnClickListener(view -> CommonUtils.openUrl(HomeActivity.this, AppPreferences.getSettings(getApplicationContext()).getInstaUrl()));
            youtubeImageView.setOnClickListener(view -> CommonUtils.openUrl(HomeActivity.this, AppPreferences.getSettings(getApplicationContext()).getYoutubeUrl()));
        } else {
            LinearLayout socialLinearLayout = headerView.findViewById(R.id.social_linear_layout);
            socialLinearLayout.setVisibility(View.GONE);

            // These four fields are assigned only in this non-VIP branch. For a VIP header they
            // stay null, so loadProfileImage and the ImageUploaded handler assume a non-VIP user,
            // and updateOnlineStatus does nothing.
            onlineIndicator = headerView.findViewById(R.id.onlineIndicator_imageview);
            onlineStatusText = headerView.findViewById(R.id.onlineIndicator_textview);
            profileImage = headerView.findViewById(R.id.profile_imageView);
            ImageView chooseImageImageView = headerView.findViewById(R.id.chooseimage_imageView);
            progressBar = headerView.findViewById(R.id.progress_bar);

            // The same isRegistered check as the drawer listener decides between the auth dialog
            // and the image flow with refreshType 1 (profile).
            chooseImageImageView.setOnClickListener(v -> {
                if (UserStatus.isRegistered(getApplicationContext())) {
                    AuthenticationDialog.newInstance(getApplicationContext(), true).show(getFragmentManager(), HomeActivity.class.getSimpleName());
                } else {
                    requestImagePermissions(1);
                }
            });

            // Only one of the two runs: the status row becomes clickable, or the avatar is loaded
            // now.
            if (UserStatus.isRegistered(getApplicationContext())) {
                LinearLayout statusLinearLayout = headerView.findViewById(R.id.status_linear_layout);
                statusLinearLayout.setOnClickListener(new OptionsClickListener(this));
            } else {
                loadProfileImage();
            }
        }

        // Drives the tv, radio and favourite-channels items. The RefreshSettings handler repeats
        // this same expression.
        boolean showTvMenu = AppPreferences.getSettings(getApplicationContext()).isShowIcons() || AppPreferences.isInstalledFromUpdate(getApplicationContext());
        updateMenuItems(showTvMenu);

        // Open the screen requested by the launching intent, else the default one
        if (!CommonUtils.isEmpty(getIntent().getStringExtra("KEY_RELOAD"))) {
            try {

                // Removes the extra from this activity's intent, so later getIntent() reads in
                // this instance no longer see it.
                getIntent().removeExtra("KEY_RELOAD");

                currentFragment = SettingsFragment.class.newInstance();
                Bundle args = new Bundle();

                args.putString("activity", "ACTIVITY_HOME");
                currentFragment.setArguments(args);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.flContent, currentFragment);
                fragmentTransaction.commit();

                // Called after the commit only to check the Settings item and set the title. The
                // SettingsFragment it builds into currentFragment is dropped on the next line.
                selectMenuItem(R.id.Settings);
                currentFragment = null;

            } catch (Exception e) {
                AppLogger.logger.log("Mira_test: HomeActivity: onResume: KEY_RELOAD error = %s", e.getMessage());
            }
        } else if (!CommonUtils.isEmpty(getIntent().getStringExtra("message"))) {
            try {

                getIntent().removeExtra("message");

                currentFragment = ChatFriendsFragment.class.newInstance();
                Bundle args = new Bundle();

                args.putString("activity", "ACTIVITY_HOME");
                currentFragment.setArguments(args);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.flContent, currentFragment);
                fragmentTransaction.commit();

                // As in the settings branch, this only updates the checked item and title; the
                // fragment it builds is discarded.
                selectMenuItem(R.id.private_chat);
                currentFragment = null;

            } catch (Exception e) {
                AppLogger.logger.log("Mira_test: HomeActivity: onResume: KEY_MESSAGE error = %s", e.getMessage());

            }

        } else if (savedInstanceState == null) {
            try {
                if (showTvMenu) {
                    // selectMenuItem below overwrites currentFragment with a fresh instance from
                    // selectDrawerItem. That instance, without arguments, is the one added, so
                    // this first instance is never shown.
                    currentFragment = LiveFragment.class.newInstance();
                    selectMenuItem(R.id.tv);
                } else {
                    currentFragment = CountriesFragment.class.newInstance();
                    selectMenuItem(R.id.Series);
                }

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.flContent, currentFragment);
                fragmentTransaction.commit();

                currentFragment = null;

                // An intent carrying a live item as JSON opens the start screen and then the live
                // player. Bad JSON or a failing call is caught and logged, and the start fragment
                // stays.
                if (!CommonUtils.isBlank(getIntent().getStringExtra("LIVE_MODEL"))) {
                    try {

                        String jsonStreams = getIntent().getStringExtra("LIVE_MODEL");
                        Gson mapper = new Gson();
                        LiveModel liveModel = mapper.fromJson(jsonStreams, LiveModel.class);

                        NetworkService.requestLiveByTopic(getApplicationContext(), liveModel.getType(), liveModel.getIdTopic());
                        // Replaces all extras with an empty bundle, so this intent is not read
                        // again as a live request.
                        getIntent().replaceExtras(new Bundle());

                        CommonUtils.openLive(this, liveModel);

                    } catch (Exception e) {
                        AppLogger.logger.log("Mira_test: HomeActivity: onResume: LIVE_MODEL error = %s", e.getMessage());
                    }
                }
            } catch (Exception e) {
                AppLogger.logger.log("Mira_test: HomeActivity: savedInstanceState == null: error = %s", e.getMessage());
            }
        }

        // Settings are applied here and again in every onResume.
        CommonUtils.applySettings(this, this);
        CommonUtils.runStartupTasks(this, this);
        CommonUtils.showStartupMessages(this, this);

    }

    @Override
    public void onDestroy() {
        // adView is null when CommonUtils.loadBannerAd returned none.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(ImageUploaded event) {
        AppLogger.logger.log("Mira_test: ImageUploaded:");
        // This subscriber uses EventBus's default posting thread mode, so it may run on the
        // poster's thread; UI work is moved to the main thread. Only events of type "profile" are
        // handled, and the progress bar is hidden on success and on failure.
        runOnUiThread(() -> {
            if (event.getType().equals("profile")) {
                if (event.getResult().equals("success")) {
                    loadProfileImage();
                    Toast.makeText(getApplication(), getResources().getString(R.string.message_image_saved_success), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getApplication(), getResources().getString(R.string.message_image_saved_error), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle goes first so its hamburger tap is consumed. The android.R.id.home
        // check is a fallback that opens the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        startAppAd.onPause();
        // Cleared before XMPP presence is set offline; onResume sets both back.
        MyApplication.appInForeground = false;

        if (PrefManager.isLoggedIn(getApplicationContext())) {
            ConnectXmpp.setMyStatus(getApplicationContext(), false);
        }

        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Re-synced after state restoration so the toggle icon matches a drawer that was restored
        // open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
        // Every resume re-applies settings and cancels all notifications from
        // MyNotificationManager before marking the app as in the foreground.
        startAppAd.onResume();
        CommonUtils.applySettings(this, this);
        MyNotificationManager.cancelAllNotifications(getApplicationContext());
        MyApplication.appInForeground = true;

        if (PrefManager.isLoggedIn(getApplicationContext())) {
            // The indicator first shows the current connection state. Presence is then set online
            // and the connection checked; later changes come in as MyOnlineStatus events.
            if (ConnectXmpp.getConnectionState().equals(XmppChatManager.LoginState.LOGGED_IN)) {
                updateOnlineStatus(true);
            } else {
                updateOnlineStatus(false);
            }
            ConnectXmpp.setMyStatus(getApplicationContext(), true);
            ConnectXmpp.checkConnection(getApplicationContext());
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the @Subscribe handlers only get events while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Overridden without calling super, so only the support action bar title changes, and only
     * when an action bar exists.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public static void startImagePicker(HomeActivity homeActivity, int refreshType) {
        homeActivity.pickImage(refreshType);
    }

    /**
     * Static wrapper used by pickImage's callback to start cropImage.
     */
    public static void startCrop(HomeActivity homeActivity, Uri uri, int refreshType) {
        homeActivity.cropImage(uri, refreshType);
    }

    @Subscribe
    public void onMessageEvent(RefreshSettings event) {
        AppLogger.logger.log("Mira_test: RefreshSettings:");
        // Re-applies settings and recomputes tv-menu visibility the same way onCreate does.
        runOnUiThread(() -> {
            CommonUtils.applySettings(HomeActivity.this, HomeActivity.this);
            boolean showTvMenu = AppPreferences.getSettings(getApplicationContext()).isShowIcons() || AppPreferences.isInstalledFromUpdate(getApplicationContext());
            updateMenuItems(showTvMenu);
        });
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Uses the stored avatar URL if there is one, else the user's gender icon resource. This
     * relies on profileImage being set, which the existing onCreate comment covers.
     */
    public final void loadProfileImage() {
        if (!CommonUtils.isEmpty(PrefManager.getUserInfo(getApplicationContext()).getAvatarUrl())) {
            RequestBuilder<Drawable> glideRequest = Glide.with(HomeActivity.this)
                    .load(PrefManager.getUserInfo(getApplicationContext()).getAvatarUrl())
                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                    .apply(CommonUtils.buildImageOptions(getApplicationContext(),
                            PrefManager.getUserInfo(getApplicationContext()).getId(),
                            PrefManager.getUserInfo(getApplicationContext()).getGenderIcon()));

            RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide carry on with its normal failure handling for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Keep a local copy of the loaded avatar
                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                    // The avatar bitmap is saved under the user's id. Returning false still lets
                    // Glide put the image into profileImage.
                    CommonUtils.saveBitmap(getApplicationContext(), bitmap, PrefManager.getUserInfo(getApplicationContext()).getId());
                    return false;
                }
            };

            glideRequest.listener(requestListener).into(profileImage);

        } else {
            profileImage.setImageResource(PrefManager.getUserInfo(getApplicationContext()).getGenderIcon());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MyOnlineStatus event) {
        // Already delivered on the main thread, and runOnUiThread runs the action at once when
        // called from the UI thread.
        runOnUiThread(() -> updateOnlineStatus(event.isOnline()));
    }

    /**
     * Collapses any expanded action view in the toolbar, but only when both the support action bar
     * and toolbar exist.
     */
    public void collapseToolbar() {
        if (getSupportActionBar() != null && toolbar != null) {
            toolbar.collapseActionView();
        }
    }

    /**
     * Shows or hides the tv, radio and favourite-channels items together. The private chat item is
     * hidden for VIP users; this method only hides it and never shows it again.
     */
    public void updateMenuItems(boolean showTvMenu) {
        Menu menu = navigationView.getMenu();

        MenuItem tvMenuItem = menu.findItem(R.id.tv);
        tvMenuItem.setVisible(showTvMenu);

        MenuItem radioMenuItem = menu.findItem(R.id.radio);
        radioMenuItem.setVisible(showTvMenu);

        MenuItem favouriteChannelsMenuItem = menu.findItem(R.id.favourite_channels);
        favouriteChannelsMenuItem.setVisible(showTvMenu);

        if (UserStatus.isVip(getApplicationContext())) {
            MenuItem privateChatMenuItem = menu.findItem(R.id.private_chat);
            privateChatMenuItem.setVisible(false);
        }

    }

    /**
     * Unchecks tv and Series first, then checks the chosen item and sets the title from it. The
     * matching fragment goes into currentFragment, with its arguments left in fragmentArguments,
     * and no transaction is committed here.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        Class fragmentClass;

        navigationView.getMenu().findItem(R.id.tv).setChecked(false);
        navigationView.getMenu().findItem(R.id.Series).setChecked(false);

        fragmentArguments = new Bundle();
        fragmentArguments.putString("activity", "ACTIVITY_HOME");

        int itemId = menuItem.getItemId();
        switch (itemId) {
            case R.id.radio:
                fragmentClass = LiveFragment.class;
                fragmentArguments.putString("type", "radio");
                break;
            case R.id.tv:
                fragmentClass = LiveFragment.class;
                fragmentArguments.putString("type", "tv");
                break;
            case R.id.matches_of_the_day:
                fragmentClass = MatchesOfDayFragment.class;
                break;
            case R.id.favourite_channels:
                fragmentClass = FavouriteChannelsFragment.class;
                break;
            case R.id.Favourite:
                fragmentClass = FavouriteFragment.class;
                break;
            case R.id.Series:
                fragmentClass = CountriesFragment.class;
                break;
            case R.id.Our_Apps:
                fragmentClass = AppsFragment.class;
                break;
            case R.id.Settings:
                fragmentClass = SettingsFragment.class;
                break;
            case R.id.History:
                fragmentClass = HistoryFragment.class;
                break;
            case R.id.private_chat:
                fragmentClass = ChatFriendsFragment.class;
                break;
            case R.id.About:
                fragmentClass = AboutFragment.class;
                break;
            // Any other id, and the default branch, falls back to LiveFragment with no "type"
            // argument.
            default:
                fragmentClass = LiveFragment.class;
        }

        try {
            // If creating the fragment fails, the error is logged and currentFragment keeps its
            // previous value.
            currentFragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            AppLogger.logger.log("Mira_test: HomeActivity: selectDrawerItem: error = %s", e.getMessage());
        }

        menuItem.setChecked(true);
        setTitle(menuItem.getTitle());
        drawerLayout.closeDrawers();
    }


    public final void updateOnlineStatus(boolean isOnline) {
        // A VIP header hides the status and never finds its views: there is nothing to update.
        if (onlineIndicator == null) return;
        // Three cases. When UserStatus.isRegistered is true, the "not logged in" text is shown
        // whatever isOnline is. Otherwise the online or offline bubble, text and color follow
        // isOnline.
        if (UserStatus.isRegistered(getApplicationContext())) {
            onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_offline);
            onlineStatusText.setText(getResources().getText(R.string.message_not_logged_in));
            onlineStatusText.setTextColor(getResources().getColor(R.color.offline_color));
        } else if (isOnline) {
            onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_online);
            onlineStatusText.setText(getResources().getText(R.string.message_connected));
            onlineStatusText.setTextColor(getResources().getColor(R.color.online_color));
        } else {
            onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_offline);
            onlineStatusText.setText(getResources().getText(R.string.message_not_connected));
            onlineStatusText.setTextColor(getResources().getColor(R.color.offline_color));
        }
    }


    // Shows the bottom image picker; the picked image goes on to the cropper
    public final void pickImage(int refreshType) {
        // A null uri from the picker is ignored. Otherwise the picked image goes to cropping with
        // the same refreshType.
        TedBottomPicker.with(this).show(uri -> {
            if (uri != null) {
                startCrop(HomeActivity.this, uri, refreshType);
            }
        });
    }

    public final void cropImage(Uri sourceUri, int refreshType) {
        // Builds a cache file name from a random number in 0..99999, the current millis and
        // "_image.jpg". With 4821 it reads "4821_<millis>__image.jpg", with a double underscore
        // because the format and the suffix each add one.
        String destinationFileName = String.format("%d_%d_%s", new Random().nextInt(100000), Calendar.getInstance().getTimeInMillis(), "_image.jpg");
        UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));

        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(ContextCompat.getColor(HomeActivity.this, R.color.colorAccent));
        options.setToolbarColor(ContextCompat.getColor(HomeActivity.this, R.color.colorAccent));
        options.setToolbarWidgetColor(ContextCompat.getColor(HomeActivity.this, R.color.white_blue));
        options.setRootViewBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.white_blue));

        // Type 1 (profile) gives a 1:1 crop capped at 200x200 pixels. Type 2 (background) gives a
        // 3:4 crop. Any other value uses UCrop's defaults.
        if (refreshType == 1) {
            options.withMaxResultSize(200, 200);
            options.setAspectRatioOptions(0, new AspectRatio("", 1, 1));
        } else if (refreshType == 2) {
            options.setAspectRatioOptions(0, new AspectRatio("", 3, 4));
        }

        // refreshType is the request code, which is how onActivityResult tells the two modes
        // apart.
        uCrop.withOptions(options).start(HomeActivity.this, refreshType);
    }


    /**
     * A null output uri shows the save-error toast. Decoding the crop can throw IOException, which
     * is only logged, with no toast or progress change.
     */
    public final void handleCropResult(Intent result, int refreshType) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                if (refreshType == 1) {
                    // The progress bar stays visible until the ImageUploaded handler hides it. The
                    // upload goes to the base URL from settings plus "uploadImage".
                    progressBar.setVisibility(View.VISIBLE);
                    CommonUtils.uploadImage(HomeActivity.this, bitmap, "profile", PrefManager.getUserInfo(getApplicationContext()).getId(), AppPreferences.getSettings(getApplicationContext()).getBaseUrl() + "uploadImage");
                } else if (refreshType == 2) {
                    // The bitmap is saved under the name "background", that name is recorded in
                    // preferences, and configureStatusBar re-applies the window background.
                    CommonUtils.saveBitmap(getApplicationContext(), bitmap, "background");
                    AppPreferences.saveBackground(getApplicationContext(), "background");

                    configureStatusBar();
                }
            } catch (IOException e) {
                AppLogger.logger.log("mira_test: handleCropResult error: %s", e.getMessage());
            }
        } else {
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.message_image_saved_error), Toast.LENGTH_SHORT).show();
        }
    }

}
