/*
 * Runs the ConnectXmpp service under Robolectric against a local XMPP server and the stub backend,
 * and plays other accounts with plain Smack TCP connections. Intents sent to the service are not
 * started on their own. pump takes each one from the shadow application and calls onStartCommand
 * on the single service made in setUp, then idles the main looper. Results come back over EventBus
 * into the events queue. awaitEvent and pollEvent keep pumping while they wait, so commands the
 * service issues to itself also run. tearDown disconnects, pumps that command, then clears
 * ConnectXmpp's static xmppManager and connectionState so the next test starts logged out.
 */
package com.talroren.liveshai.chat.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.chat.store.AesCipher;
import app.chat.store.ChatDatabaseHelper;
import app.chat.store.PrefManager;
import app.chat.store.XmppChatManager;

import com.talroren.liveshai.app.utils.CommonUtils;
import com.talroren.liveshai.chat.model.DialogModel;
import com.talroren.liveshai.chat.model.MessageModel;
import com.talroren.liveshai.chat.model.MyInfoModel;
import com.talroren.liveshai.chat.model.RoomModel;
import com.talroren.liveshai.chat.model.UserModel;
import com.talroren.liveshai.chat.model.event.BlockEvent;
import com.talroren.liveshai.chat.model.event.ConnectionEvent;
import com.talroren.liveshai.chat.model.event.UpdateDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;
import testsupport.TestBackend;

/**
 * The chat jobs through ConnectXmpp and XmppChatManager against the chat server that stubs/xmpp/xmpp.sh starts on
 * 127.0.0.1:5222. The app is one account; the other party is a plain Smack client.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectXmppTest {
    /**
     * The time limit in seconds for every wait, poll and await here.
     */
    private static final long WAIT = 20;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A blocking queue, because EventBus posts can arrive on connection threads as well as the
     * test thread.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * Every peer connection is added here so tearDown can disconnect it, even when a test fails
     * midway.
     */
    private final List<XMPPTCPConnection> peers = new ArrayList<>();
    private BackendServer backend;
    private ConnectXmpp service;

    @Before
    public void setUp() {
        // The backend is started first so the service and chatRecords have it to talk to.
        backend = TestBackend.start(app);
        // Registered before the service is created so no early event is missed.
        EventBus.getDefault().register(this);
        // Creates the service and runs onCreate. This same instance handles every pumped intent.
        service = Robolectric.setupService(ConnectXmpp.class);
    }

    @After
    public void tearDown() {
        // disconnectConnection only queues a command, so the pump that follows is what runs it.
        // Both happen before unsubscribing and before the statics are cleared.
        ConnectXmpp.disconnectConnection(app);
        pump();
        EventBus.getDefault().unregister(this);
        ConnectXmpp.xmppManager = null;
        ConnectXmpp.connectionState = null;
        for (XMPPTCPConnection peer : peers) peer.disconnect();
    }

    @Subscribe
    public void onEvent(ConnectionEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(MessageModel message) {
        events.add(message);
    }

    @Subscribe
    public void onEvent(UpdateDialog event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(BlockEvent event) {
        events.add(event);
    }

    @Test
    public void guestRegistersLogsInAndLogsInAgainAfterARestart() {
        MyInfoModel guest = signInNewGuest();
        assertTrue(PrefManager.isLoggedIn(app));
        assertEquals(XmppChatManager.LoginState.LOGGED_IN, ConnectXmpp.getConnectionState());
        // The full address is the bare address, a slash and a resource. split("/")[0] keeps the
        // part before the resource.
        assertEquals(guest.getId() + "@domainname", ConnectXmpp.xmppManager.connection.getUser().split("/")[0]);

        // a restart logs in with the stored account
        ConnectXmpp.disconnectConnection(app);
        // Runs the queued disconnect so the state reads LOGGED_OUT.
        pump();
        assertEquals(XmppChatManager.LoginState.LOGGED_OUT, ConnectXmpp.getConnectionState());
        // Clears the LOGIN_SUCCESS left over from registration so that the next wait needs a new
        // one.
        events.clear();
        ConnectXmpp.xmppLogin(app);
        awaitConnection("BROADCAST_LOGIN_SUCCESS");
        assertTrue(ConnectXmpp.xmppManager.connection.isAuthenticated());
    }

    @Test
    public void privateMessagesAreSentStoredAndReceived() throws Exception {
        MyInfoModel me = signInNewGuest();
        UserModel bob = new UserModel("bob" + CommonUtils.generateId(), "Bob");
        XMPPTCPConnection peer = peer(bob.getId());
        BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
        // Collects only chat-type messages that reach Bob's connection.
        peer.addAsyncStanzaListener(s -> inbox.add((Message) s), MessageTypeFilter.CHAT);

        // sent as the conversation screen sends it: queued, then handed to the service
        MessageModel out = new MessageModel(CommonUtils.generateId(), user(me), "hi Bob", bob);
        PrefManager.addMessageToQueue(app, out);
        ConnectXmpp.sendPrivateMessage(app, MessageModel.toJson(out));
        pump();
        Message got = inbox.poll(WAIT, TimeUnit.SECONDS);
        assertNotNull(got);
        // The wire body is AesCipher-encrypted JSON, so it is decrypted before it is parsed back
        // into a MessageModel.
        assertEquals("hi Bob", MessageModel.fromJson(AesCipher.decrypt(got.getBody())).getText());
        await(() -> PrefManager.getMessageQueue(app).isEmpty()); // the copy to oneself came back
        // The backend must hold exactly one chat_messages row for Bob as receiver.
        await(() -> chatRecords(bob.getId()) == 1);

        peer.sendStanza(chat(bob, user(me), "hi back"));
        awaitEvent(UpdateDialog.class, e -> "hi back".equals(e.getMessageModel().getText()));
        List<DialogModel> dialogs = new ChatDatabaseHelper(app).getDialogs();
        assertEquals(1, dialogs.size());
        assertEquals(bob.getId(), dialogs.get(0).getId());
        assertEquals("hi back", dialogs.get(0).getLastMessage().getText());
        assertEquals(1, dialogs.get(0).getUnreadCount()); // own message filed as read, Bob's not
        // The shadow NotificationManager keeps what was posted, so the notification for Bob's
        // message can be looked up and its text read.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("Bob", 5);
        assertEquals("hi back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aBlockedAccountsMessagesAreNoLongerDelivered() throws Exception {
        MyInfoModel me = signInNewGuest();
        UserModel bob = new UserModel("bob" + CommonUtils.generateId(), "Bob");
        XMPPTCPConnection peer = peer(bob.getId());
        peer.sendStanza(chat(bob, user(me), "before"));
        // Waits until Bob's message has made a dialog, so the empty list after the block shows the
        // block removed it.
        awaitEvent(UpdateDialog.class, e -> "before".equals(e.getMessageModel().getText()));

        ConnectXmpp.blockFriend(app, UserModel.toJson(bob));
        pump();
        // The matcher accepts any BlockEvent, so this takes the first one posted after the block
        // command.
        assertTrue(awaitEvent(BlockEvent.class, e -> true).isBlocked());
        assertTrue(new ChatDatabaseHelper(app).getDialogs().isEmpty());

        UserModel carol = new UserModel("carol" + CommonUtils.generateId(), "Carol"); // a second block also holds
        XMPPTCPConnection peer2 = peer(carol.getId());
        ConnectXmpp.blockFriend(app, UserModel.toJson(carol));
        pump();
        assertTrue(awaitEvent(BlockEvent.class, e -> true).isBlocked());

        peer.sendStanza(chat(bob, user(me), "after"));
        peer2.sendStanza(chat(carol, user(me), "after"));
        // A negative check limited to 3 seconds. null means no MessageModel with this text was
        // posted in that time.
        assertNull(pollEvent(MessageModel.class, m -> "after".equals(m.getText()), 3));
        assertTrue(new ChatDatabaseHelper(app).getDialogs().isEmpty());
        // Checks the text of every posted notification, not only the latest one.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) assertNotEquals("after", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void twoAccountsInAChannelRoomSeeTheCountAndEachOthersMessages() throws Exception {
        MyInfoModel me = signInNewGuest();
        // A new room name each run, so a room left on the server from an earlier run is not joined
        // again.
        String room = "live" + CommonUtils.generateId() + "@conference.domainname";
        ConnectXmpp.joinChatRoom(app, room);
        pump();
        awaitConnection("BROADCAST__JOIN_ROOMS_SUCCESS");

        UserModel bob = new UserModel("bob" + CommonUtils.generateId(), "Bob");
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer(bob.getId())).getMultiUserChat(room);
        BlockingQueue<Message> roomInbox = new LinkedBlockingQueue<>();
        // The listener is added before joining so that nothing delivered on join is missed.
        muc.addMessageListener(roomInbox::add);
        muc.join(bob.getId());
        // Waits until the app reports two occupants, which shows that Bob's join has been seen.
        awaitEvent(ConnectionEvent.class, e -> "BROADCAST__ROOM_OCCUPANTS_UPDATED".equals(e.getEvent()) && "2".equals(e.getValue()));

        RoomModel channel = new RoomModel(room, "Channel", "", "", 30, 2, false, "");
        // Room messages are plain MessageModel JSON with no cipher, and the check below parses the
        // body directly.
        ConnectXmpp.sendGroupMessage(app, MessageModel.toJson(new MessageModel(CommonUtils.generateId(), user(me), "hello room", channel)));
        pump();
        Message got;
        // Each poll waits up to WAIT seconds and fails on a timeout. Messages without a body are
        // skipped.
        do {
            got = roomInbox.poll(WAIT, TimeUnit.SECONDS);
            assertNotNull(got);
        } while (got.getBody() == null); // the room's subject
        assertEquals("hello room", MessageModel.fromJson(got.getBody()).getText());

        muc.sendMessage(MessageModel.toJson(new MessageModel(CommonUtils.generateId(), bob, "hi all", channel)));
        // The app posts the room message as a MessageModel whose user is Bob.
        assertEquals(bob.getId(), awaitEvent(MessageModel.class, m -> "hi all".equals(m.getText())).getUser().getId());
    }

    /** The guest account the start screen makes: registered on the chat server, then logged in. */
    private MyInfoModel signInNewGuest() {
        // One generated id serves as the account id, the name and the password.
        String id = CommonUtils.generateId();
        MyInfoModel guest = new MyInfoModel(id, id + "@notloggedin.com", id, id, "m", "", "20240101000000");
        PrefManager.setUserInfo(app, guest);
        // Registration is followed by a login, and the guest is returned only once LOGIN_SUCCESS
        // has arrived.
        ConnectXmpp.xmppRegistration(app, guest.getId(), guest.getName(), guest.getPassword());
        awaitConnection("BROADCAST_LOGIN_SUCCESS");
        return guest;
    }

    private static UserModel user(MyInfoModel me) {
        return new UserModel(me.getId(), me.getName());
    }

    /**
     * Connects with TLS required, creates the account with a fixed password and logs in. It is
     * added to peers before connecting so tearDown closes it even if a later step throws.
     */
    private XMPPTCPConnection peer(String name) throws Exception {
        XMPPTCPConnection peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("domainname").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        peers.add(peer);
        peer.connect();
        AccountManager.getInstance(peer).createAccount(name, "secret");
        peer.login(name, "secret");
        return peer;
    }

    /** A private message as the app sends it: the chat MessageModel in the wire cipher. */
    private static Message chat(UserModel from, UserModel to, String text) {
        Message stanza = new Message(to.getJid(), Message.Type.chat);
        stanza.setBody(AesCipher.encrypt(MessageModel.toJson(new MessageModel(CommonUtils.generateId(), from, text, to))));
        return stanza;
    }

    /**
     * Counts the backend rows whose receiver_id matches. An IOException becomes an AssertionError
     * so that callers and lambdas need no checked exception.
     */
    private int chatRecords(String receiver) {
        try {
            return (int) backend.records("chat_messages").stream().filter(r -> receiver.equals(r.get("receiver_id"))).count();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the commands sent to ConnectXmpp, as the system would start the service. */
    private void pump() {
        Intent intent;
        // Repeats until no started intent is left, so intents queued while a command runs are
        // handled in the same call. Intents for other services are taken off the queue and
        // dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (ConnectXmpp.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
        // Runs the tasks posted to the main looper, such as EventBus deliveries and UI work from
        // the service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitConnection(String name) {
        awaitEvent(ConnectionEvent.class, e -> name.equals(e.getEvent()));
    }

    private <T> T awaitEvent(Class<T> type, Predicate<T> match) {
        T found = pollEvent(type, match, WAIT);
        assertNotNull("no " + type.getSimpleName() + " event in time", found);
        return found;
    }

    /**
     * Pumps and polls in 100 ms steps until the deadline. Any event that does not match is thrown
     * away, so a later wait cannot find it.
     */
    private <T> T pollEvent(Class<T> type, Predicate<T> match, long seconds) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            pump();
            try {
                Object event = events.poll(100, TimeUnit.MILLISECONDS);
                if (type.isInstance(event) && match.test(type.cast(event))) return type.cast(event);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /**
     * Each check that fails must still be within the deadline. It then pumps and sleeps 100 ms
     * before checking again.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(WAIT);
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.nanoTime() < end);
            pump();
            Thread.sleep(100);
        }
    }
}
