package com.talroren.liveshai;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import app.config.AppPreferences;

import com.talroren.liveshai.models.event.RefreshSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyApplication extends MultiDexApplication {

    public static boolean appInForeground = true;
    public static boolean myStatusOnline = false;
    public static boolean debugMode = false;
    /** Set once the tv / radio topics came from the server in this process. */
    public static boolean tvTopicsLoaded = false;
    public static boolean radioTopicsLoaded = false;

    /** Id of the friend whose private chat is open, null while none is. */
    public static String activeChatUserId;

    /** The running application, set in onCreate (for helpers that have no Context at hand). */
    public static MyApplication instance;

    public static String settingsValue = "";
    public static String cachedValue;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // EventBus Registration
        EventBus.getDefault().register(this);
        // settingsValue is read once at startup and afterwards changes only when a RefreshSettings
        // event is posted.
        settingsValue = AppPreferences.getSettings(getApplicationContext()).getFileServerUrl();
    }



    /**
     * The application stays registered for the whole process, so every RefreshSettings post
     * re-reads the stored value.
     */
    @Subscribe
    public void onMessageEvent(RefreshSettings refsettings) {
        settingsValue = AppPreferences.getSettings(getApplicationContext()).getFileServerUrl();
    }




}
