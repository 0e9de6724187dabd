/*
 * Runs network tasks as an IntentService. The static helpers pack a SERVICE_CODE and its arguments
 * into an intent for this service. onHandleIntent handles queued intents one at a time on a worker
 * thread and starts the task that matches the code, always with the application context. Five
 * codes are handled: get-all, topics by type, live items by type and topic, a live item by id, and
 * a report. Every task callback here only logs its result, and every helper logs and swallows a
 * failure to start the service.
 */
package com.talroren.liveshai.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.talroren.liveshai.MyApplication;

import com.talroren.liveshai.app.utils.CommonUtils;

import app.network.FetchLiveAsyncTask;
import app.network.LiveByTopicTask;
import app.network.LiveTopicsTask;
import app.network.ReportLiveTask;
import app.network.SettingsTask;

import app.logging.AppLogger;

public class NetworkService extends IntentService {

    public NetworkService() {
        // The string names the worker thread that runs onHandleIntent.
        super("My_Intent_Thread");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // onStartCommand returns START_STICKY, and a sticky restart can deliver a null intent,
        // which this check turns into a no-op.
        if (intent != null) {
            // A missing or blank code ends handling here, and an unknown code matches no case and
            // does nothing.
            if (CommonUtils.isBlank(intent.getStringExtra("SERVICE_CODE"))) return;
            switch (intent.getStringExtra("SERVICE_CODE")) {
                case "SERVICE_CODE_GET_ALL":
                    // The get-all code runs SettingsTask with no arguments.
                    new SettingsTask(getApplicationContext(),(r, obj) -> {
                        AppLogger.logger.log("Lana_test: NetworkService: %s: %s", r, obj);
                    }).execute();
                    break;
                case "SERVICE_CODE_GET_LIVE_TOPICS":
                    // type is null if the extra is absent, and it is passed on unchanged.
                    String type = intent.getStringExtra("type");
                    new LiveTopicsTask(getApplicationContext(),(r, obj) -> {
                        AppLogger.logger.log("Lana_test: NetworkService: %s: %s", r, obj);
                    }).execute(type);
                    break;
                case "SERVICE_CODE_GET_LIVE_BY_TOPIC":
                    String t = intent.getStringExtra("type");
                    String topic = intent.getStringExtra("topic");
                    new LiveByTopicTask(getApplicationContext(),(r, obj) -> {
                        AppLogger.logger.log("Lana_test: NetworkService: %s: %s", r, obj);
                    }).execute(t, topic);
                    break;
                case "SERVICE_CODE_GET_LIVE_BY_ID":
                    String liveId = intent.getStringExtra("id");
                    new FetchLiveAsyncTask(getApplicationContext(),(r, obj) -> {
                        AppLogger.logger.log("Lana_test: NetworkService: %s: %s", r, obj);
                    }).execute(liveId);
                    break;
                case "SERVICE_CODE_REPORT_LIVE":
                    // These extra keys match the ones reportLive sets. ReportLiveTask gets no
                    // callback, so its outcome is not logged here.
                    String id = intent.getStringExtra("id_live");
                    String device = intent.getStringExtra("device_id");
                    String userId = intent.getStringExtra("user_id");
                    String api = intent.getStringExtra("device_api");
                    new ReportLiveTask(getApplicationContext()).execute(id, device, userId, api);
                    break;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super still queues the intent for onHandleIntent. Its return value is replaced by
        // START_STICKY, which asks the system to recreate the service if it is killed.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    public static void requestAll(Context context) {
        // A null context makes the request a silent no-op, and the same guard opens every helper
        // below.
        if (context == null) return;
        try {
            Intent intent = new Intent(context, NetworkService.class);
            intent.putExtra("SERVICE_CODE", "SERVICE_CODE_GET_ALL");
            // startService can throw, for example when background starts are not allowed. The
            // exception is logged and the request is lost, never rethrown.
            context.startService(intent);
        } catch (Exception e) {
            Object[] ex = {e.getMessage()};
            AppLogger.logger.log("Lana_test: getLiveTopics: error = %s", ex);
        }
    }

    /**
     * Example: with tvTopicsLoaded true and radioTopicsLoaded false, "tv" returns at once and
     * "radio" sends a request. && binds tighter than ||, so each flag pairs with its own type.
     * This class only reads the flags.
     */
    public static void requestLiveTopics(Context context, String type) {
        // The topics of each type are asked for once per process: once they came, later calls
        // return here. type is dereferenced only when its flag is set, and outside the try block.
        if (MyApplication.tvTopicsLoaded && type.equals("tv") || MyApplication.radioTopicsLoaded && type.equals("radio"))
            return;
        if (context == null) return;
        try {
            Intent intent = new Intent(context, NetworkService.class);
            intent.putExtra("type", type);
            intent.putExtra("SERVICE_CODE", "SERVICE_CODE_GET_LIVE_TOPICS");
            context.startService(intent);
        } catch (Exception e) {
            Object[] ex = {e.getMessage()};
            AppLogger.logger.log("Lana_test: getLiveTopics: error = %s", ex);
        }
    }

    /**
     * There is no loaded flag here, so each call queues a fresh request.
     */
    public static void requestLiveByTopic(Context context, String type, String topicName) {
        if (context == null) return;
        try {
            Intent intent = new Intent(context, NetworkService.class);
            intent.putExtra("type", type);
            intent.putExtra("topic", topicName);
            intent.putExtra("SERVICE_CODE", "SERVICE_CODE_GET_LIVE_BY_TOPIC");
            context.startService(intent);
        } catch (Exception e) {
            Object[] ex = {e.getMessage()};
            AppLogger.logger.log("Lana_test: getLiveByTopic: error = %s", ex);
        }
    }

    /**
     * The id goes under the extra key id, which the by-id case reads back.
     */
    public static void requestLiveById(Context context, String id) {
        if (context == null) return;
        try {
            Intent intent = new Intent(context, NetworkService.class);
            intent.putExtra("id", id);
            intent.putExtra("SERVICE_CODE", "SERVICE_CODE_GET_LIVE_BY_ID");
            context.startService(intent);
        } catch (Exception e) {
            Object[] ex = {e.getMessage()};
            AppLogger.logger.log("Lana_test: getLiveById: error = %s", ex);
        }
    }

    public static void reportLive(Context c, String id, String device, String userId, String api){
        if (c == null) return;
        try {
            Intent i = new Intent(c, NetworkService.class);
            i.putExtra("id_live", id);
            i.putExtra("device_id", device);
            i.putExtra("user_id", userId);
            i.putExtra("device_api", api);
            i.putExtra("SERVICE_CODE", "SERVICE_CODE_REPORT_LIVE");
            c.startService(i);
        }catch (Exception e) {
            Object[] ex = {e.getMessage()};
            AppLogger.logger.log("Lana_test: reportLive: error = %s", ex);
        }
    }
}
