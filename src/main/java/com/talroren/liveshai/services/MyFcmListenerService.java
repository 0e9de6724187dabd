/*
 * Receives Firebase Cloud Messaging data messages and token refreshes. onMessageReceived turns the
 * data map into a JSONObject and switches on its type. Depending on the type, the locale and the
 * user's preferences, it shows a plain, live or link notification through MyNotificationManager,
 * or saves a settings string in the "Shai" preferences, or starts NetworkService with its get-all
 * code. For chat messages it decodes the message, stores it with ChatDatabaseHelper, may notify,
 * and posts it on the default EventBus. onNewToken runs LoginTask again with the saved credentials
 * and the new token, but only while PrefManager reports a login.
 */
package com.talroren.liveshai.services;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talroren.liveshai.MyApplication;
import com.talroren.liveshai.chat.model.MessageModel;
import com.talroren.liveshai.chat.model.MyInfoModel;
import com.talroren.liveshai.chat.model.event.UpdateDialog;
import com.talroren.liveshai.library.MyNotificationManager;

import com.talroren.liveshai.app.utils.CommonUtils;
import app.chat.store.AppVersion;
import app.chat.store.ChatDatabaseHelper;
import app.chat.store.PrefManager;
import app.net.tasks.LoginTask;
import app.config.AppPreferences;

import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import app.logging.AppLogger;

import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // This is logged before the size check, so every delivery leaves a line, even one with an
        // empty data map.
        AppLogger.logger.log("xmpp: MyFcmListenerService: MessageReceived");
        // An empty data map leaves nothing to act on, and the method returns without touching
        // preferences, storage or the EventBus.
        if (remoteMessage.getData().size() > 0) {
            // JSONObject.getString throws when a key is missing. That exception, like any other,
            // ends handling of this message, with a line in the debug log.
            try {
                Map<String, String> params = remoteMessage.getData();
                // A JSONObject built from a Map<String,String> holds only string values. getString
                // throws on a missing key, while optString returns an empty string instead.
                JSONObject object = new JSONObject(params);
                // A blank type ends handling here, while a missing type throws and lands in the
                // catch.
                if (CommonUtils.isBlank(object.getString("type"))) {
                    return;
                }
                // Matching is exact and case-sensitive. Any other type reaches default and is
                // dropped without a log line.
                switch (object.getString("type")) {
                    // Both plain message types share one handler. Arabic locales use message.
                    // Other locales prefer message_en and fall back to message when message_en
                    // is blank or missing.
                    case "message":
                    case "message_normal":
                        // With normal notifications off, message, message_normal, message_live and
                        // message_link are all dropped with no trace.
                        if (AppPreferences.areNormalNotificationsEnabled(getApplicationContext())) {
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                if (!CommonUtils.isBlank(object.getString("message"))) {
                                    MyNotificationManager.showNotification(getApplicationContext(),
                                            object.getString("message"));
                                }
                            } else {
                                // Because message_en is read with optString, its absence only
                                // triggers the fallback. The fallback's getString still throws if
                                // message is missing too.
                                if (!CommonUtils.isBlank(object.optString("message_en"))) {
                                    MyNotificationManager.showNotification(getApplicationContext(),
                                            object.getString("message_en"));
                                } else if (!CommonUtils.isBlank(object.getString("message"))) {
                                    MyNotificationManager.showNotification(getApplicationContext(),
                                            object.getString("message"));
                                }
                            }
                        }
                        break;
                    // message_live has no fallback. Non-Arabic locales need message_en, read with
                    // getString, so a payload without it throws instead of using message. Both
                    // branches also require a nonblank data string.
                    case "message_live":
                        if (AppPreferences.areNormalNotificationsEnabled(getApplicationContext())) {
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                if (!CommonUtils.isBlank(object.getString("message")) && !CommonUtils.isBlank(object.getString("data"))) {
                                    AppLogger.logger.log("xmpp: MyFcmListenerService: MessageModel %n ID = %s ", object);
                                    // The data value is passed on as the raw payload string,
                                    // unparsed.
                                    MyNotificationManager.showLiveModelNotification(getApplicationContext(),
                                            object.getString("message"),
                                            object.getString("data"));
                                }
                            } else {
                                if (!CommonUtils.isBlank(object.getString("message_en")) && !CommonUtils.isBlank(object.getString("data"))) {
                                    AppLogger.logger.log("xmpp: MyFcmListenerService: MessageModel %n ID = %s ", object);
                                    MyNotificationManager.showLiveModelNotification(getApplicationContext(),
                                            object.getString("message_en"),
                                            object.getString("data"));
                                }
                            }
                        }
                        break;
                    // message_link keeps the plain types' fallback but also needs a nonblank url.
                    // url is read only after a text check has passed, so a missing url throws only
                    // once a nonblank text was found.
                    case "message_link":
                        if (AppPreferences.areNormalNotificationsEnabled(getApplicationContext())) {
                            if (Locale.getDefault().getLanguage().equals("ar")) {
                                if (!CommonUtils.isBlank(object.getString("message")) && !CommonUtils.isBlank(object.getString("url"))) {
                                    MyNotificationManager.showUrlNotification(getApplicationContext(),
                                            object.getString("message"),
                                            object.getString("url"));
                                }
                            } else {
                                if (!CommonUtils.isBlank(object.optString("message_en")) && !CommonUtils.isBlank(object.getString("url"))) {
                                    MyNotificationManager.showUrlNotification(getApplicationContext(),
                                            object.getString("message_en"),
                                            object.getString("url"));
                                } else if (!CommonUtils.isBlank(object.getString("message")) && !CommonUtils.isBlank(object.getString("url"))) {
                                    MyNotificationManager.showUrlNotification(getApplicationContext(),
                                            object.getString("message"),
                                            object.getString("url"));
                                }
                            }
                        }
                        break;
                    // settings has no statements of its own and falls through, so it is handled
                    // exactly like update_settings.
                    case "settings":
                        // update settings
                    case "update_settings": {
                        //edit data in shared prefs
                        String settingsJson = object.getString("settings");
                        // The value is saved as the raw, unparsed string under key settings in the
                        // private Shai file, replacing any earlier value. If the key is missing,
                        // getString has already thrown and nothing is written.
                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Shai", MODE_PRIVATE).edit();
                        editor.putString("settings", settingsJson);
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background.
                        editor.apply();
                        break;
                    }
                    case "update_live":
                        // No payload data is used here. The intent carries only the get-all code,
                        // the same one NetworkService.requestAll sends, and a failing startService
                        // just ends up in the catch.
                        final Intent liveIntent = new Intent(this, NetworkService.class);
                        liveIntent.putExtra("SERVICE_CODE", "SERVICE_CODE_GET_ALL");
                        startService(liveIntent);
                        break;
                    case "message_chat":
                        // Chat handling runs only for a logged-in user with a non-empty data
                        // field. Otherwise the case breaks without storing or logging anything.
                        MyInfoModel myInfo;
                        if (PrefManager.isLoggedIn(getApplicationContext()) && !CommonUtils.isEmpty(object.getString("data"))) {
                            // data carries URL-encoded JSON. URLDecoder also maps + to a space, so
                            // "a%2Bb+c" becomes "a+b c", and a malformed escape throws into the
                            // catch.
                            String json = URLDecoder.decode(object.getString("data"), "UTF-8");
                            MessageModel request = MessageModel.fromJson(json);
                            // The stored user info is read here only to compare its id with the
                            // sender's.
                            myInfo = PrefManager.getUserInfo(getApplicationContext());
                            boolean blocked;
                            // An echo of the user's own message marks it as sent and takes it off
                            // the send queue. blocked is forced false, so it is still stored and
                            // posted below.
                            if (request.getUser().getId().equals(myInfo.getId())) {
                                // message sent by this user: mark it as sent
                                request.setSentSuccess(true);
                                // The queue entry is removed before the store attempt, so it
                                // leaves the queue even if storeMessage fails.
                                PrefManager.removeMessageFromQueue(getApplicationContext(), request);
                                blocked = false;
                            } else {
                                // For other senders, a blocked sender skips storing,
                                // notifying and posting; only the log below still runs.
                                blocked = PrefManager.isUserBlocked(getApplicationContext(), request.getUser());
                            }
                            if (!blocked) {
                                // A new helper is made for each chat message and is used for both
                                // the store and the mute lookup.
                                ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getApplicationContext());
                                // A notification follows only a successful store. It is suppressed
                                // when the sender's chat is open (MyApplication.activeChatUserId),
                                // when the mute flag is anything other than "0", when the user is logged
                                // out, or when chat notifications are off.
                                if (chatDatabaseHelper.storeMessage(request)) {
                                    // Example: when activeChatUserId equals the sender's id, the
                                    // first clause is false and no notification shows, yet the
                                    // stored message is still posted below.
                                    if ((MyApplication.activeChatUserId == null || !MyApplication.activeChatUserId.equals(request.getUser().getId()))
                                            && (chatDatabaseHelper.isFriendMuted(request.getUser()).equals("0")) && PrefManager.isLoggedIn(getApplicationContext()) && AppPreferences.areMessageNotificationsEnabled(getApplicationContext())) {
                                        request.getReceiver().getId();
                                        // The notification gets the decoded JSON string itself,
                                        // along with the sender's name, text, time and avatar from
                                        // the parsed model.
                                        MyNotificationManager.showMessageNotification(getApplicationContext(), request.getUser().getName(), request.getText(), request.getCreatedAt(),
                                                request.getUser().getAvatar(), json);
                                    }
                                }
                                // Runs even if storing failed. The message is posted on the EventBus
                                // first, then an UpdateDialog wrapping it.
                                EventBus.getDefault().post(request);
                                // Both posts carry the same request instance.
                                UpdateDialog dialog = new UpdateDialog(request);
                                EventBus.getDefault().post(dialog);
                            }
                            // Log some info for debugging.
                            Object[] dataMessage = {
                                    request.getId(),
                                    request.getText(),
                                    request.getCreatedAt(),
                                    request.getUser().getId(),
                                    request.getUser().getName(),
                                    request.getUser().getAvatar()
                            };
                            // This runs for echoes and blocked senders alike. The six values fill
                            // the six placeholders in order.
                            AppLogger.logger.log("xmpp: MyFcmListenerService: MessageModel %n ID = %s %n Text = %s %n Date = %s "
                                    + "%n SenderID = %s %n SenderName = %s %n SenderImage = %s", dataMessage);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Only the exception's message is logged. The push is not retried, and steps done
                // before the failure, such as a queue removal, stay done.
                AppLogger.logger.log("xmpp: MyFcmListenerService: error = %s", e.getMessage());
            }
        }
    }

    /**
     * A refreshed token is sent by running LoginTask again with the stored id, password and device
     * id, plus the new token, app version and store. When nobody is logged in, the token is passed
     * nowhere here.
     */
    @Override
    public void onNewToken(String token) {
        if (PrefManager.isLoggedIn(getApplicationContext())) {
            MyInfoModel myInfo = PrefManager.getUserInfo(getApplicationContext());
            // The callback is empty, so the outcome of this login is ignored and a failure is not
            // retried from here.
            new LoginTask(getApplicationContext(), (result, message, userId) -> {
            }).execute(myInfo.getId(), myInfo.getPassword(), PrefManager.getDeviceId(getApplicationContext()), token, AppVersion.getAppVersion(getApplicationContext()), CommonUtils.getStore(getApplicationContext()));
        }
    }

}
