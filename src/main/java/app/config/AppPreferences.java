/*
 * Reads and writes app state in the private SharedPreferences file "Shai": language, background,
 * settings JSON, notification flags, a launch timer, cached live channels and the chosen TV and
 * radio topics. Every method opens that file from the given Context and uses its own string key,
 * so a writer and its reader must spell the key the same way, e.g. "settings" in saveSettings and
 * getSettings, or "live" in getLiveChannelsJson and updateLiveChannels. Live channels are kept as
 * one string that passes through AesCipher: updateLiveChannels encrypts the merged list, and
 * getLiveChannels decrypts and filters it. Writes use apply(), which updates the in-memory copy at
 * once and saves to disk in the background.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.talroren.liveshai.models.data.LiveModel;
import com.talroren.liveshai.models.data.SettingsModel;
import com.talroren.liveshai.models.data.TopicModel;

import com.talroren.liveshai.app.utils.CommonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

public class AppPreferences {


    /**
     * Falls back to the device locale's language code when no language has been stored.
     */
    public static String getLanguage2(Context context) {
        String DEFAULT_LANGUAGE = Locale.getDefault().getLanguage();
        String KEY_LANGUAGE = "KEY_LANGUAGE";
        SharedPreferences preferences = context.getSharedPreferences("Shai", Context.MODE_PRIVATE);
        return preferences.getString(KEY_LANGUAGE, DEFAULT_LANGUAGE);
    }


    public static void saveBackground(Context context, String backgroundName) {
        String KEY_BACKGROUND = "KEY_BACKGROUND";
        SharedPreferences.Editor editor = context.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit();
        editor.putString(KEY_BACKGROUND, backgroundName);
        editor.apply();
    }

    /**
     * Stores the JSON text unchecked; a malformed value only surfaces later, when getSettings
     * parses it and returns an empty SettingsModel.
     */
    public static void saveSettings(Context context, String settingsJson) {
        String KEY_SETTINGS = "settings";
        SharedPreferences.Editor editor = context.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit();
        editor.putString(KEY_SETTINGS, settingsJson);
        editor.apply();
    }

    public static SettingsModel getSettings(final Context context) {
        // With no stored "settings" key, Gson parses the built-in default JSON below; any
        // exception while reading or parsing, including a malformed stored value, yields a new
        // SettingsModel with its own field defaults.
        try {
            //default settings
            String DEFAULT_SETTINGS = "{\"app_version\":\"5.0.2\",\"androidAppVersion\":\"5.0.2\",\"iosAppVersion\":\"1.0\",\"forceUpdate\":false,\"update_url\":\"https:\\/\\/play.google.com\\/store\\/apps\\/details?id=com.otzeromestart.liveshai\",\"update_url_direct\":\"http:\\/\\/downloads.example\\/file\\/app.apk\",\"server_url\":\"http:\\/\\/203.0.113.10\\/live\\/main\\/v5.0.2\\/\",\"sport_server_url\":\"http:\\/\\/203.0.113.10\\/live\\/sport\\/v4.0.0\\/\",\"file_server_url\":\"http:\\/\\/203.0.113.10\\/\",\"xmpp_ip\":\"203.0.113.10\",\"tutorial_video\":null,\"fgcode_url\":\"https:\\/\\/code.example\\/code.html\",\"custom_stream_server_1\":null,\"custom_stream_server_2\":null,\"facebook_url\":\"https:\\/\\/www.facebook.com\\/example.page\\/\",\"developer_facebook_url\":\"https:\\/\\/www.facebook.com\\/example.developer\\/\",\"youtube_url\":\"https:\\/\\/www.youtube.com\\/channel\\/example-channel\",\"insta_url\":\"https:\\/\\/www.instagram.com\\/example.account\\/\",\"home_ban\":\"mob\",\"live_ban\":\"mob\",\"all_int\":\"mob\",\"home_nat\":\"mob\",\"live_nat\":\"mob\",\"showIcons\":true}";
            String KEY_SETTINGS = "settings";
            SharedPreferences preferences = context.getSharedPreferences("Shai", Context.MODE_PRIVATE);
            Gson jsonMapper = new Gson();
            //try to parse settings from shared preferences
            return jsonMapper.fromJson(preferences.getString(KEY_SETTINGS, DEFAULT_SETTINGS), SettingsModel.class);
        } catch (Exception e) {
            return new SettingsModel();
        }
    }

    /**
     * Reads false until something stores KEY_ISInstallFromUpdate as true.
     */
    public static boolean isInstalledFromUpdate(Context context) {
        String KEY_ISInstallFromUpdate = "KEY_ISInstallFromUpdate";
        SharedPreferences preferences = context.getSharedPreferences("Shai", Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_ISInstallFromUpdate, false);
    }

    /**
     * Both notification flags default to true, so notifications count as enabled until a false
     * value is stored.
     */
    public static boolean areMessageNotificationsEnabled(Context context) {
        String KEY_MESSAGES_NOTIFICATIONS = "KEY_MESSAGES_NOTIFICATIONS";
        SharedPreferences preferences = context.getSharedPreferences("Shai", Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_MESSAGES_NOTIFICATIONS, true);
    }

    public static boolean areNormalNotificationsEnabled(Context context) {
        String KEY_NORMAL_NOTIFICATIONS = "KEY_NORMAL_NOTIFICATIONS";
        SharedPreferences preferences = context.getSharedPreferences("Shai", Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_NORMAL_NOTIFICATIONS, true);
    }

    /**
     * Only sets the flag to true; nothing in this class clears it.
     */
    public static void markTopicsExplained(Context context) {
        String KEY_EXPLAIN_TOPICS = "KEY_EXPLAIN_TOPICS";
        SharedPreferences.Editor editor = context.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_EXPLAIN_TOPICS, true);
        editor.apply();
    }


    /**
     * Stores the current time in milliseconds as a decimal string under "dateLastShow", the value
     * shouldShowAtLaunch subtracts from now.
     */
    public static void saveLastShowDate(Context context) {
        String dateLastShowKey = "dateLastShow";

        Date d = new Date();
        long date = d.getTime();

        SharedPreferences.Editor editor = context.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit();
        editor.putString(dateLastShowKey, String.valueOf(date));
        editor.apply();
    }

    /**
     * True when more than hoursTimer whole hours have passed since the stored show time. Integer
     * division truncates: saved 3 h ago gives 10,800,000 / 1000 / 60 / 60 = 3 > 2, so true; saved
     * 2 h 59 min ago gives 2, so false, meaning three full hours are needed.
     */
    public static boolean shouldShowAtLaunch(Context context) {

        long hoursTimer = 2;
        String dateLastShowKey = "dateLastShow";

        String firstLaunchKey = "FirstLaunch8";

        //first time to open the app

        Date d = new Date();
        long date = d.getTime();

        // On the first call "FirstLaunch8" is absent, so the current time is saved as the last
        // show time and the flag is cleared; the difference below is then 0 and the method returns
        // false.
        boolean firstLaunch = context.getSharedPreferences("Shai", Context.MODE_PRIVATE).getBoolean(firstLaunchKey, true);
        if (firstLaunch) {
            SharedPreferences.Editor editor = context.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit();
            editor.putString(dateLastShowKey, String.valueOf(date));
            editor.apply();

            editor = context.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit();
            editor.putBoolean(firstLaunchKey, false);
            editor.apply();
        }

        // The fallback string is read only when the first-launch flag is already false but no show
        // time was saved; Long.parseLong throws NumberFormatException if the stored value is not a
        // number.
        String dateLastLaunched = context.getSharedPreferences("Shai", Context.MODE_PRIVATE).getString(dateLastShowKey, "1540211115129");

        long diffHours = (date - Long.parseLong(dateLastLaunched)) / 1000 / 60 / 60;
        return diffHours > hoursTimer;
    }


    /**
     * Keeps only channels whose type and topic id both equal the arguments. Any exception, such as
     * a decrypt or JSON failure or a channel with a null type or topic, stops the loop, and the
     * channels collected so far are returned, possibly none.
     */
    public static ArrayList<LiveModel> getLiveChannels(Context context, String type, String idTopic) {
        ArrayList<LiveModel> channels = new ArrayList<>();
        try {
            Gson jsonMapper = new Gson();
            JSONArray jsonArray = new JSONArray(AesCipher.decrypt(getLiveChannelsJson(context)));
            for (int i = 0; i < jsonArray.length(); i++) {
                LiveModel liveModel = jsonMapper.fromJson(jsonArray.getJSONObject(i).toString(), LiveModel.class);
                if (liveModel.getType().equals(type) && liveModel.getTopicModel().getIdTopic().equals(idTopic)) {
                    channels.add(liveModel);
                }
            }
        } catch (Exception ignored) {

        }
        return channels;
    }

    /**
     * Java evaluates the default argument before getString, so the asset "live.txt" is read on
     * every call, even when the "live" key exists; callers hand the result to AesCipher.decrypt.
     */
    public static String getLiveChannelsJson(Context context) {
        String KEY_LIVE_CHANNELS = "live";
        SharedPreferences preferences = context.getSharedPreferences("Shai", Context.MODE_PRIVATE);
        return preferences.getString(KEY_LIVE_CHANNELS, CommonUtils.readAsset("live.txt", context));
    }

    /**
     * Returns an empty string when nothing was selected.
     */
    public static String getSelectedLive(Context context) {
        String KEY_SELECTED_LIVE = "KEY_SELECTED_LIVE";
        SharedPreferences preferences = context.getSharedPreferences("Shai", Context.MODE_PRIVATE);
        return preferences.getString(KEY_SELECTED_LIVE, "");
    }


    /**
     * Replaces one (type, idTopic) group in the stored list: it keeps every other channel, then
     * appends all entries of channelsJson. Example: 5 stored channels, 2 of them tv/ar_4, plus new
     * JSON with 3 entries for tv/ar_4 gives a stored list of 6.
     */
    public static void updateLiveChannels(Context context, String channelsJson, String type, String idTopic) {
        try {

            ArrayList<LiveModel> channels = new ArrayList<>();
            Gson jsonMapper = new Gson();

            JSONArray config = new JSONArray(AesCipher.decrypt(AppPreferences.getLiveChannelsJson(context)));
            for (int i = 0; i < config.length(); i++) {
                LiveModel liveModel = jsonMapper.fromJson(config.getJSONObject(i).toString(), LiveModel.class);
                if (!(liveModel.getType().equals(type) && liveModel.getTopicModel().getIdTopic().equals(idTopic))) {
                    channels.add(liveModel);
                }
            }


            // channelsJson is parsed as plain JSON without decryption, and its entries are
            // appended without checking their type or topic.
            JSONArray networkConfig = new JSONArray(channelsJson);
            for (int i = 0; i < networkConfig.length(); i++) {
                channels.add(jsonMapper.fromJson(networkConfig.getJSONObject(i).toString(), LiveModel.class));
            }

            String read = jsonMapper.toJson(channels);
            String encryptedLive = AesCipher.encrypt(read);

            String KEY_LIVE_CHANNELS = "live";

            // This write comes last, so a failure at any earlier step leaves the stored channels
            // unchanged.
            SharedPreferences.Editor editor = context.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit();
            editor.putString(KEY_LIVE_CHANNELS, encryptedLive);
            editor.apply();

        } catch (Exception ignored) {

        }


    }

    /**
     * Only "tv" selects the TV key; every other type goes to the radio key. type must not be null.
     */
    public static void saveTopic(Context context, String type, TopicModel topicModel) {
        String KEY_TV_TOPIC = "KEY_TV_TOPIC";
        String KEY_RADIO_TOPIC = "KEY_RADIO_TOPIC";
        Gson jsonMapper = new Gson();
        String jsonTopic = jsonMapper.toJson(topicModel);
        SharedPreferences.Editor editor = context.getSharedPreferences("Shai", Context.MODE_PRIVATE).edit();
        if (type.equals("tv")) {
            editor.putString(KEY_TV_TOPIC, jsonTopic);
        } else {
            editor.putString(KEY_RADIO_TOPIC, jsonTopic);
        }
        editor.apply();
    }

    public static TopicModel getTopic(Context context, String type) {

        String KEY_TV_TOPIC = "KEY_TV_TOPIC";
        String KEY_RADIO_TOPIC = "KEY_RADIO_TOPIC";

        String DEFAULT_TOPIC_TV = "{\"id_topic\":\"ar_1\",\"img_url_topic\":\"http://images.example/img/topics/ic_featured.png\",\"name_local_topic\":\"قنوات عربية مميزة\",\"name_topic\":\"Featured Arabic Channels\"}";
        String DEFAULT_TOPIC_RADIO = "{\"id_topic\":\"963\",\"img_url_topic\":\"http://images.example/img/topics/ic_flag_sy.png\",\"name_local_topic\":\"سوريا\",\"name_topic\":\"Syria\"}";

        String jsonTopic;

        // Uses the same key choice as saveTopic; the built-in default topic JSON is returned when
        // nothing was saved under that key.
        if (type.equals("tv")) {
            SharedPreferences preferences = context.getSharedPreferences("Shai", Context.MODE_PRIVATE);
            jsonTopic = preferences.getString(KEY_TV_TOPIC, DEFAULT_TOPIC_TV);
        } else {
            SharedPreferences preferences = context.getSharedPreferences("Shai", Context.MODE_PRIVATE);
            jsonTopic = preferences.getString(KEY_RADIO_TOPIC, DEFAULT_TOPIC_RADIO);
        }

        Gson jsonMapper = new Gson();

        // A stored value that is not valid topic JSON makes Gson throw here, because this method,
        // unlike getSettings, catches nothing.
        return jsonMapper.fromJson(jsonTopic, TopicModel.class);

    }

}
