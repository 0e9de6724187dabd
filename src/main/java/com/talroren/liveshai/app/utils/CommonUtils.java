package com.talroren.liveshai.app.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import app.ads.admob.NativeAdLoadedListener;
import app.ads.admob.NoOpAdListener;
import app.ads.startapp.StartAppNativeListener;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.karumi.dexter.PermissionToken;
import com.orhanobut.dialogplus.DialogPlus;
import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.HomeActivity;
import com.talroren.liveshai.activities.LiveActivity;
import com.talroren.liveshai.chat.model.MessageModel;
import com.talroren.liveshai.chat.model.MyInfoModel;
import com.talroren.liveshai.models.data.AppModel;
import com.talroren.liveshai.models.data.LiveModel;
import com.talroren.liveshai.models.data.SeriesModel;
import com.talroren.liveshai.models.event.RefreshFavouriteLive;
import com.talroren.liveshai.services.NetworkService;
import app.chat.store.PrefManager;
import app.config.AppPreferences;
import app.config.ChannelDatabaseHelper;
import app.fragments.EpisodesFragment;
import java.io.FileOutputStream;
import java.util.Locale;
import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Base64;
import android.widget.FrameLayout;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.ads.banner.Cover;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.talroren.liveshai.MyApplication;
import com.talroren.liveshai.chat.model.event.ImageUploaded;
import com.talroren.liveshai.models.data.SettingsModel;
import app.ads.admob.AdMobBannerListener;
import app.ads.admob.NativeAdLoader;
import app.chat.store.AppVersion;
import java.io.ByteArrayOutputStream;
import org.json.JSONException;
import org.json.JSONObject;
import app.logging.AppLogger;

/**
 * The app's shared helpers.
 */
public class CommonUtils {

    /** True for null and for "". */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The text of a file bundled in the assets, as it is stored. */
    public static String readAsset(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            AppLogger.logger.log("dev_test: CommonUtils: readAsset: error = %s", e.getMessage());
            return "";
        }
    }

    /** True for null, for "" and for text of white space only. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** True while the device has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Same as {@link #isNetworkAvailable(Context)}. */
    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    /** The package of the store that installed the app, "" when it was installed otherwise. */
    public static String getStore(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    /** A new unique id: message ids, guest accounts, the chat connection's resource, image names. */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * The bitmap stored under {@code name} in the app's files folder, else the drawable {@code defaultRes} drawn
     * as a bitmap; never null.
     */
    public static Bitmap loadBitmap(Context context, String name, int defaultRes) {
        File file = new File(context.getFilesDir(), String.valueOf(name));
        Bitmap bitmap = name != null && file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), defaultRes);
        }
        if (bitmap == null) {
            Drawable drawable = ContextCompat.getDrawable(context, defaultRes);
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /** True when the package is installed on the device. */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when the text has the form of an e-mail address. */
    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The account id for an e-mail address: trimmed, lower case, '@' turned into '_', so the id can
     * be the local part of a chat address. E.g. "Sam@Mail.example" gives "sam_mail.example".
     */
    public static String toUserId(String email) {
        return email.trim().toLowerCase(Locale.ROOT).replace("@", "_");
    }

    /** Hides the soft keyboard of the activity's window. */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Opens the channel in LiveActivity (extra "LIVE_MODEL", the channel as JSON). */
    public static void openLive(Context context, LiveModel live) {
        if (context == null || live == null) return;
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra("LIVE_MODEL", LiveModel.toJson(live));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The options of a channel: add it to or remove it from the favourite channels
     * (Channels_Database, then RefreshFavouriteLive is posted), or report it as not working. The
     * window is not needed for the dialog and may be null.
     */
    public static void showLiveOptions(Context context, LiveModel live, Window window) {
        if (context == null || live == null) return;
        ChannelDatabaseHelper channels = new ChannelDatabaseHelper(context);
        boolean favourite = channels.isFavouriteChannel(live);
        CharSequence[] options = {
                context.getString(favourite ? R.string.favourite_channel_remove : R.string.favourite_channel_add),
                context.getString(R.string.report_channel)};
        new AlertDialog.Builder(context)
                .setTitle(live.getName())
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        SQLiteDatabase db = channels.getWritableDatabase();
                        if (favourite) {
                            db.delete("favourite_channels", "favourite_channel_id=?", new String[]{live.getIdLive()});
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("favourite_channel_id", live.getIdLive());
                            values.put("favourite_channel", LiveModel.toJson(live));
                            db.insert("favourite_channels", null, values);
                        }
                        db.close();
                        EventBus.getDefault().post(new RefreshFavouriteLive());
                        Toast.makeText(context, favourite ? R.string.favourite_channel_removed : R.string.favourite_channel_added, Toast.LENGTH_SHORT).show();
                    } else {
                        MyInfoModel me = PrefManager.getUserInfo(context);
                        NetworkService.reportLive(context, live.getIdLive(), PrefManager.getDeviceId(context),
                                me == null ? "" : me.getId(), String.valueOf(Build.VERSION.SDK_INT));
                        Toast.makeText(context, R.string.report_channel_sent, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /** Opens the episodes of a series in the home screen's content frame. */
    public static void openSeries(Context context, SeriesModel series) {
        if (!(context instanceof FragmentActivity) || series == null) return;
        Bundle args = new Bundle();
        args.putString("series", new Gson().toJson(series));
        EpisodesFragment fragment = new EpisodesFragment();
        fragment.setArguments(args);
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent, fragment)
                .addToBackStack(EpisodesFragment.class.getSimpleName())
                .commit();
    }

    /** Logs an analytics event with one value, e.g. ("LOG_LIVE", channel id). */
    public static void logEvent(Context context, String event, String value) {
        if (context == null) return;
        Bundle params = new Bundle();
        params.putString("value", value);
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    /** Puts the text of the message on the clipboard. */
    public static void copyMessage(Activity activity, MessageModel message) {
        if (activity == null || message == null) return;
        String text = message.getText() == null ? "" : message.getText();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /** Lets the media store know about a new file, so galleries show it. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Explains a permission request; OK continues it, cancel or leaving the dialog cancels it. */
    public static void showPermissionRationale(Activity activity, PermissionToken token) {
        boolean[] answered = {false};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.message_permission_title)
                .setMessage(R.string.message_permission_desc)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    answered[0] = true;
                    token.continuePermissionRequest();
                })
                .setOnDismissListener(dialog -> {
                    if (!answered[0]) token.cancelPermissionRequest();
                })
                .show();
    }

    /** Background from the gallery: the home screen asks for the permissions, then picks and crops. */
    public static void pickFromGallery(DialogPlus dialog, View view) {
        dialog.dismiss();
        if (HomeActivity.instance != null) {
            HomeActivity.instance.requestImagePermissions(2);
        }
    }

    /** Background of one plain colour chosen from a short list. */
    public static void pickFromColor(DialogPlus dialog, Context context, View view) {
        dialog.dismiss();
        int[] colors = {0xFF1E3A5F, 0xFF2E7D32, 0xFF6A1B9A, 0xFF212121};
        new AlertDialog.Builder(view.getContext())
                .setItems(context.getResources().getStringArray(R.array.background_color_names), (d, which) -> {
                    Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(colors[which]);
                    saveBitmap(context, bitmap, "background");
                    AppPreferences.saveBackground(context, "background");
                    if (HomeActivity.instance != null) HomeActivity.instance.configureStatusBar();
                })
                .show();
    }

    /** Back to the theme's background: no saved background name. */
    public static void useDefaultBackground(DialogPlus dialog, Context context, View view) {
        dialog.dismiss();
        AppPreferences.saveBackground(context, "");
        if (HomeActivity.instance != null) HomeActivity.instance.configureStatusBar();
    }

    /** Opens a link in the app the system picks for it; nothing for an empty link. */
    public static void openUrl(Context context, String url) {
        if (context == null || isBlank(url)) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.logger.log("dev_test: CommonUtils: openUrl: error = %s", e.getMessage());
        }
    }

    /** Opens a video link in a video player. */
    public static void openVideo(Context context, String url) {
        if (context == null || isBlank(url)) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/*");
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.logger.log("dev_test: CommonUtils: openVideo: error = %s", e.getMessage());
        }
    }

    /**
     * Glide options for an image also kept on the device under {@code name} (see saveBitmap): the
     * kept copy shows while loading, {@code defaultRes} when there is none or the load fails.
     */
    public static RequestOptions buildImageOptions(Context context, String name, int defaultRes) {
        RequestOptions options = new RequestOptions().error(defaultRes);
        File file = new File(context.getFilesDir(), String.valueOf(name));
        Bitmap saved = name != null && file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (saved != null) {
            return options.placeholder(new BitmapDrawable(context.getResources(), saved));
        }
        return options.placeholder(defaultRes);
    }

    /** Keeps the bitmap under {@code name} in the app's files folder (read back by loadBitmap). */
    public static void saveBitmap(Context context, Bitmap bitmap, String name) {
        if (context == null || bitmap == null || name == null) return;
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            AppLogger.logger.log("dev_test: CommonUtils: saveBitmap: error = %s", e.getMessage());
        }
    }

    /** Closes the dialog the view belongs to. */
    public static void dismissDialog(DialogPlus dialog, View view) {
        dialog.dismiss();
    }

    /** The app's store page. */
    public static void openAppLink(DialogPlus dialog, AppModel app, Context context, View view) {
        dialog.dismiss();
        openUrl(context, app.getUrl());
    }

    /** The app on Aptoide. */
    public static void openAptoideLink(DialogPlus dialog, AppModel app, Context context, View view) {
        dialog.dismiss();
        openUrl(context, app.getAptoide());
    }

    /** The app on APKPure. */
    public static void openApkpureLink(DialogPlus dialog, AppModel app, Context context, View view) {
        dialog.dismiss();
        openUrl(context, app.getApkpure());
    }

    /** The progress bar of the page a WebView shows, while one is open. */
    public static ProgressBar progressBar;
    /** The native ad shown in an activity's ad frame; the previous one is destroyed when a new one arrives. */
    public static UnifiedNativeAd nativeAd;
    /** The loader of the last AdMob native ad request. */
    public static AdLoader adLoader;

    /** Shows the texts of a loaded native ad in the views registered on its ad view and hands it the ad. */
    public static void populateNativeAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
        adView.setNativeAd(ad);
    }

    /** After a full-screen ad closes nothing more is shown; the next one is asked for by the next screen. */
    public static void onAdClosed() {
        AppLogger.logger.log("dev_test: CommonUtils: onAdClosed");
    }

    /**
     * Asks the native-ad provider of the settings (home_nat: "startapp", "nactive" for none, else AdMob)
     * for one ad; when it arrives it is put into {@code items} at {@code position} (at the top when the
     * list is shorter) and the adapter is told.
     */
    public static void loadNativeAds(Context context, List<Object> items, RecyclerView.Adapter adapter, int position) {
        String provider = String.valueOf(AppPreferences.getSettings(context).getHomeNat());
        if (provider.equals("nactive")) {
            return;
        }
        if (provider.equals("startapp")) {
            StartAppNativeAd startAppNativeAd = new StartAppNativeAd(context);
            startAppNativeAd.loadAd(new NativeAdPreferences(),
                    new StartAppNativeListener(startAppNativeAd, items, position, adapter));
            return;
        }
        adLoader = new AdLoader.Builder(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .forUnifiedNativeAd(new NativeAdLoadedListener(items, position, adapter))
                .withAdListener(new NoOpAdListener())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the app in {@code language} ("en", "ar", "fr"); with {@code restart} the activity is started
     * again and reopens its settings screen (extra KEY_RELOAD).
     */
    public static void changeLanguage(Context context, String language, Activity activity, boolean restart) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{context.getResources(), activity.getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        if (restart) {
            Intent intent = new Intent(activity, activity.getClass());
            intent.putExtra("KEY_RELOAD", "KEY_RELOAD");
            activity.finish();
            activity.startActivity(intent);
        }
    }

    /** The installed version name, e.g. "5.0.2" (suffix of the app's version push topic). */
    public static String getVersionName(Context context) {
        return AppVersion.getAppVersion(context);
    }

    /** Suffix of the once-per-version start key ("KEY_FIRSTLAUNCH_" + this): the installed version name. */
    public static String getVersionKey() {
        return getVersionName(MyApplication.instance);
    }

    /** Room occupant count as shown on the player: 950, 1.2K, 3.4M. */
    public static String formatCount(long count) {
        if (count < 1000) return String.valueOf(count);
        if (count < 1000000) return String.format(Locale.US, "%.1fK", count / 1000.0);
        return String.format(Locale.US, "%.1fM", count / 1000000.0);
    }

    /**
     * Closes the dialog and asks the system to uninstall {@code packageName}; the answer comes back to the
     * activity's onActivityResult with request code 12 (RESULT_OK, RESULT_CANCELED or RESULT_FIRST_USER).
     */
    public static void uninstallOldApp(DialogPlus dialog, Activity activity, String packageName, View view) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + packageName));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        activity.startActivityForResult(intent, 12);
    }

    /** The background the user chose (saved bitmap named by KEY_BACKGROUND), else the theme's. */
    public static void applyWindowBackground(Context context, Window window) {
        String name = context.getSharedPreferences("Shai", Context.MODE_PRIVATE).getString("KEY_BACKGROUND", "");
        File file = new File(context.getFilesDir(), name);
        Bitmap background = !isEmpty(name) && file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (background != null) {
            window.setBackgroundDrawable(new BitmapDrawable(context.getResources(), background));
        } else {
            window.setBackgroundDrawableResource(android.R.color.white);
        }
    }

    /**
     * The banner of a screen ("ACTIVITY_HOME" uses home_ban of the settings, the players live_ban): "nactive"
     * shows none, "startapp" a StartApp cover, anything else an AdMob banner (returned, for its life cycle).
     * It goes into the screen's banner_frame.
     */
    public static AdView loadBannerAd(Context context, Activity activity, String screen) {
        SettingsModel settings = AppPreferences.getSettings(context);
        String provider = String.valueOf(screen.equals("ACTIVITY_HOME") ? settings.getHomeBan() : settings.getLiveBan());
        FrameLayout frame = activity.findViewById(R.id.banner_frame);
        if (frame == null || provider.equals("nactive")) return null;
        if (provider.equals("startapp")) {
            frame.addView(new Cover(activity));
            return null;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdListener(new AdMobBannerListener(adView));
        adView.setVisibility(View.GONE);
        frame.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /** The hardware volume keys of a screen control the media volume (the screens play live audio). */
    public static void initActivity(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /** An AdMob native ad shown in the FrameLayout {@code containerId} of the activity once it loads. */
    public static void addNativeAdToView(Context context, Activity activity, int containerId) {
        adLoader = new AdLoader.Builder(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .forUnifiedNativeAd(new NativeAdLoader(activity, containerId))
                .withAdListener(new NoOpAdListener())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /** Starts the SDK of the full-screen ad provider of the settings (all_int: "startapp", "nactive", else AdMob). */
    public static void initAds(Context context) {
        if (context == null) return;
        String provider = String.valueOf(AppPreferences.getSettings(context).getAllInt());
        if (provider.equals("startapp")) {
            StartAppSDK.init(context, "YOUR_STARTAPP_APP_ID", false);
        } else if (!provider.equals("nactive")) {
            MobileAds.initialize(context, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        }
    }

    /**
     * Applies the stored settings to a screen: when they force an update and name another version than the
     * installed one, a dialog that cannot be dismissed sends the user to the update link.
     */
    public static void applySettings(Context context, Activity activity) {
        SettingsModel settings = AppPreferences.getSettings(context);
        if (!settings.isForceUpdate() || isBlank(settings.getAndroidAppVersion())
                || settings.getAndroidAppVersion().equals(getVersionName(context))
                || (updateDialog != null && updateDialog.isShowing())) {
            return;
        }
        updateDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_required_title)
                .setMessage(R.string.update_required_message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_update, (dialog, which) -> openUrl(activity, settings.getUpdateUrl()))
                .show();
    }

    /** The update dialog of applySettings while one is open. */
    public static AlertDialog updateDialog;

    /** Records the date of the first launch once ("date_firstlaunch" in the "Shai" preferences). */
    public static void runStartupTasks(Context context, Activity activity) {
        SharedPreferences preferences = context.getSharedPreferences("Shai", Context.MODE_PRIVATE);
        if (!preferences.contains("date_firstlaunch")) {
            preferences.edit().putLong("date_firstlaunch", System.currentTimeMillis()).apply();
        }
    }

    /** Asks the user to share the app, at most once every two hours (AppPreferences.shouldShowAtLaunch). */
    public static void showStartupMessages(Context context, Activity activity) {
        if (!AppPreferences.shouldShowAtLaunch(context)) return;
        AppPreferences.saveLastShowDate(context);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.share_app_title)
                .setMessage(R.string.share_app_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.button_share, (dialog, which) -> {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, AppPreferences.getSettings(context).getUpdateUrl());
                    activity.startActivity(Intent.createChooser(share, activity.getString(R.string.button_share)));
                })
                .show();
    }

    /**
     * Uploads an image as JSON {name, image (Base64 JPEG), type} to {@code url}; ImageUploaded(type, "success"
     * or "error") is posted when the server answers.
     */
    public static void uploadImage(Activity activity, Bitmap bitmap, String type, String name, String url) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
            body.put("image", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
            body.put("type", type);
        } catch (JSONException e) {
            AppLogger.logger.log("dev_test: CommonUtils: uploadImage: error = %s", e.getMessage());
        }
        Volley.newRequestQueue(activity).add(new JsonObjectRequest(Request.Method.POST, url, body,
                response -> EventBus.getDefault().post(new ImageUploaded(type, "success")),
                error -> EventBus.getDefault().post(new ImageUploaded(type, "error"))));
    }
}
