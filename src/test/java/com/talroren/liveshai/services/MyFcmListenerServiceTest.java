/*
 * Checks what MyFcmListenerService leaves behind when push calls its onMessageReceived with a
 * built RemoteMessage. The "type" entry picks the kind of push. Results are read back from
 * ChatDatabaseHelper dialogs, PrefManager's send queue, AppPreferences settings and the shadow
 * NotificationManager. signIn runs before each test and stores a logged-in user with the id of me,
 * so each chat push is judged as to or from that user.
 */
package com.talroren.liveshai.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.chat.store.ChatDatabaseHelper;
import app.chat.store.PrefManager;
import app.config.AppPreferences;

import com.google.firebase.messaging.RemoteMessage;
import com.talroren.liveshai.activities.StartActivity;
import com.talroren.liveshai.chat.model.DialogModel;
import com.talroren.liveshai.chat.model.MessageModel;
import com.talroren.liveshai.chat.model.MyInfoModel;
import com.talroren.liveshai.chat.model.UserModel;

import java.net.URLEncoder;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Pushes as the push service hands them to the app (there is no push server: the service is called directly). */
@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's NotificationManager; getNotification(tag, id) below looks
     * notifications up by sender name as tag and id 5.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final UserModel me = new UserModel("me1", "Me");
    private final UserModel bob = new UserModel("bob1", "Bob");

    @Before
    public void signIn() {
        // The stored id must equal me.getId(), so that a message's sender or receiver matches this
        // user.
        PrefManager.setUserInfo(app, new MyInfoModel(me.getId(), "me@mail.example", "Me", "pw", "m", "", "20240101000000"));
        PrefManager.setLoggedIn(app, true);
    }

    @Test
    public void chatPushIsStoredAndNotified() throws Exception {
        String json = MessageModel.toJson(new MessageModel("m1", bob, "hello", me));
        // The push carries URL-encoded JSON under "data"; the intent extra checked below holds the
        // plain JSON, so the service decodes it.
        push("message_chat", "data", URLEncoder.encode(json, "UTF-8"));

        List<DialogModel> dialogs = new ChatDatabaseHelper(app).getDialogs();
        assertEquals(1, dialogs.size());
        // The dialog is keyed by the other party's id, here the sender's.
        assertEquals(bob.getId(), dialogs.get(0).getId());
        assertEquals("hello", dialogs.get(0).getLastMessage().getText());
        assertEquals(1, dialogs.get(0).getUnreadCount());
        // Chat notifications use the sender's name as tag and 5 as id.
        Notification n = notifications.getNotification("Bob", 5);
        assertEquals("hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(json, open.getStringExtra("message"));

        // a message from someone else gets a notification of its own, which opens that message
        String second = MessageModel.toJson(new MessageModel("m9", new UserModel("ann1", "Ann"), "hi", me));
        push("message_chat", "data", URLEncoder.encode(second, "UTF-8"));
        // Ann and Bob share id 5 but not the tag, so Ann's notification leaves Bob's in place,
        // each opening its own message.
        assertEquals(second, shadowOf(notifications.getNotification("Ann", 5).contentIntent).getSavedIntent().getStringExtra("message"));
        assertEquals(json, shadowOf(notifications.getNotification("Bob", 5).contentIntent).getSavedIntent().getStringExtra("message"));
    }

    @Test
    public void chatPushOfABlockedSenderOrOfOnesOwnMessageIsNotNotified() throws Exception {
        PrefManager.addUserToBlockList(app, bob);
        push("message_chat", "data", URLEncoder.encode(MessageModel.toJson(new MessageModel("m2", bob, "spam", me)), "UTF-8"));
        // A blocked sender's message is not stored, so no dialog exists.
        assertTrue(new ChatDatabaseHelper(app).getDialogs().isEmpty());

        // the server's copy of a message this user sent: filed under the receiver, taken off the send queue
        MessageModel mine = new MessageModel("m3", me, "sent", new UserModel("ann1", "Ann"));
        // Queued first, so the push of the same message can take it off the queue.
        PrefManager.addMessageToQueue(app, mine);
        push("message_chat", "data", URLEncoder.encode(MessageModel.toJson(mine), "UTF-8"));
        assertTrue(PrefManager.getMessageQueue(app).isEmpty());
        DialogModel dialog = new ChatDatabaseHelper(app).getDialogs().get(0);
        assertEquals("ann1", dialog.getId());
        // The user's own message adds nothing to the unread count.
        assertEquals(0, dialog.getUnreadCount());
        // Zero covers both pushes of this test: blocked and own.
        assertEquals(0, notifications.size());
    }

    @Test
    public void livePushBuildsTheNotificationThatOpensTheChannel() {
        String live = "{\"id_live\":\"live_tv_1\",\"id_topic\":\"ar_1\",\"name\":\"Channel One\",\"type\":\"tv\"}";
        // Arguments after the type alternate key and value.
        push("message_live", "message", "Channel One", "message_en", "Channel One is live", "data", live);

        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Channel One is live", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
        // The live JSON reaches the intent unencoded under LIVE_MODEL.
        assertEquals(live, open.getStringExtra("LIVE_MODEL"));
    }

    @Test
    public void newsAndLinkPushesAreNotifiedAndASettingsPushIsStored() {
        push("message", "message", "خبر", "message_en", "News of the day");
        push("message_link", "message", "رابط", "message_en", "Read this", "url", "http://news.example/today");
        push("update_settings", "settings", "{\"server_url\":\"http://settings.example/main/\"}");
        push("message", "message", "Without English"); // no message_en: the message itself is shown

        // Four pushes, three notifications: the two news pushes and the link, while the settings
        // push posts none.
        assertEquals(3, notifications.size());
        for (Notification n : notifications.getAllNotifications()) {
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            // Only the link push shows "Read this"; it opens a view of its URL, each other one
            // opens StartActivity.
            if (!"Read this".equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
            } else {
                assertEquals("Read this", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
                assertEquals(Intent.ACTION_VIEW, open.getAction());
                assertEquals("http://news.example/today", open.getDataString());
            }
        }
        // The settings push's server_url is stored as the app's server URL.
        assertEquals("http://settings.example/main/", AppPreferences.getSettings(app).getServerUrl());
    }

    private void push(String type, String... keysAndValues) {
        // The sender string only lets the builder build; "type" selects the handling.
        RemoteMessage.Builder message = new RemoteMessage.Builder("app@push").addData("type", type);
        // keysAndValues must have an even count, or the last key reads past the array.
        for (int i = 0; i < keysAndValues.length; i += 2) message.addData(keysAndValues[i], keysAndValues[i + 1]);
        // setupService builds and creates a fresh service for each push, so what carries over
        // between pushes lives in preferences and the database.
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(message.build());
    }
}
