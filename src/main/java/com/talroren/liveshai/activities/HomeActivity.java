package com.talroren.liveshai.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import b.b.k.c_2;
import b.b.k.n;
import b.m.a.r;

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

import common.utils.CommonUtils;
import d.f.d.k_2;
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

import g.a.i_2;
import g.a.j_2;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("StaticFieldLeak")
public class HomeActivity extends n {

    public static HomeActivity instance;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public Fragment currentFragment = null;
    public c_2 drawerToggle;
    public Toolbar toolbar;
    public Bundle fragmentArguments;
    public ImageView onlineIndicator;
    public TextView onlineStatusText;
    public ImageView profileImage;
    public ProgressBar progressBar;
    public AdView adView;
    public StartAppAd startAppAd = new StartAppAd(this);

    public static void reloadProfileImage(HomeActivity homeActivity) {

        homeActivity.loadProfileImage();

    }

    /**
     * CAMERA is added to the request only on devices that report a camera. The picker opens only
     * when every requested permission is granted; a denial without a rationale ends the flow
     * silently.
     */
    public void requestImagePermissions(int refreshType) {
        m.a.a_2.c.a("Mira_test: 1", new Object[0]);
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

    public final void selectMenuItem(int id) {
        MenuItem item = navigationView.getMenu().findItem(id);
        selectDrawerItem(item);
    }

    /**
     * The status and navigation bar colors need API 21 or higher. The window background is applied
     * on every version.
     */
    public void configureStatusBar() {

        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorStatusbar_trans));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }

        CommonUtils.applyWindowBackground(getApplicationContext(), window);

    }

    /**
     * Only RESULT_OK is handled; a cancelled crop or pick does nothing. Request codes 1 and 2 are
     * the refreshType values passed to the cropper in cropImage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1)
                handleCropResult(data, 1);
            else if (requestCode == 2)
                handleCropResult(data, 2);
        }


    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.e(Gravity.START)) {
            drawerLayout.a(Gravity.START);
        } else if (getSupportFragmentManager().b() == 0) {

            Snackbar snackbar = Snackbar.a(toolbar, R.string.message_confirm_exit, Snackbar.LENGTH_LONG);
            View snackBarView = snackbar.c;
            snackBarView.setBackgroundColor(b.i.f.a_2.a(getApplicationContext(), R.color.colorPrimaryDark));
            TextView textView = snackBarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(b.i.f.a_2.a(getApplicationContext(), R.color.Primary_text_white));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

            ExitClickListener exitClickListener = new ExitClickListener(HomeActivity.this);

            snackbar.a(snackbar.b_4.getText(R.string.message_ok), exitClickListener);

            int snackbarActionTextColor = b.i.f.a_2.a(getApplicationContext(), R.color.Primary_text_white);
            SnackbarContentLayout contentLayout = (SnackbarContentLayout) snackbar.c.getChildAt(0);
            contentLayout.getActionView().setTextColor(snackbarActionTextColor);
            snackbar.j();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!drawerToggle.f) {
            drawerToggle.a();
        }
        drawerToggle.b();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so that the layout inflated below is built
        // after the language has been applied.
        CommonUtils.applyLanguage(getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()), this, false);
        super.onCreate(savedInstanceState);
        configureStatusBar();
        setContentView(R.layout.activity_home);
        // A static reference to this activity, which is why the class suppresses the
        // StaticFieldLeak lint check.
        instance = this;

        adView = CommonUtils.loadBannerAd(this, this, "ACTIVITY_HOME");
        CommonUtils.initActivity(this);


        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().c(false);
            getSupportActionBar().e(true);
            getSupportActionBar().d(true);
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nvView);

        navigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    int itemId = menuItem.getItemId();
                    // When UserStatus.isRegistered is true, private chat opens the authentication
                    // dialog instead. Returning false leaves the item unselected.
                    if (itemId == R.id.private_chat && UserStatus.isRegistered(getApplicationContext())) {
                        AuthenticationDialog.newInstance(getApplicationContext(), true).show(getFragmentManager(), HomeActivity.class.getSimpleName());
                        return false;
                    } else {
                        selectDrawerItem(menuItem);
                        return true;
                    }
                }
        );

        drawerLayout.a(new HomeDrawerListener(this));
        drawerToggle = new HomeDrawerToggle(this, this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.a(drawerToggle);
        drawerToggle.b();

        View headerView = navigationView.b(0);

        if (UserStatus.isVip(getApplicationContext())) {
            LinearLayout statusLinearLayout = headerView.findViewById(R.id.status_linear_layout);
            statusLinearLayout.setVisibility(View.GONE);

            ImageView chooseImageImageView = headerView.findViewById(R.id.chooseimage_imageView);
            chooseImageImageView.setVisibility(View.GONE);

            ImageView facebookImageView = headerView.findViewById(R.id.facebook_imageView);
            ImageView instaImageView = headerView.findViewById(R.id.insta_imageView);
            ImageView youtubeImageView = headerView.findViewById(R.id.youtube_imageView);

            facebookImageView.setOnClickListener(view -> CommonUtils.openUrl(HomeActivity.this, AppPreferences.getConfig(getApplicationContext()).getFacebookUrl()));
            instaImageView.setOnClickListener(view -> CommonUtils.openUrl(HomeActivity.this, AppPreferences.getConfig(getApplicationContext()).getInstagramUrl()));
            youtubeImageView.setOnClickListener(view -> CommonUtils.openUrl(HomeActivity.this, AppPreferences.getConfig(getApplicationContext()).getYoutubeUrl()));
        } else {
            LinearLayout socialLinearLayout = headerView.findViewById(R.id.social_linear_layout);
            socialLinearLayout.setVisibility(View.GONE);

            // These four fields are assigned only in this non-VIP branch. For a VIP header they
            // stay null, so loadProfileImage, updateOnlineStatus and the ImageUploaded handler
            // assume a non-VIP user.
            onlineIndicator = headerView.findViewById(R.id.onlineIndicator_imageview);
            onlineStatusText = headerView.findViewById(R.id.onlineIndicator_textview);
            profileImage = headerView.findViewById(R.id.profile_imageView);
            ImageView chooseImageImageView = headerView.findViewById(R.id.chooseimage_imageView);
            progressBar = headerView.findViewById(R.id.progress_bar);

            chooseImageImageView.setOnClickListener(v -> {
                if (UserStatus.isRegistered(getApplicationContext())) {
                    AuthenticationDialog.newInstance(getApplicationContext(), true).show(getFragmentManager(), HomeActivity.class.getSimpleName());
                } else {
                    requestImagePermissions(1);
                }
            });

            // The same isRegistered result also decides the avatar chooser above, which shows the
            // dialog instead of the picker. It also decides updateOnlineStatus, which then always
            // shows "not logged in".
            if (UserStatus.isRegistered(getApplicationContext())) {
                LinearLayout statusLinearLayout = headerView.findViewById(R.id.status_linear_layout);
                statusLinearLayout.setOnClickListener(new OptionsClickListener(this));
            } else {
                loadProfileImage();
            }
        }

        // The live sections are shown when the config enables them or the user has unlocked them.
        // The same rule is re-evaluated on RefreshSettings.
        boolean showTvMenu = AppPreferences.getConfig(getApplicationContext()).isLiveEnabled() || AppPreferences.isLiveUnlocked(getApplicationContext());
        updateMenuItems(showTvMenu);

        // Open the screen requested by the launching intent, else the default one
        if (!CommonUtils.isEmpty(getIntent().getStringExtra("KEY_RELOAD"))) {
            try {

                getIntent().removeExtra("KEY_RELOAD");

                currentFragment = SettingsFragment.class.newInstance();
                Bundle args = new Bundle();

                args.putString("activity", "ACTIVITY_HOME");
                currentFragment.setArguments(args);

                r fragmentTransaction = getSupportFragmentManager().a();
                fragmentTransaction.a(R.id.flContent, currentFragment);
                fragmentTransaction.a();

                selectMenuItem(R.id.Settings);
                // selectMenuItem goes through selectDrawerItem, which leaves a fresh fragment
                // instance in currentFragment. It is cleared so no instance is left over besides
                // the one just committed.
                currentFragment = null;

            } catch (Exception e) {
                m.a.a_2.c.a("Mira_test: HomeActivity: onResume: KEY_RELOAD error = %s", new Object[]{e.getMessage()});
            }
        } else if (!CommonUtils.isEmpty(getIntent().getStringExtra("message"))) {
            try {

                getIntent().removeExtra("message");

                currentFragment = ChatFriendsFragment.class.newInstance();
                Bundle args = new Bundle();

                args.putString("activity", "ACTIVITY_HOME");
                currentFragment.setArguments(args);

                r fragmentTransaction = getSupportFragmentManager().a();
                fragmentTransaction.a(R.id.flContent, currentFragment);
                fragmentTransaction.a();

                selectMenuItem(R.id.private_chat);
                currentFragment = null;

            } catch (Exception e) {
                m.a.a_2.c.a("Mira_test: HomeActivity: onResume: KEY_MESSAGE error = %s", new Object[]{e.getMessage()});

            }

        } else if (savedInstanceState == null) {
            try {
                if (showTvMenu) {
                    currentFragment = LiveFragment.class.newInstance();
                    selectMenuItem(R.id.tv);
                } else {
                    currentFragment = CountriesFragment.class.newInstance();
                    selectMenuItem(R.id.Series);
                }

                r fragmentTransaction = getSupportFragmentManager().a();
                fragmentTransaction.a(R.id.flContent, currentFragment);
                fragmentTransaction.a();

                currentFragment = null;

                if (!CommonUtils.isBlank(getIntent().getStringExtra("LIVE_MODEL"))) {
                    try {

                        String jsonStreams = getIntent().getStringExtra("LIVE_MODEL");
                        k_2 mapper = new k_2();
                        LiveModel liveModel = mapper.a(jsonStreams, LiveModel.class);

                        NetworkService.requestLiveByTopic(getApplicationContext(), liveModel.getType(), liveModel.getIdTopic());
                        // Clears every extra, not just LIVE_MODEL, so the live item is opened
                        // once. A parse or request failure is only logged; the default screen
                        // already added stays in place.
                        getIntent().replaceExtras(new Bundle());

                        CommonUtils.openLive(this, liveModel);

                    } catch (Exception e) {
                        m.a.a_2.c.a("Mira_test: HomeActivity: onResume: LIVE_MODEL error = %s", new Object[]{e.getMessage()});
                    }
                }
            } catch (Exception e) {
                m.a.a_2.c.a("Mira_test: HomeActivity: savedInstanceState == null: error = %s", new Object[]{e.getMessage()});
            }
        }

        CommonUtils.applySettings(this, this);
        CommonUtils.runStartupTasks(this, this);
        CommonUtils.showStartupMessages(this, this);

    }

    @Override
    public void onDestroy() {
        // Ad lifecycle calls mirror the activity's own: pause in onPause, resume in onResume,
        // destroy before super.onDestroy.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @l.b.a.m_2
    public void onMessageEvent(ImageUploaded event) {
        m.a.a_2.c.a("Mira_test: ImageUploaded:", new Object[0]);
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
        // The drawer toggle gets the first chance at the item. The home button then opens the
        // drawer as a fallback.
        if (drawerToggle.a(item)) {
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            drawerLayout.g(Gravity.START);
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
        MyApplication.appInForeground = false;

        if (PrefManager.isLoggedIn(getApplicationContext())) {
            ConnectXmpp.setMyStatus(getApplicationContext(), false);
        }

        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.b();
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
        startAppAd.onResume();
        CommonUtils.applySettings(this, this);
        MyNotificationManager.cancelAllNotifications(getApplicationContext());
        // Read elsewhere to know whether the UI is visible; it is cleared again in onPause.
        MyApplication.appInForeground = true;

        // The header label first shows the current connection state. The presence is then set to
        // available and the connection re-checked; onPause sets the presence back to unavailable.
        if (PrefManager.isLoggedIn(getApplicationContext())) {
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
        l.b.a.c_2.b().c(this);
    }

    @Override
    public void onStop() {
        l.b.a.c_2.b().d(this);
        super.onStop();
    }

    /**
     * Sets the title only on the support action bar and does not call super. Without an action bar
     * the title is dropped.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().a(title);
        }
    }

    public static void startImagePicker(HomeActivity homeActivity, int refreshType) {
        homeActivity.pickImage(refreshType);
    }

    public static void startCrop(HomeActivity homeActivity, Uri uri, int refreshType) {
        homeActivity.cropImage(uri, refreshType);
    }

    @l.b.a.m_2
    public void onMessageEvent(RefreshSettings event) {
        m.a.a_2.c.a("Mira_test: RefreshSettings:", new Object[0]);
        runOnUiThread(() -> {
            CommonUtils.applySettings(HomeActivity.this, HomeActivity.this);
            boolean showTvMenu = AppPreferences.getConfig(getApplicationContext()).isLiveEnabled() || AppPreferences.isLiveUnlocked(getApplicationContext());
            updateMenuItems(showTvMenu);
        });
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().a(title);
        }
    }

    /**
     * An empty avatar URL falls back to the default avatar resource. On a successful load the
     * bitmap is also saved under the username. This assumes the loaded resource is a
     * BitmapDrawable, and returning false still lets the image be set into profileImage.
     */
    public final void loadProfileImage() {
        if (!CommonUtils.isEmpty(PrefManager.getUserInfo(getApplicationContext()).getAvatarUrl())) {
            d.b.a.j_2 glideRequest = (d.b.a.j_2) ((d.b.a.j_2) d.b.a.c_2.a(HomeActivity.this)
                    .a(PrefManager.getUserInfo(getApplicationContext()).getAvatarUrl())
                    .a(new d.b.a.t.b_2(String.valueOf(System.currentTimeMillis()))))
                    .a(CommonUtils.buildImageOptions(getApplicationContext(),
                            PrefManager.getUserInfo(getApplicationContext()).getUsername(),
                            PrefManager.getUserInfo(getApplicationContext()).getDefaultAvatar()));

            d.b.a.s.e_2 requestListener = new d.b.a.s.e_2() {
                @Override
                public boolean a(d.b.a.o.m.r e, Object model, d.b.a.s.j.h_2 target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean a(Object resource, Object model, d.b.a.s.j.h_2 target, d.b.a.o.a_2 dataSource, boolean isFirstResource) {
                    // Keep a local copy of the loaded avatar
                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                    CommonUtils.saveBitmap(getApplicationContext(), bitmap, PrefManager.getUserInfo(getApplicationContext()).getUsername());
                    return false;
                }
            };

            // The millis value passed above changes on every call, so each reload requests the
            // avatar again rather than reusing an earlier result.
            glideRequest.G = null;
            glideRequest.a(requestListener);
            glideRequest.a(profileImage);

        } else {
            profileImage.setImageResource(PrefManager.getUserInfo(getApplicationContext()).getDefaultAvatar());
        }
    }

    @l.b.a.m_2(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MyOnlineStatus event) {
        runOnUiThread(() -> updateOnlineStatus(event.isOnline()));
    }

    public void collapseToolbar() {
        if (getSupportActionBar() != null && toolbar != null) {
            toolbar.c();
        }
    }

    /**
     * tv, radio and favourite channels always share one visibility. Private chat is only ever
     * hidden here, for VIP users, and is never shown again by this method.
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
     * tv and Series are unchecked explicitly because startup checks one of them through
     * selectMenuItem. Only radio and tv pass a "type" argument. Unknown ids fall back to
     * LiveFragment with no type.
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
            default:
                fragmentClass = LiveFragment.class;
        }

        // When instantiation fails, currentFragment keeps its previous value, but the item is
        // still checked and the title still changes below.
        try {
            currentFragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            m.a.a_2.c.a("Mira_test: HomeActivity: selectDrawerItem: error = %s", new Object[]{e.getMessage()});
        }

        menuItem.setChecked(true);
        setTitle(menuItem.getTitle());
        drawerLayout.b();
    }


    /**
     * A true isRegistered result takes precedence over isOnline; only otherwise does the
     * connection state pick the online or offline style.
     */
    public final void updateOnlineStatus(boolean isOnline) {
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
        j_2.d_2 builder = i_2.a(this);

        builder.l = new j_2.g_2() {
            @Override
            public void a(Uri uri) {
                if (uri != null) {
                    startCrop(HomeActivity.this, uri, refreshType);
                }
            }
        };

        if (b.i.f.a_2.a(builder.k, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("Missing required WRITE_EXTERNAL_STORAGE permission. Did you remember to request it first?");
        }

        if (builder.l == null)
            throw new RuntimeException("You have to use setOnImageSelectedListener() or setOnMultiImageSelectedListener() for receive selected Uri");

        j_2 fragment = new j_2();
        fragment.m = builder;
        r ft = builder.k.getSupportFragmentManager().a();
        ft.a(0, fragment, fragment.getTag(), 1);
        ft.b();
    }

    /**
     * Starts the cropper using refreshType as its request code, so onActivityResult gets the same
     * 1 or 2 back and routes it to handleCropResult. Any other value still crops, with no size or
     * ratio preset, but its result is ignored.
     */
    public final void cropImage(Uri sourceUri, int refreshType) {
        // Random 0..99999, then the current millis, then the suffix. The format's own underscore
        // plus the suffix's leading one gives a double underscore, e.g. 4821 and 123456789 make
        // "4821_123456789__image.jpg" in the cache dir.
        String destinationFileName = String.format("%d_%d_%s", new Random().nextInt(100000), Calendar.getInstance().getTimeInMillis(), "_image.jpg");
        UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));

        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(b.i.f.a_2.a(HomeActivity.this, R.color.colorAccent));
        options.setToolbarColor(b.i.f.a_2.a(HomeActivity.this, R.color.colorAccent));
        options.setToolbarWidgetColor(b.i.f.a_2.a(HomeActivity.this, R.color.white_blue));
        options.setRootViewBackgroundColor(b.i.f.a_2.a(HomeActivity.this, R.color.white_blue));

        // Type 1 is the avatar: square and at most 200x200 before upload. Type 2 is the background
        // at 3:4, kept on the device.
        if (refreshType == 1) {
            options.withMaxResultSize(200, 200);
            options.setAspectRatioOptions(0, new AspectRatio("", 1, 1));
        } else if (refreshType == 2) {
            options.setAspectRatioOptions(0, new AspectRatio("", 3, 4));
        }

        uCrop.withOptions(options).start(HomeActivity.this, refreshType);
    }


    /**
     * Gets the cropped file from the cropper result and applies it by refresh type. When the
     * cropper returns no output, only an error toast is shown. An IOException while decoding is
     * only logged; the progress bar is set visible after decoding, so it never stays on after a
     * failed read.
     */
    public final void handleCropResult(Intent result, int refreshType) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                if (refreshType == 1) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The base URL is joined directly to "uploadImage", so it must end with its
                    // own separator. The progress bar shown above is hidden again only by the
                    // ImageUploaded "profile" event.
                    CommonUtils.uploadImage(HomeActivity.this, bitmap, "profile", PrefManager.getUserInfo(getApplicationContext()).getUsername(), AppPreferences.getConfig(getApplicationContext()).getBaseUrl() + "uploadImage");
                } else if (refreshType == 2) {
                    CommonUtils.saveBitmap(getApplicationContext(), bitmap, "background");
                    AppPreferences.saveBackground(getApplicationContext(), "background");

                    // Re-runs the window setup so the newly saved background is applied at once,
                    // not only on the next start.
                    configureStatusBar();
                }
            } catch (IOException e) {
                m.a.a_2.c.a("mira_test: handleCropResult error: %s", new Object[]{e.getMessage()});
            }
        } else {
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.message_image_saved_error), Toast.LENGTH_SHORT).show();
        }
    }

}
