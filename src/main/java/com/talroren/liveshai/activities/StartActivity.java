/*
 * Decides where the app goes at launch and prepares the SDKs on every create: ad SDK setup,
 * Firebase topic subscriptions and an app_open analytics event. An account without KEY_ACTIVATED
 * goes to IntroActivity. Otherwise, once per version key, old preference keys are cleared and
 * checkOldVersion offers to remove any installed package from AppConstants.trustedPackages. All
 * these paths end in proceedToNext, which logs in, shows the authentication dialog or creates a
 * guest account. openHome then starts HomeActivity, forwarding any message or LIVE_MODEL extras.
 * The static instance points at the most recently created activity.
 */
package com.talroren.liveshai.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talroren.liveshai.R;
import com.talroren.liveshai.chat.model.MyInfoModel;
import com.talroren.liveshai.chat.services.ConnectXmpp;
import com.talroren.liveshai.services.NetworkService;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;
import com.talroren.liveshai.app.utils.CommonUtils;

import app.auth.AuthenticationDialog;
import app.chat.store.PrefManager;
import app.config.AppConstants;
import app.config.UserStatus;
import app.logging.AppLogger;

/*
	this is the first activity being opened at the start of the app
	so we can get some data from intent before opening an activity.
     */

public class StartActivity extends AppCompatActivity {
    /**
     * Set in onCreate to the newest instance and never cleared in this class.
     */
    public static StartActivity instance;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are ignored here.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                AppLogger.logger.log("dev_test: Start :onActivityResult: user accepted the (un)install");
                // Rescans instead of going straight on, so a second installed package from the
                // list gets its own dialog next. When none is left, checkOldVersion calls
                // proceedToNext.
                checkOldVersion();
            } else if (resultCode == RESULT_CANCELED) {
                AppLogger.logger.log("dev_test: Start :onActivityResult: user canceled the (un)install");
                // Canceling, failure and any other result code keep the package and go on with the
                // start.
                proceedToNext();
            } else if (resultCode == RESULT_FIRST_USER) {
                AppLogger.logger.log("dev_test: Start :onActivityResult: failed to (un)install");
                proceedToNext();
            } else {
                proceedToNext();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together these three flags let the activity show over the keyguard and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_start);
        this.instance = this;
        NetworkService.requestAll(getApplicationContext());
        AppLogger.logger.log("Dev_test: ADS: setupADS");
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        // Hide the interstitial splash ad
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        // Signal to StartApp whether the user has consented
        // for his personal information to be used in serving ads.
        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                false);
        FirebaseMessaging.getInstance().subscribeToTopic("ShaiLive_topic_Global_New");
        // The topic name carries the current version name, so after an update the app subscribes
        // to the new version's topic.
        FirebaseMessaging.getInstance().subscribeToTopic("ShaiLive_topic_version_" + CommonUtils.getVersionName(getApplicationContext()));
        FirebaseMessaging.getInstance().unsubscribeFromTopic("sawa_topic_Global");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Bundle params = new Bundle();
        params.putString("item_id", "");
        firebaseAnalytics.logEvent("app_open", params);
        // Without KEY_ACTIVATED set to true, the intro opens and this activity finishes, so the
        // version check and the login path are skipped on this launch.
        if (!getApplicationContext().getSharedPreferences("Shai", Context.MODE_PRIVATE).getBoolean("KEY_ACTIVATED", false)) {
            Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
            startActivity(intent);
            finish();
        } else {
            // A missing key reads as true, so this block runs once for each value of
            // CommonUtils.getVersionKey() in the key name.
            if (getApplicationContext().getSharedPreferences("Shai", Context.MODE_PRIVATE).getBoolean("KEY_FIRSTLAUNCH_" + CommonUtils.getVersionKey(), true)) {
                SharedPreferences pref = getSharedPreferences("Shai", Context.MODE_PRIVATE);
                boolean oldUser = false;
                // Must be read before the removal below; reversed, oldUser would always be false.
                if (pref.contains("settings"))
                    oldUser = true;
                // Both keys are removed for every user on the first launch of a version key,
                // whether or not they were present.
                pref.edit().remove("settings").apply();
                pref.edit().remove("live").apply();
                if (oldUser) {
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Shai", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("KEY_ISInstallFromUpdate", true);
                    editor.apply();
                }
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Shai", Context.MODE_PRIVATE).edit();
                // Written before checkOldVersion, so the next launch with the same version key
                // goes straight to proceedToNext even if the user leaves during the dialog.
                editor.putBoolean("KEY_FIRSTLAUNCH_" + CommonUtils.getVersionKey(), false);
                editor.apply();
                checkOldVersion();
            } else {
                proceedToNext();
            }
        }
    }

    public final void checkOldVersion() {
        // Example: with two listed packages where only the second is installed, the first lookup
        // throws NameNotFoundException and the second one shows the dialog.
        for (String oldPack : AppConstants.trustedPackages) {
            boolean isThere;
            try {
                // Only the exception matters here; getPackageInfo throws NameNotFoundException
                // when the package is not installed.
                getPackageManager().getPackageInfo(oldPack, 0);
                isThere = true;
            } catch (PackageManager.NameNotFoundException e) {
                isThere = false;
            }
            if (isThere) {
                DialogPlusBuilder builder = DialogPlus.newDialog(StartActivity.this);
                builder.setContentHolder(new ViewHolder(R.layout.dialog_delete_old_version));
                builder.setExpanded(false);
                builder.setGravity(Gravity.BOTTOM);
                // Not cancelable, so the start only goes on through one of the two buttons.
                builder.setCancelable(false);
                DialogPlus dialog = builder.create();
                View dialogView = dialog.getHolderView();
                Button CloseBtn = dialogView.findViewById(R.id.No_thank_button);
                // Declining keeps the old package and goes on with the start.
                CloseBtn.setOnClickListener(view -> {
                    CommonUtils.dismissDialog(dialog, view);
                    proceedToNext();
                });
                Button DeleteBtn = dialogView.findViewById(R.id.delete_button);
                // Unlike the decline button, this listener does not call proceedToNext.
                DeleteBtn.setOnClickListener(view -> CommonUtils.uninstallOldApp(dialog, StartActivity.this, oldPack, view));
                dialog.show();
                // One dialog per call, for the first installed package found; the others are
                // checked again on the rescan in onActivityResult.
                return;
            }
        }
        // Reached only when none of the listed packages is installed.
        proceedToNext();
    }

    public final void openHome() {
        Bundle bundle = getIntent().getExtras();
        Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
        // Extras are forwarded only when message is non-empty or LIVE_MODEL is non-blank. Then the
        // bundle holds at least one string and is not null. Otherwise HomeActivity starts with no
        // extras.
        if (!CommonUtils.isEmpty(getIntent().getStringExtra("message")) || !CommonUtils.isBlank(getIntent().getStringExtra("LIVE_MODEL"))) {
            AppLogger.logger.log("dev_test: Start: testt: Intent LIVE_MODEL Extra: %s  %n Intent KEY_MESSAGE Extra: %s  %n",
                    new Object[]{getIntent().getStringExtra("LIVE_MODEL"),
                            getIntent().getStringExtra("message")});
            homeIntent.putExtras(bundle);
            // After copying, this activity's own intent is emptied of extras, action, data and
            // flags, so a later read of it sees none of them.
            getIntent().replaceExtras(new Bundle());
            getIntent().setAction("");
            getIntent().setData(null);
            getIntent().setFlags(0);
        }
        startActivity(homeIntent);
        // Finishing keeps this activity out of the back stack behind HomeActivity.
        finish();

    }

    public void proceedToNext() {
        // A logged-in user takes precedence over the free-user check.
        if (PrefManager.isLoggedIn(getApplicationContext())) {
            ConnectXmpp.xmppLogin(getApplicationContext());
            openHome();
        } else if (UserStatus.isFreeUser(getApplicationContext())) {
            // This branch shows the dialog only and opens no activity itself.
            AuthenticationDialog.newInstance(getApplicationContext()).show(getFragmentManager(), StartActivity.class.getSimpleName());
        } else {
            int accountType = UserStatus.getUserType(getApplicationContext());
            // Types 2, 3 and 4 get a generated guest account. Any other type opens home without
            // one.
            boolean isFree = accountType == 2 || accountType == 3 || accountType == 4;
            if (isFree) {
                String id = CommonUtils.generateId();
                MyInfoModel myInfoModel = new MyInfoModel(
                        CommonUtils.toUserId(id + "@notloggedin.com"),
                        id + "@notloggedin.com",
                        id,
                        id,
                        "", "", "");
                PrefManager.setUserInfo(getApplicationContext(), myInfoModel);
                // the model holds the account password, so it is not written to the log
                AppLogger.logger.log("dev_test: Start: myInfoModel created");
                // Registration uses the id, name and password read back from the stored model.
                ConnectXmpp.xmppRegistration(getApplicationContext(), myInfoModel.getId(), myInfoModel.getName(), myInfoModel.getPassword());
                openHome();
            } else {
                openHome();
            }
        }
    }
}
