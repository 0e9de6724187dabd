/*
 * Works the app's chat screens end to end under Robolectric, against a local backend and a chat
 * server on the loopback address, with a second account on a plain Smack client as the other
 * party. setUp stores a signed-in account, lets the app's chat service register and log it in,
 * then connects the peer and queues every chat message it receives in inbox. send builds messages
 * the way the app does, as JSON encrypted with AesCipher, and records each one in sent so tests
 * can look it up in the app's database. Tests open screens through openConversations, openChat or
 * openChannel, find views by their text with find, and wait on asynchronous effects with
 * host.waitFor. tearDown finishes every activity, disconnects the app and clears ConnectXmpp's
 * static state, so the next test logs in afresh.
 */
package app.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.HomeActivity;
import com.talroren.liveshai.activities.LiveActivity;
import com.talroren.liveshai.app.utils.CommonUtils;
import com.talroren.liveshai.chat.model.MessageModel;
import com.talroren.liveshai.chat.model.MyInfoModel;
import com.talroren.liveshai.chat.model.RoomModel;
import com.talroren.liveshai.chat.model.UserModel;
import com.talroren.liveshai.chat.services.ConnectXmpp;
import com.talroren.liveshai.models.data.LiveModel;

import app.chat.store.AesCipher;
import app.chat.store.ChatDatabaseHelper;
import app.chat.store.PrefManager;
import app.chat.store.XmppChatManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;
import testsupport.AppHost;
import testsupport.TestBackend;

/**
 * The chat screens as a signed-in user works them: the conversations list and a conversation on the home screen, the
 * channel room on the player screen; against the chat server on 127.0.0.1:5222, the other party a plain Smack client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * One timeout in milliseconds, used both for host.waitFor and for polling the inboxes.
     */
    private static final long WAIT = 15000;
    private final AppHost host = new AppHost();
    /**
     * Holds every connection peer() opens, including ones a test replaces, so tearDown can
     * disconnect them all.
     */
    private final List<XMPPTCPConnection> peers = new ArrayList<>();
    /**
     * Filled on Smack's listener thread; the blocking queue lets the test thread wait for a
     * message with a timeout.
     */
    private final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
    private BackendServer backend;
    private MyInfoModel me;
    private UserModel bob;
    private XMPPTCPConnection peer;
    /**
     * Keyed by message text, so texts within one test must differ for lookups to hit the right
     * message.
     */
    private final Map<String, MessageModel> sent = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start(host.pointAtLoopback().app);
        // Written with commit, which completes before returning, so the flags are in place before
        // any screen reads them.
        host.app.getSharedPreferences("Shai", 0).edit().putBoolean("KEY_ACTIVATED", true)
                .putBoolean("KEY_EXPLAIN_TOPICS", true).commit();
        // The signed-in account (not a guest), registered and logged in by the app's own chat service.
        String id = CommonUtils.generateId();
        // The generated id serves as the user id, the local part of the email and the password.
        me = new MyInfoModel(id, id + "@example.com", "Me", id, "m", "", "20240101000000");
        PrefManager.setUserInfo(host.app, me);
        ConnectXmpp.xmppRegistration(host.app, id, me.getName(), me.getPassword());
        // The wait needs both the stored logged-in flag and the service's connection state to
        // report logged in.
        assertTrue(host.waitFor(() -> PrefManager.isLoggedIn(host.app)
                && ConnectXmpp.getConnectionState() == XmppChatManager.LoginState.LOGGED_IN, WAIT));
        // A fresh random suffix for each test keeps the peer's name unregistered, since the server
        // refuses to create an account whose name already exists.
        bob = new UserModel("bob" + CommonUtils.generateId(), "Bob");
        peer = peer(bob.getId());
        // Only chat-type messages enter inbox, so room messages and other stanzas stay out of it.
        peer.addAsyncStanzaListener(s -> inbox.add((Message) s), MessageTypeFilter.CHAT);
    }

    @After
    public void tearDown() {
        try {
            // Finishing the top activity can bring another one forward, so the loop runs until
            // none remain, settling after each finish.
            while (host.activity() != null) {
                host.activity().finish();
                host.settle(50);
            }
            ConnectXmpp.disconnectConnection(host.app);
            host.settle(100);
        } finally {
            // Reset in finally so a failed disconnect cannot carry a connection or login state
            // into the next test.
            ConnectXmpp.xmppManager = null;
            ConnectXmpp.connectionState = null;
            for (XMPPTCPConnection c : peers) c.disconnect();
        }
    }

    @Test
    public void aMessageListsTheConversationWhichOpensWithItsHistoryAndSendsFromTheInput() throws Exception {
        ChatFriendsFragment list = openConversations();
        // The conversations list previews the latest text, so waiting for the second message shows
        // that both arrived.
        send("hello");
        send("are you there");
        assertTrue(host.waitFor(() -> find(list.getView(), "are you there") != null, WAIT));
        assertNotNull(find(list.getView(), "Bob"));

        host.click("Bob");
        PrivateMessagingFragment chat = (PrivateMessagingFragment) top();
        assertEquals(bob.getId(), chat.friend.getId());
        assertTrue(host.waitFor(() -> find(chat.getView(), "hello") != null && find(chat.getView(), "are you there") != null, WAIT));

        // The input is trimmed before sending: the bubble and the peer both get "hi Bob" without
        // the surrounding spaces.
        host.type("messageInput", "  hi Bob ").click("messageSendButton");
        assertNotNull(find(chat.getView(), "hi Bob"));
        Message got = inbox.poll(WAIT, TimeUnit.MILLISECONDS);
        assertNotNull(got);
        // Private message bodies are encrypted JSON: decrypt first, then parse.
        assertEquals("hi Bob", MessageModel.fromJson(AesCipher.decrypt(got.getBody())).getText());
        // The row's indicator changes to the sent drawable only after the send completes, so it is
        // polled.
        assertTrue("marked sent", host.waitFor(() -> sentIcon(chat, "hi Bob") == R.drawable.ic_sent, WAIT));
    }

    @Test
    public void selectedMessagesAreCopiedAndDeletedAndTheConversationMuted() throws Exception {
        PrivateMessagingFragment chat = openChat("one", "two");
        host.longPress("one"); // the message pressed as a finger does
        // With a selection active, a tap adds the message to the selection instead of acting on
        // it.
        row(chat, "two").performClick();
        host.menu("action_copy");
        String copied = ((ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
        // Each selected message is copied as sender name, text and a parenthesised part, the
        // messages joined by a blank line in list order.
        assertTrue(copied, copied.startsWith("Bob: one (") && copied.contains("\n\nBob: two ("));
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        // The delete that follows must remove only one, as the later checks on two confirm.
        row(chat, "one").performLongClick();
        host.menu("action_delete");
        ChatDatabaseHelper db = new ChatDatabaseHelper(host.app);
        // Deletion removes both the row and the stored message; sent supplies the MessageModel for
        // the database lookup.
        assertTrue(host.waitFor(() -> find(chat.getView(), "one") == null && !db.isMessageExist(sent.get("one"), bob), WAIT));
        assertNotNull(find(chat.getView(), "two"));
        assertTrue(db.isMessageExist(sent.get("two"), bob));

        // The menu title flips with each press, and the database holds the mute setting as the
        // string 1 or 0.
        assertEquals("Mute notifications", chat.optionsMenu.findItem(R.id.action_notification).getTitle());
        host.menu("action_notification");
        assertEquals("Enable notifications", chat.optionsMenu.findItem(R.id.action_notification).getTitle());
        assertEquals("1", db.isFriendMuted(bob));
        host.menu("action_notification");
        assertEquals("0", db.isFriendMuted(bob));
    }

    @Test
    public void aPickedImageIsSentUploadedAndShown() throws Exception {
        PrivateMessagingFragment chat = openChat("send a photo");
        // pick returns a 64 by 48 solid image as the picker's result.
        host.click("attachmentButton").pick(AppHost.solidImage(64, 48, 0xFF0000)); // a red picture
        Message got = inbox.poll(WAIT, TimeUnit.MILLISECONDS);
        assertNotNull(got);
        MessageModel image = MessageModel.fromJson(AesCipher.decrypt(got.getBody()));
        // The image url in the sent message names the file the backend saved under img/posts with
        // a .jpg extension.
        File uploaded = backend.runtimeDir().resolve("img/posts/" + image.getImage().url + ".jpg").toFile();
        // Only the centre colour is compared, since the upload is stored as JPEG, which is lossy.
        assertTrue(AppHost.centreIs(ImageIO.read(uploaded), 0xFF0000));
        RecyclerView messages = chat.getView().findViewById(R.id.messagesList);
        assertTrue(host.waitFor(() -> messages.findViewById(R.id.image) != null, WAIT));
    }

    @Test
    public void aUserBlockedFromTheChatMenuIsNoLongerShown() throws Exception {
        // The replaced peer from setUp stays in peers and is still disconnected in tearDown.
        bob = new UserModel("Bob" + CommonUtils.generateId(), "Bob"); // an id whose JID's prepared form is bob…
        peer = peer(bob.getId());
        PrivateMessagingFragment chat = openChat("before");
        host.menu("action_block_user");
        // Presses the positive button of the topmost dialog.
        confirm();
        assertTrue(host.waitFor(() -> "User blocked".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        send("after");
        // A fixed wait, since the test checks for something that must not happen.
        host.settle(2000);
        assertNull(find(chat.getView(), "after"));
        assertNotNull(find(chat.getView(), "before"));
        // A message from the blocked user is neither shown nor stored, and the next line checks
        // that it raised no notification.
        assertFalse(new ChatDatabaseHelper(host.app).isMessageExist(sent.get("after"), bob));
        assertEquals(0, shadowOf(host.app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void aMessageSentWhileOfflineIsSentAtTheNextLogin() throws Exception {
        openChat("hello");
        AbstractXMPPConnection dropped = ConnectXmpp.xmppManager.connection;
        // The field is cleared before the disconnect, so the app finds no connection when it
        // sends.
        ConnectXmpp.xmppManager.connection = null; // the chat connection is gone
        dropped.disconnect();
        host.type("messageInput", "sent while offline").click("messageSendButton");
        // Nothing reaches the peer within 2 seconds; the message waits in the stored queue
        // instead.
        assertNull(inbox.poll(2000, TimeUnit.MILLISECONDS));
        assertEquals("sent while offline", PrefManager.getMessageQueue(host.app).get(0).getText());

        host.home().reopen(); // the screen checks the connection and logs in again
        Message got = inbox.poll(WAIT, TimeUnit.MILLISECONDS);
        assertNotNull(got);
        assertEquals("sent while offline", MessageModel.fromJson(AesCipher.decrypt(got.getBody())).getText());
        // The queue empties once the queued message has gone out after the new login.
        assertTrue(host.waitFor(() -> PrefManager.getMessageQueue(host.app).isEmpty(), WAIT));
    }

    @Test
    public void thePresenceIsAvailableInFrontAndAwayInTheBackground() throws Exception {
        Roster roster = Roster.getInstanceFor(peer);
        String jid = new UserModel(me.getId(), me.getName()).getJid();
        // The peer adds the app's account to its roster and asks for a presence subscription.
        roster.createEntry(jid, "Me", null); // the app accepts the subscription
        Function<Presence.Mode, BooleanSupplier> seen = mode -> () -> roster.getPresence(jid).isAvailable()
                && roster.getPresence(jid).getMode() == mode; // an unavailable presence tells mode available too
        openConversations();
        assertTrue(host.waitFor(seen.apply(Presence.Mode.available), WAIT));
        // Sending the app to the background must turn its presence to away; reopening it turns it
        // back to available.
        host.home();
        assertTrue(host.waitFor(seen.apply(Presence.Mode.away), WAIT));
        host.reopen();
        assertTrue(host.waitFor(seen.apply(Presence.Mode.available), WAIT));
    }

    @Test
    public void aUserIsReportedAndTheConversationDeletedFromTheList() throws Exception {
        ChatFriendsFragment list = openConversations();
        send("spam");
        assertTrue(host.waitFor(() -> find(list.getView(), "spam") != null, WAIT));

        host.longPress("Bob");
        // The long-press popup's report entry is clicked directly on its holder view.
        list.dialogPopup.getHolderView().findViewById(R.id.report_friend_textView).performClick();
        confirm();
        // Each report record holds the reporter's id and the reported user as JSON, whose id must
        // be the peer's.
        assertTrue(host.waitFor(() -> reports().stream().anyMatch(r -> me.getId().equals(r.get("reporter"))
                && UserModel.fromJson(String.valueOf(r.get("reported"))).getId().equals(bob.getId())), WAIT));

        host.longPress("Bob");
        list.dialogPopup.getHolderView().findViewById(R.id.delete_dialog_textView).performClick();
        confirm();
        assertNull(find(list.getView(), "spam"));
        // Deleting the conversation empties the stored dialog list as well as the screen.
        assertTrue(new ChatDatabaseHelper(host.app).getDialogs().isEmpty());
        // Bob picked from a search offer made before: now nothing opens
        MenuItem search = ((HomeActivity) host.activity()).toolbar.getMenu().findItem(R.id.action_search);
        // Selecting the search item sets up the search field whose item click listener is used
        // next.
        list.onOptionsItemSelected(search);
        ListView names = new ListView(host.app);
        // The item click listener receives a list whose position 0 holds the peer's name.
        names.setAdapter(new ArrayAdapter<>(host.app, android.R.layout.simple_list_item_1, List.of("Bob")));
        ((AutoCompleteTextView) search.getActionView().findViewById(R.id.search_src_text)).getOnItemClickListener().onItemClick(names, null, 0, 0);
        // With the conversation gone, picking the name opens nothing and the list stays on top.
        assertSame(list, top());
    }

    @Test
    public void aChannelsRoomChatSendsAndReceivesAndItsMembersOpenAPrivateChat() throws Exception {
        LiveModel live = openChannel();
        RoomMessagingFragment roomChat = (RoomMessagingFragment) top();

        // The room's JID is the live id on the conference service.
        String room = live.id_live + "@conference.domainname";
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer).getMultiUserChat(room);
        BlockingQueue<Message> roomInbox = new LinkedBlockingQueue<>();
        // Messages without a body are skipped, so only chat texts reach roomInbox.
        muc.addMessageListener(m -> { if (m.getBody() != null) roomInbox.add(m); });
        muc.join("Bob");
        host.type("messageInput", "hello room").click("messageSendButton");
        Message got = roomInbox.poll(WAIT, TimeUnit.MILLISECONDS);
        assertNotNull(got);
        // Room messages are plain JSON, unlike private ones, which are encrypted.
        assertEquals("hello room", MessageModel.fromJson(got.getBody()).getText());
        // A RoomModel matching the channel, so the message built from it is addressed to this
        // room.
        RoomModel channel = new RoomModel(room, live.name, "", "", 30, 2, false, live.id_live);
        muc.sendMessage(MessageModel.toJson(new MessageModel(CommonUtils.generateId(), bob, "hi all", channel)));
        assertTrue(host.waitFor(() -> find(roomChat.getView(), "hi all") != null, WAIT));

        host.menu("action_users");
        // The members dialog appears asynchronously after the menu action.
        assertTrue(host.waitFor(() -> roomChat.groupDialog != null && roomChat.groupDialog.isShowing(), WAIT));
        View name = find(roomChat.groupDialog.getHolderView(), "Bob");
        // The name's ListView ancestor is needed so the click can be given the row's position.
        ListView members = (ListView) ancestor(name, ListView.class);
        members.performItemClick(name, members.getPositionForView(name), 0);
        host.settle(300);
        PrivateMessagingFragment chat = (PrivateMessagingFragment) top();
        assertEquals(bob.getId(), chat.friend.getId());
    }

    @Test
    public void theSwapButtonTradesTheRoomChatForTheFriendsListAndBack() {
        openChannel();
        // Swapping replaces the room chat with the friends list in the chat frame; swapping back
        // waits until the room chat's input has returned.
        host.menu("action_swap");
        assertTrue(top() instanceof ChatFriendsFragment);
        host.menu("action_swap");
        assertTrue(host.waitFor(() -> top() instanceof RoomMessagingFragment && host.find("messageInput") != null, WAIT));
    }

    // ---- the screens ----

    /** The player screen of a channel, once its room chat has joined. */
    private LiveModel openChannel() {
        LiveModel live = new LiveModel();
        live.id_live = "live" + CommonUtils.generateId();
        live.name = "Drama One";
        live.type = "tv";
        live.id_topic = "ar_1";
        // The stream URL points at the local backend, so the player has something to load.
        live.url = "http://127.0.0.1:" + backend.port() + "/stream/live_tv_drama1.wav";
        live.agent = "ExoPlayer";
        // Started from the application context, so the intent needs FLAG_ACTIVITY_NEW_TASK.
        host.app.startActivity(new Intent(host.app, LiveActivity.class).putExtra("LIVE_MODEL", LiveModel.toJson(live))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle(300);
        assertTrue(host.waitFor(() -> host.find("messageInput") != null, WAIT)); // joined
        return live;
    }

    private ChatFriendsFragment openConversations() {
        host.app.startActivity(new Intent(host.app, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle(300);
        HomeActivity home = (HomeActivity) host.activity();
        // The drawer opens and closes without animation, and the private chat entry is chosen
        // through its menu action.
        home.drawerLayout.openDrawer(GravityCompat.START, false);
        home.navigationView.getMenu().performIdentifierAction(R.id.private_chat, 0);
        home.drawerLayout.closeDrawer(GravityCompat.START, false);
        assertTrue(host.waitFor(() -> top() instanceof ChatFriendsFragment, WAIT)); // once the drawer has closed
        return (ChatFriendsFragment) top();
    }

    private PrivateMessagingFragment openChat(String... texts) throws Exception {
        ChatFriendsFragment list = openConversations();
        for (String text : texts) send(text);
        // The list previews only the latest message, so the wait uses the last text.
        assertTrue(host.waitFor(() -> find(list.getView(), texts[texts.length - 1]) != null, WAIT));
        host.click("Bob");
        PrivateMessagingFragment chat = (PrivateMessagingFragment) top();
        // Every text must appear inside the opened conversation.
        for (String text : texts) assertTrue(host.waitFor(() -> find(chat.getView(), text) != null, WAIT));
        return chat;
    }

    private Fragment top() {
        FragmentActivity activity = (FragmentActivity) host.activity();
        // The home screen keeps its fragments in flContent and the player screen keeps them in
        // chat_frame.
        int frame = activity instanceof HomeActivity ? R.id.flContent : R.id.chat_frame;
        return activity.getSupportFragmentManager().findFragmentById(frame);
    }

    private void confirm() {
        ((AlertDialog) host.topDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(300);
    }

    private View row(PrivateMessagingFragment chat, String text) {
        View view = find(chat.getView(), text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private int sentIcon(PrivateMessagingFragment chat, String text) {
        // getCreatedFromResId gives the drawable resource the indicator's background was inflated
        // from.
        return shadowOf(row(chat, text).findViewById(R.id.sentIndicator).getBackground()).getCreatedFromResId();
    }

    private List<Map<String, Object>> reports() {
        try {
            return backend.records("reports");
        } catch (java.io.IOException e) {
            // The IOException is rethrown unchecked, so reports can be called inside waitFor
            // lambdas.
            throw new AssertionError(e);
        }
    }

    private static View ancestor(View view, Class<?> type) {
        while (view != null && !type.isInstance(view)) view = (View) view.getParent();
        return view;
    }

    private static View find(View view, String text) {
        // Views that are not visible are skipped with their children, and the depth-first search
        // returns the first match.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares with any CharSequence, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---- the other party ----

    private XMPPTCPConnection peer(String name) throws Exception {
        // SecurityMode.required makes the connection fail unless TLS is set up.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("domainname").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        peers.add(c);
        c.connect();
        // The account is created in-band with a fixed password before logging in.
        AccountManager.getInstance(c).createAccount(name, "secret");
        c.login(name, "secret");
        return c;
    }

    /** A private message from Bob as the app sends one: the chat MessageModel in the wire cipher. */
    private void send(String text) throws Exception {
        // The recipient is built from the app user's own id, so its JID addresses the app's
        // account.
        UserModel to = new UserModel(me.getId(), me.getName());
        Message stanza = new Message(to.getJid(), Message.Type.chat);
        MessageModel message = new MessageModel(CommonUtils.generateId(), bob, text, to);
        // Recorded before sending, so the model is ready for database lookups as soon as the
        // message arrives.
        sent.put(text, message);
        stanza.setBody(AesCipher.encrypt(MessageModel.toJson(message)));
        peer.sendStanza(stanza);
    }
}
