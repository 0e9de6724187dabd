/*
 * Drives one Smack XMPP TCP connection for an Android chat client and reports results to the rest
 * of the app mostly through EventBus posts rather than return values. A caller first builds the
 * connection with initForRegistration or initForLogin, each of which attaches one of the two inner
 * listeners, and then calls connectConnection. The attached listener's connected callback then
 * runs register or login, and a successful registration swaps in a fresh login connection. After
 * authentication the login listener installs message listeners, the privacy block list, carbons
 * and offline retrieval, sends presence and flushes queued messages. Roster, room and service
 * queries all read the shared connection field and post lists of models, while connection and
 * login state are written into static fields of ConnectXmpp.
 */
package app.chat.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.talroren.liveshai.MyApplication;
import com.talroren.liveshai.R;
import com.talroren.liveshai.chat.model.MessageModel;
import com.talroren.liveshai.chat.model.RoomModel;
import com.talroren.liveshai.chat.model.ServiceModel;
import com.talroren.liveshai.chat.model.UserModel;
import com.talroren.liveshai.chat.model.event.BlockEvent;
import com.talroren.liveshai.chat.model.event.ConnectionEvent;
import com.talroren.liveshai.chat.model.event.FriendOnlineStatus;
import com.talroren.liveshai.chat.model.event.FriendsStatus;
import com.talroren.liveshai.chat.model.event.GroupMembers;
import com.talroren.liveshai.chat.model.event.MyOnlineStatus;
import com.talroren.liveshai.chat.model.event.Rooms;
import com.talroren.liveshai.chat.model.event.Services;
import com.talroren.liveshai.chat.model.event.UpdateDialog;
import com.talroren.liveshai.chat.services.ConnectXmpp;
import com.talroren.liveshai.library.MyNotificationManager;

import app.net.tasks.SendChatMessageTask;
import app.config.AppPreferences;
import app.config.UserStatus;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.talroren.liveshai.app.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

import app.logging.AppLogger;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.privacy.PrivacyList;
import org.jivesoftware.smackx.privacy.PrivacyListListener;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the xmpp connection, friends, rooms and messaging
 */
public class XmppChatManager {

    /**
     * Static, so one poll timer is shared by every instance; joinChatRoom cancels and replaces it,
     * and exitFromRoom and the login listener's two close callbacks cancel it.
     */
    public static Timer roomPollTimer;
    /**
     * Used for preferences, the chat database, app settings, bitmap loading and the Volley queue.
     */
    public Context context;

    /**
     * Set only by initForRegistration; register sends it as the account's "name" attribute, which
     * getName reads back later.
     */
    public String displayName;
    /**
     * Credentials are written by initForRegistration or initForLogin and read by login and
     * register, so one of the init methods must run first.
     */
    public String username;
    public String password;

    /**
     * Null until an init method runs, and most query methods return early while it is null. Each
     * init call assigns a new XMPPTCPConnection, so listeners added to the previous object stay on
     * that object.
     */
    public AbstractXMPPConnection connection;
    public Roster roster;
    /**
     * Kept so getFriendsStatus can detach the previous roster listener before adding a new one;
     * otherwise each call would stack another listener and multiply the refreshes.
     */
    public RosterListener rosterListener;
    /**
     * Reassigned from MultiUserChatManager.getInstanceFor by each room method before use, so it
     * holds no state between calls.
     */
    public MultiUserChatManager chatManager;
    /**
     * Set by both joinChatRoom and getRoomMembers, so sendGroupChat and exitFromRoom act on
     * whichever of those two last named a room.
     */
    public MultiUserChat chatRoom;

    /**
     * Held so the authenticated callback can remove the old one-to-one listener before adding a
     * new one, which keeps repeated logins from delivering each message twice.
     */
    public StanzaListener receiveListener;
    /**
     * Held so joinChatRoom and exitFromRoom can remove the groupchat listener; only one is
     * installed at a time.
     */
    public StanzaListener groupMessageListener;
    /**
     * Each listener is created once per manager and reused across connections: initForLogin
     * attaches loginListener and initForRegistration attaches registerListener.
     */
    public LoginConnectionListener loginListener = new LoginConnectionListener();
    public RegisterConnectionListener registerListener = new RegisterConnectionListener();
    public RoomInfo roomInfo;

    /**
     * Assigned in the login listener's authenticated callback; until then getBlockedUserList
     * returns null.
     */
    public PrivacyListManager privacyManager;
    /**
     * Kept so a later authentication can remove the previous privacy listener before registering a
     * new one.
     */
    public PrivacyListListener privacyListener;

    /**
     * Kept so startPingMonitor can unregister the old ping listener before registering a
     * replacement.
     */
    public PingFailedListener pingFailedListener;

    /**
     * Read only by connectConnection's retry path; while true, a failed connect is retried after
     * one second.
     */
    public boolean reconnectEnabled = true;
    public int counter;

    /**
     * Rebuilt as a new JSONObject before each image upload, so every queued request keeps the
     * object created for it even though the field is overwritten.
     */
    public JSONObject uploadPayload;
    /**
     * Created lazily on the first image upload and reused; handleUploadResponse clears its cache.
     */
    public RequestQueue requestQueue;

    /**
     * Constructor
     */
    public XmppChatManager(Context context) {
        // Only the context is stored here; no connection exists until initForRegistration or
        // initForLogin runs.
        this.context = context;

        // Logs two booleans: whether ConnectXmpp.connectionCallback is CONNECTED (false while it
        // is still null, because DISCONNECTED never equals CONNECTED) and whether
        // ConnectXmpp.getConnectionState reports LOGGED_IN.
        AppLogger.logger.log("xmpp: MyXMPP Constructor %n ConnectionState = %s %n LoggedInState = %s",
                ConnectXmpp.connectionCallback == null ? (ConnectionState.DISCONNECTED).equals(ConnectionState.CONNECTED) : ConnectXmpp.connectionCallback.equals(ConnectionState.CONNECTED),
                ConnectXmpp.getConnectionState().equals(LoginState.LOGGED_IN));
    }

    /**
     * Method : login with xmpp username, password
     */
    public final void login() {
        // Runs synchronously on the caller's thread; the login listener calls it from connected
        // and reconnectionSuccessful. Failure posts BROADCAST_LOGIN_ERROR here, while success is
        // reported by the authenticated callback rather than by this method.
        AppLogger.logger.log("xmpp: login");

        try {
            connection.login(username, password);
            // The ping monitor starts only when login returns without throwing.
            startPingMonitor();
        } catch (SmackException | IOException | XMPPException error) {
            AppLogger.logger.log("xmpp: login: error %s", error.getMessage());

            // connection error
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_LOGIN_ERROR"));
        }

        // Auto-reconnect
        ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection);
        // This setup runs whether login succeeded or threw, so later drops of this connection are
        // retried by Smack.
        reconnectionManager.enableAutomaticReconnection();
        // Switches the reconnection manager to a fixed delay of one second between attempts.
        reconnectionManager.setFixedDelay(1);

    }

    /**
     * Logs in with the stored credentials
     */
    public static void loginAgain(XmppChatManager chatManager) {
        // Static wrapper used by RegisterConnectionListener.authenticated; it logs in on whatever
        // connection the field holds at that moment.
        chatManager.login();
    }

    /**
     * Method : register with xmpp
     */
    public final void register() {

        // Runs from RegisterConnectionListener.connected on the connection's callback thread. On
        // success it leaves the registration connection behind: it detaches registerListener,
        // builds a new login connection with the same credentials and connects that one in the
        // background.
        AppLogger.logger.log("xmpp: register");

        try {
            // The "name" attribute carries displayName; getName later reads the same attribute
            // back.
            Map<String, String> attributes = new HashMap<>();
            attributes.put("name", displayName);
            AccountManager accountManager = AccountManager.getInstance(connection);
            accountManager.createAccount(username, password, attributes);
            AppLogger.logger.log("xmpp: register: success, name = %s", accountManager.getAccountAttribute("name"));

            // remove registerListener
            if (registerListener != null && connection != null) {
                // Detaching keeps the registration connection's later events out of
                // RegisterConnectionListener, whose close callbacks would post connection errors
                // and reset the login state to LOGGED_OUT.
                connection.removeConnectionListener(registerListener);
            }
            // initialize loginListener with same credentials
            initForLogin(username, password);
            // connect for login
            connectConnection();
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException ex1) {
            // Only these three Smack exceptions are caught; any other exception thrown by
            // createAccount propagates to the caller.
            AppLogger.logger.log("xmpp: register: error %s", ex1.getMessage());

            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_REGISTER_ERROR"));
        }
    }

    /**
     * Method to addFriend user as roster entry & give a request for approval
     *
     * @param jid:  id of the user
     * @param name: display name of the user
     */
    public final void addFriend(String jid, String name) {
        // Takes a bare id and forms the JID by appending "@domainname"; for example "42" becomes
        // "42@domainname". Every failure is only logged, with no event posted. receiveStanza calls
        // this for the other party of every incoming message.
        AppLogger.logger.log("xmpp: addFriend: %s", name);

        if (connection == null) {
            AppLogger.logger.log("xmpp: addFriend: connection == null");
            return;
        }

        try {
            Roster roster = Roster.getInstanceFor(connection);
            // Blocks until the roster has loaded; if the reload throws, createEntry is still
            // attempted.
            if (!roster.isLoaded()) {
                try {
                    roster.reloadAndWait();
                } catch (SmackException.NotLoggedInException | SmackException.NotConnectedException | InterruptedException ex2) {
                    AppLogger.logger.log("xmpp: addFriend: error = %s", ex2.getMessage());
                }
            }
            try {
                // Adds the entry with no groups and sends a subscription request to the new
                // contact.
                roster.createEntry(jid + "@domainname", name, null);
            } catch (SmackException.NotLoggedInException | SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException ex2) {
                AppLogger.logger.log("xmpp: addFriend: error = %s", ex2.getMessage());
            }
        } catch (Throwable throwable) {
            AppLogger.logger.log("xmpp: addFriend: error = %s", throwable.getMessage());
        }
    }

    /**
     * Method to delete a friend
     *
     * @param user: UserModel as JSON
     */
    public void deleteFriend(String user) {

        // Takes a UserModel as JSON, unlike addFriend, which takes a bare id; both build the same
        // "<id>@domainname" JID. Failures are only logged.
        AppLogger.logger.log("xmpp: deleteFriend:");

        if (connection == null) {
            AppLogger.logger.log("xmpp: deleteFriend: connection == null");
            return;
        }

        try {
            // Get required item to delete
            String id = UserModel.fromJson(user).getId();

            Roster roster = Roster.getInstanceFor(connection);
            // Waits for the roster the same way addFriend does, so getEntry searches a loaded
            // roster.
            if (!roster.isLoaded()) {
                try {
                    roster.reloadAndWait();
                } catch (SmackException.NotLoggedInException | SmackException.NotConnectedException | InterruptedException ex2) {
                    AppLogger.logger.log("xmpp: deleteFriend: error = %s", ex2.getMessage());
                }
            }
            try {
                roster.removeEntry(roster.getEntry(id + "@domainname"));
            } catch (SmackException.NotLoggedInException | SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException ex2) {
                AppLogger.logger.log("xmpp: deleteFriend: error = %s", ex2.getMessage());
            }
        } catch (Throwable throwable) {
            AppLogger.logger.log("xmpp: deleteFriend: error = %s", throwable.getMessage());
        }
    }

    /**
     * Method to get the list of users that are blocked
     */
    public List<PrivacyItem> getBlockedUserList() {
        // Fetches the server privacy list "BLOCK_LIST_6", copies each entry's user id into
        // PrefManager's local block list and returns the items. Returns null before authentication
        // (privacyManager unset), when the fetch fails, or when no list comes back. This method
        // only adds ids to the local list, never removes them.
        AppLogger.logger.log("xmpp: getBlockedUserList");

        List<PrivacyItem> items = null;

        try {
            if (privacyManager != null) {
                PrivacyList list = null;
                try {
                    list = privacyManager.getPrivacyList("BLOCK_LIST_6");
                } catch (SmackException.NoResponseException | SmackException.NotConnectedException ex2) {
                    AppLogger.logger.log("xmpp: getBlockedUserList: error = %s", ex2.getMessage());
                }
                if (list != null) {
                    items = list.getItems();
                    for (PrivacyItem item : items) {
                        // Keeps the part before "@domainname": "42@domainname" gives "42". A value
                        // without that suffix makes indexOf return -1 and substring throw; the
                        // Throwable catch then ends the loop, and the items fetched so far are
                        // still returned.
                        String jid = item.getValue().substring(0, item.getValue().indexOf("@domainname"));
                        PrefManager.addUserToBlockList(context, new UserModel(jid));
                        AppLogger.logger.log("xmpp: getBlockedUserList: %s", jid);
                    }
                }
            }
        } catch (XMPPException error) {
            // Server errors from getPrivacyList arrive here and leave items null.
            AppLogger.logger.log("xmpp: getBlockedUserList: error = %s", error.getMessage());
        } catch (Throwable throwable) {
            AppLogger.logger.log("xmpp: getBlockedUserList: error = %s", throwable.getMessage());
        }

        return items;
    }

    /**
     * Method to get the list of all user's friends
     */
    public void getFriends() {
        // Copies every roster entry into the local chat database as a friend and creates that
        // friend's dialog table. Unlike addFriend it does not wait for the roster to load, so it
        // uses only the entries present at call time.
        AppLogger.logger.log("xmpp: getFriends");

        if (connection == null) {
            AppLogger.logger.log("xmpp: getFriends: connection == null");
            return;
        }
        try {
            ChatDatabaseHelper db = new ChatDatabaseHelper(context);

            // Assigns the shared roster field, which getFriendsStatus also uses.
            roster = Roster.getInstanceFor(connection);
            Collection<RosterEntry> entries = roster.getEntries();

            for (RosterEntry curEntry : entries) {
                String user = curEntry.getUser();
                // Splitting on "@domainname" keeps the local part of the JID as the user id.
                UserModel userModel = new UserModel(user.split("@domainname")[0],
                        curEntry.getName());
                db.addFriend(userModel);
                db.createDialogTable(userModel);

                AppLogger.logger.log("xmpp: getFriends %s", curEntry);
            }
        } catch (Throwable throwable) {
            AppLogger.logger.log("xmpp: getFriends: error = %s", throwable.getMessage());
        }
    }

    /**
     * Method to get the list of friends and their online status
     * The status is fetched again whenever a friend is added or a presence changes
     */
    public void getFriendsStatus() {
        // Posts one FriendsStatus event covering the whole roster, then swaps in a fresh roster
        // listener. Because that listener calls this method again on additions and presence
        // changes, every such event rebuilds and reposts the full list, and removing the old
        // listener first keeps exactly one registered.
        AppLogger.logger.log("xmpp: getFriendsStatus");

        if (connection == null) {
            AppLogger.logger.log("xmpp: getFriendsStatus: connection == null");
            return;
        }

        List<FriendOnlineStatus> list = new ArrayList<>();

        try {
            roster = Roster.getInstanceFor(connection);
            Collection<RosterEntry> entries = roster.getEntries();
            for (RosterEntry entry : entries) {
                Presence presence = roster.getPresence(entry.getUser());
                String id = entry.getUser().split("@domainname")[0];
                // A friend counts as online only when available with mode available; away, dnd and
                // xa count as offline. For example, a friend whose app sent presence through
                // setStatus while in the background has mode away and is reported offline.
                boolean isOnline = (presence.isAvailable() && presence.getMode().equals(Presence.Mode.available));
                FriendOnlineStatus friendStatus = new FriendOnlineStatus(id, isOnline);
                list.add(friendStatus);
            }
            FriendsStatus statusEvent = new FriendsStatus(list);
            EventBus.getDefault().post(statusEvent);

            if (roster != null && rosterListener != null) {
                roster.removeRosterListener(rosterListener);
            }
            rosterListener = new RosterListener() {
                @Override
                public void entriesAdded(Collection<String> addresses) {
                    getFriendsStatus();
                }

                // Updates and deletions do not trigger a refresh, so a removed friend stays in the
                // last posted list until the next addition or presence change.
                @Override
                public void entriesUpdated(Collection<String> addresses) {
                }

                @Override
                public void entriesDeleted(Collection<String> addresses) {
                }

                @Override
                public void presenceChanged(Presence presence) {
                    getFriendsStatus();
                }
            };
            roster.addRosterListener(rosterListener);

        } catch (Exception error) {
            AppLogger.logger.log("xmpp: getFriendsStatus: error = %s", error.getMessage());
        } catch (Throwable throwable) {
            AppLogger.logger.log("xmpp: getFriendsStatus: error = %s", throwable.getMessage());
        }
    }

    /**
     * Method to get the list of chat services with their number of rooms and occupants
     */
    public void getServicesList() {
        // For each multi-user chat service, counts its hosted rooms and sums their occupant
        // counts, with one room-info request per room on the caller's thread. The Services event
        // is posted even when a query fails, possibly with an empty or partial list.
        AppLogger.logger.log("xmpp: getServicesList: started");

        if (connection == null) {
            AppLogger.logger.log("xmpp: getServicesList: connection == null");
            return;
        }

        List<ServiceModel> items = new ArrayList<>();

        try {
            chatManager = MultiUserChatManager.getInstanceFor(connection);
            List<String> serviceNames = chatManager.getServiceNames();

            for (int s = 0; s < serviceNames.size(); s++) {
                int numUsers = 0;
                int numRooms = 0;
                // The inner catch is per service: a failure partway through keeps the counts
                // gathered so far and the loop moves on to the next service.
                try {
                    Collection<HostedRoom> rooms = chatManager.getHostedRooms(serviceNames.get(s));
                    if (!rooms.isEmpty()) {
                        for (HostedRoom room : rooms) {
                            RoomInfo roomInfo = chatManager.getRoomInfo(room.getJid());
                            numRooms++;
                            numUsers += roomInfo.getOccupantsCount();
                        }
                    }
                } catch (Exception ex1) {
                    AppLogger.logger.log("xmpp: getServicesList: error = %s", ex1.getMessage());
                }
                // split takes a regex, so the dot matches any character; "conference.domainname"
                // gives the title "conference". The title is also passed as the last constructor
                // argument, which the log reports through getImageUrl.
                String title = serviceNames.get(s).split(".domainname")[0];
                ServiceModel service = new ServiceModel(serviceNames.get(s), title, numUsers, numRooms, title);
                items.add(service);

                AppLogger.logger.log("xmpp: getServicesList: ServiceModel %n ID = %s %n Title = %s %n users = %s %n rooms = %s %n image = %s",
                        service.getId(), service.getTitle(), service.getUsers(), service.getRooms(),
                        service.getImageUrl());
            }
        } catch (Exception ex1) {
            AppLogger.logger.log("xmpp: getServicesList: error = %s", ex1.getMessage());
        } catch (Throwable e) {
            AppLogger.logger.log("xmpp: getServicesList: error = %s", e.getMessage());
        }

        // post items in event bus
        Services event = new Services(items);
        EventBus.getDefault().post(event);
    }

    /**
     * Method to set the online status of the user
     * can be used to toggle online/offline
     *
     * @param status: Boolean - Online/Offline
     */
    public void setStatus(boolean status) {
        // Always sends an available-type presence, so setStatus(false) does not sign the user out.
        // The mode is available only when status is true and the app is in the foreground, and
        // away otherwise; friends reading the mode through getFriendsStatus see away as offline.
        // The status text "Online" and priority 1 are sent in both cases.
        AppLogger.logger.log("xmpp: setStatus %s", status);

        if (connection == null) {
            AppLogger.logger.log("xmpp: setStatus: connection == null");
            return;
        }

        Presence presence;
        presence = new Presence(Presence.Type.available);
        presence.setMode(Presence.Mode.away);

        if (status && MyApplication.appInForeground) {
            presence.setMode(Presence.Mode.available);
        }

        presence.setStatus("Online");
        presence.setPriority(1);

        try {
            connection.sendStanza(presence);
        } catch (SmackException.NotConnectedException ex1) {
            AppLogger.logger.log("xmpp: setStatus: error = %s", ex1.getMessage());
        } catch (Throwable e) {
            AppLogger.logger.log("xmpp: setStatus: error = %s", e.getMessage());
        }
    }

    /**
     * Method to get the user display name
     */
    public static String getName(XmppChatManager chatManager) {

        // Returns "" when there is no connection or when the account query fails; otherwise it
        // makes one blocking request for the "name" attribute that register stored.
        String name = "";

        if (chatManager.connection == null) {
            AppLogger.logger.log("xmpp: getName: connection == null");
        } else {
            try {
                AccountManager accountManager = AccountManager.getInstance(chatManager.connection);
                name = accountManager.getAccountAttribute("name");
            } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException error) {
                AppLogger.logger.log("xmpp: getName: error = %s", error.getMessage());
            } catch (Throwable e) {
                AppLogger.logger.log("xmpp: getName: error = %s", e.getMessage());
            }
        }
        return name;
    }


    /**
     * Method to block a friend
     *
     * @param user: UserModel as JSON
     */
    public void blockFriend(String user) {

        // Builds a deny item for the user, appends it to the current server list, pushes and
        // activates that list, then posts BlockEvent(true), removes the roster entry and deletes
        // the friend locally. Smack failures post BlockEvent(false). Runtime failures, such as a
        // null privacyManager before authentication, land in the outer catch and are only logged,
        // with no event.
        try {
            UserModel item = UserModel.fromJson(user);
            String id = item.getId();

            AppLogger.logger.log("xmpp: blockFriend: %s", id);

            // The false argument makes this a deny rule; 7 is the lowest order a new entry can
            // get.
            PrivacyItem privacyItem1 = new PrivacyItem(PrivacyItem.Type.jid, id + "@domainname",
                    false, 7);

            List<PrivacyItem> privacyItems = getBlockedUserList();
            if (privacyItems == null) {
                privacyItems = new ArrayList<>();
            }
            // each item's order is unique in the list (XEP-0016): the new one goes one past the highest
            for (PrivacyItem blocked : privacyItems) if (blocked.getOrder() >= privacyItem1.getOrder())
                privacyItem1 = new PrivacyItem(PrivacyItem.Type.jid, id + "@domainname", false, blocked.getOrder() + 1);
            privacyItems.add(privacyItem1);

            try {
                // updatePrivacyList replaces the whole server list, which is why the existing
                // items are fetched and resent together with the new one.
                privacyManager.updatePrivacyList("BLOCK_LIST_6", privacyItems);
                privacyManager.setActiveListName("BLOCK_LIST_6");
                // success
                AppLogger.logger.log("xmpp: blockFriend: success");

                // The new id reaches PrefManager's local block list only through a later
                // getBlockedUserList call, such as the one privacyListener makes on
                // updatedPrivacyList.
                EventBus.getDefault().post(new BlockEvent(item, true));

                // delete friend after blocking
                deleteFriend(user);

                // delete from chat database
                new ChatDatabaseHelper(context).deleteFriend(item);

            } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException error) {
                // failed
                AppLogger.logger.log("xmpp: blockFriend: error = %s", error.getMessage());
                EventBus.getDefault().post(new BlockEvent(item, false));
            }
        } catch (Throwable throwable) {
            AppLogger.logger.log("xmpp: blockFriend: error = %s", throwable.getMessage());
        }

    }

    /**
     * Method to send a message to user
     *
     * @param message: MessageModel as JSON - details of message to send
     */
    public void sendStanza(String message) {
        // Encrypts the whole message JSON with AesCipher and sends it twice: once to the receiver
        // and once to the sender's own JID. That second copy comes back through receiveStanza,
        // which then removes the message from PrefManager's queue and adds the receiver as a
        // friend. The raw JSON also goes to SendChatMessageTask together with both ids.
        AppLogger.logger.log("xmpp: sendStanza");

        if (connection == null) {
            AppLogger.logger.log("xmpp: sendStanza: connection == null");
            return;
        }

        try {
            MessageModel messageObj = MessageModel.fromJson(message);
            String messageEncrypted = AesCipher.encrypt(message);

            Message stanza = new Message(messageObj.getReceiver().getJid(), Message.Type.chat);
            // receiveStanza does not check this subject, and sendGroupChat sets the same one.
            stanza.setSubject("Shai");
            stanza.setBody(messageEncrypted);

            // If this send throws, the copy and the background task are skipped.
            connection.sendStanza(stanza);

            // send a copy to the sender's own jid
            Message stanza2 = new Message(messageObj.getUser().getJid(), Message.Type.chat);
            stanza2.setSubject("Shai");
            stanza2.setBody(messageEncrypted);
            connection.sendStanza(stanza2);

            // hand the sent message to the background task
            (new SendChatMessageTask(context)).execute(messageObj.getUser().getId(), messageObj.getReceiver().getId(), message);

        } catch (SmackException.NotConnectedException ex1) {
            AppLogger.logger.log("xmpp: sendStanza: error = %s", ex1.getMessage());
        } catch (Throwable e) {
            AppLogger.logger.log("xmpp: sendStanza: error = %s", e.getMessage());
        }
    }

    /**
     * Initialize connection for registration purposes
     */
    public void initForRegistration(String name, String displayName, String password) {
        // Builds the connection without connecting it; connectConnection must follow. TLS is
        // required, compression is enabled and the resource gets a fresh generated id per
        // connection. The host comes from app settings on the standard client port 5222.
        AppLogger.logger.log("xmpp: initForRegistration");
        this.username = name;
        this.displayName = displayName;
        this.password = password;

        // for registration
        XMPPTCPConnectionConfiguration.Builder configBuilderRegister = XMPPTCPConnectionConfiguration.builder();
        configBuilderRegister.setUsernameAndPassword(username, this.password);
        // With the security mode set to required, the connection fails if TLS cannot be
        // negotiated.
        configBuilderRegister.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        configBuilderRegister.setCompressionEnabled(true);
        configBuilderRegister.setResource("Android" + CommonUtils.generateId());
        // This XMPP domain matches the "@domainname" suffix that the rest of the class appends and
        // strips.
        configBuilderRegister.setServiceName("domainname");
        configBuilderRegister.setHost(AppPreferences.getSettings(context).getXmppIp());
        configBuilderRegister.setPort(5222);
        connection = new XMPPTCPConnection(configBuilderRegister.build());
        // The previous connection object, if any, is simply replaced; only registerListener is
        // attached to this one.
        connection.addConnectionListener(registerListener);
    }

    /**
     * Initialize connection for login purposes
     */
    public void initForLogin(String name, String password) {
        // Same configuration as registration except that no initial presence is sent. Presence
        // goes out later, when authenticated calls setStatus(true) after offline messages have
        // been fetched, because flexible offline retrieval expects the client to fetch its
        // messages before sending a first presence.
        AppLogger.logger.log("xmpp: initForLogin");
        this.username = name;
        this.password = password;

        // for login
        XMPPTCPConnectionConfiguration.Builder configBuilderRegister = XMPPTCPConnectionConfiguration.builder();
        configBuilderRegister.setSendPresence(false);
        configBuilderRegister.setUsernameAndPassword(username, this.password);
        configBuilderRegister.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        configBuilderRegister.setCompressionEnabled(true);
        configBuilderRegister.setResource("Android" + CommonUtils.generateId());
        configBuilderRegister.setServiceName("domainname");
        configBuilderRegister.setHost(AppPreferences.getSettings(context).getXmppIp());
        configBuilderRegister.setPort(5222);
        connection = new XMPPTCPConnection(configBuilderRegister.build());
        connection.addConnectionListener(loginListener);
    }

    /**
     * Method to connect for login/registration
     * register/login function is called from onConnected
     * by respective listeners after connection is successful
     */
    public void connectConnection() {
        // Connects on an AsyncTask background thread. Success continues in the attached listener's
        // connected callback. On failure it posts BROADCAST_CONNECTION_ERROR and schedules another
        // attempt one second later, repeating while reconnectEnabled holds. Each retry reads the
        // connection field again, so it targets whichever connection an init call assigned last.
        AppLogger.logger.log("xmpp: connectConnection");

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    connection.connect();
                } catch (IOException | SmackException | XMPPException error) {
                    AppLogger.logger.log("xmpp: connectConnection: error %s", error.getMessage());

                    // connection error
                    EventBus.getDefault().post(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));

                    // the next attempt waits a second, as the automatic reconnection does
                    if (reconnectEnabled) {
                        // The Handler is bound to the main looper because the AsyncTask worker
                        // thread has no looper to post to; the retry then starts a new AsyncTask
                        // from there.
                        new Handler(Looper.getMainLooper()).postDelayed(XmppChatManager.this::connectConnection, 1000);
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Method to get the users (occupants) inside a group
     *
     * @param id - Room Jid
     */
    public void getRoomMembers(String id) {
        // Reads the occupants this client's MultiUserChat knows of and posts them as GroupMembers,
        // even when empty after an error. It also reassigns chatRoom, so a later sendGroupChat
        // goes to this room.
        AppLogger.logger.log("xmpp: getRoomMembers: %s ", id);

        if (connection == null) {
            AppLogger.logger.log("xmpp: getRoomMembers: connection == null");
            return;
        }

        List<UserModel> items = new ArrayList<>();

        try {
            chatManager = MultiUserChatManager.getInstanceFor(connection);
            chatRoom = chatManager.getMultiUserChat(id);

            Collection<String> occupantList = chatRoom.getOccupants();
            for (String entry : occupantList) {

                Occupant occupant = chatRoom.getOccupant(entry);
                // An occupant's real JID is null when the room does not reveal it to this user,
                // and such occupants are skipped.
                if (occupant.getJid() != null) {
                    String user = occupant.getJid().split("@domainname")[0];
                    // skip the current user
                    if (!user.equals(PrefManager.getUserInfo(context).getId())) {
                        UserModel userModel = new UserModel(user, occupant.getNick());
                        items.add(userModel);

                        AppLogger.logger.log("xmpp: getRoomMembers: UserModel %n ID = %s %n Name = %s %n Image = %s",
                                userModel.getId(), userModel.getName(), userModel.getAvatar());
                    }
                }
            }
        } catch (Exception ex1) {
            AppLogger.logger.log("xmpp: getRoomMembers: error = %s", ex1.getMessage());
        } catch (Throwable e) {
            AppLogger.logger.log("xmpp: getRoomMembers: error = %s", e.getMessage());
        }

        // post items in event bus
        GroupMembers event = new GroupMembers(items);
        EventBus.getDefault().post(event);
    }

    /**
     * Method to join chat room
     * called initially to join the room
     *
     * @param id - Room Jid (room name with conference)
     */
    public void joinChatRoom(String id) {

        // Leaves the room first if it is already joined, then joins with the user's id as
        // nickname, asking for the last 25 history stanzas within Smack's default reply timeout.
        // The isJoined check after the try decides the outcome: on success it posts the success
        // event, installs one groupchat listener and restarts the poll timer; otherwise it posts
        // the join error.
        AppLogger.logger.log("xmpp: joinChatRoom: %s", id);

        if (connection == null) {
            AppLogger.logger.log("xmpp: joinChatRoom: connection == null");
            return;
        }

        try {
            chatManager = MultiUserChatManager.getInstanceFor(connection);
            chatRoom = chatManager.getMultiUserChat(id);

            DiscussionHistory history = new DiscussionHistory();
            history.setMaxStanzas(25);

            if (chatRoom.isJoined()) {
                chatRoom.leave();
            }

            // join with the user's jid as nickname and no password
            chatRoom.join(PrefManager.getUserInfo(context).getId(), null, history,
                    SmackConfiguration.getDefaultPacketReplyTimeout());

        } catch (SmackException | XMPPException.XMPPErrorException e2) {
            AppLogger.logger.log("xmpp: joinChatRoom: error = %s", e2.getMessage());

            // connection error
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST__JOIN_ROOMS_ERROR"));
        } catch (Throwable throwable) {
            AppLogger.logger.log("xmpp: joinChatRoom: error = %s", throwable.getMessage());

            // connection error
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST__JOIN_ROOMS_ERROR"));
        }

        if (chatRoom.isJoined()) {
            AppLogger.logger.log("xmpp: joinChatRoom: Success");

            // room joined successfully
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST__JOIN_ROOMS_SUCCESS"));

            AppLogger.logger.log("xmpp: configRoom: %s", id);

            // receive group messages
            AppLogger.logger.log("xmpp: receiveGroupMessages");

            if (connection == null) {
                AppLogger.logger.log("xmpp: receiveGroupMessages: connection == null");
            } else {
                // remove any existing RoomListener
                if (groupMessageListener != null) {
                    connection.removeSyncStanzaListener(groupMessageListener);
                }

                // The listener is connection-wide, so groupchat messages from any joined room pass
                // this filter. Group bodies are parsed as plain JSON without decryption, matching
                // sendGroupChat, which sends its body unchanged.
                StanzaFilter filter = MessageTypeFilter.GROUPCHAT;
                groupMessageListener = stanza -> {
                    Message m = (Message) stanza;
                    if (m.getBody() != null) {
                        try {
                            AppLogger.logger.log("xmpp: receiveGroupMessages: message.getBody() = %s", m.getBody());

                            MessageModel item = MessageModel.fromJson(m.getBody());
                            // Marked as sent before posting, the same way receiveStanza marks
                            // one-to-one messages.
                            item.setSentSuccess(true);
                            EventBus.getDefault().post(item);

                            AppLogger.logger.log("xmpp: receiveGroupMessages: MessageModel %n ID = %s %n " +
                                            "Text = %s %n Date = %s %n SenderID = %s %n SenderName = %s %n" +
                                            " SenderImage = %s",
                                    item.getId(), item.getText(), item.getCreatedAt(), item.getUser().getId(),
                                    item.getUser().getName(), item.getUser().getAvatar());
                        } catch (Exception ex1) {
                            AppLogger.logger.log("xmpp: receiveGroupMessages: error = %s", ex1.getMessage());
                            AppLogger.logger.log("xmpp: receiveGroupMessages: error = %s", ex1.getLocalizedMessage());
                            AppLogger.logger.log("xmpp: receiveGroupMessages: error = %s", ex1.toString());
                            AppLogger.logger.log("xmpp: receiveGroupMessages: error = %s", ex1.getCause() == null ? null : ex1.getCause().getMessage());
                        } catch (Throwable e) {
                            AppLogger.logger.log("xmpp: receiveGroupMessages: error = %s", e.getMessage());
                        }
                    }
                };

                connection.addSyncStanzaListener(groupMessageListener, filter);
            }

            // stop polling a room joined before
            if (roomPollTimer != null) {
                // Cancelling an already cancelled Timer has no effect, so an old timer cancelled
                // by a connection drop is handled the same way.
                roomPollTimer.cancel();
            }

            // query for occupants every fixed interval
            roomPollTimer = new Timer();
            // The first run starts immediately, then repeats every 4000 ms on the Timer's own
            // thread, with this manager and the room id handed to RoomOccupantsTask.
            roomPollTimer.schedule(new RoomOccupantsTask(this, id), 0, 4000);

        } else {
            AppLogger.logger.log("xmpp: joinChatRoom: Failed");

            // room join failed
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST__JOIN_ROOMS_ERROR"));
        }
    }

    /**
     * Method to get the room details such as room id, name, description, number of occupants etc
     * from a chat service
     *
     * @param id - Chat Service Jid
     */
    public void getRoomsList(String id) {
        // Posts a Rooms event for one service even when the query fails. The maximum occupants
        // value is fixed at 30 rather than read from the room info.
        AppLogger.logger.log("xmpp: getRoomsList: started");

        if (connection == null) {
            AppLogger.logger.log("xmpp: getRoomsList: connection == null");
            return;
        }

        List<RoomModel> items = new ArrayList<>();

        try {
            chatManager = MultiUserChatManager.getInstanceFor(connection);

            Collection<HostedRoom> rooms = chatManager.getHostedRooms(id);
            String serviceName = id.split(".domainname")[0];

            if (!rooms.isEmpty()) {
                for (HostedRoom room : rooms) {
                    RoomInfo roomInfo = chatManager.getRoomInfo(room.getJid());
                    String imageUrl = roomInfo.getRoom().split("@" + serviceName + ".domainname")[0];

                    RoomModel activity = new RoomModel(roomInfo.getRoom(), roomInfo.getName(),
                            roomInfo.getDescription(), roomInfo.getSubject(),
                            30, roomInfo.getOccupantsCount(),
                            roomInfo.isPasswordProtected(), imageUrl);
                    items.add(activity);

                    AppLogger.logger.log("xmpp: getRoomsList: RoomModel %n ID = %s %n Name = %s %n Description = %s %n" +
                                    " Topic = %s  %n OccupantsMax = %s %n OccupantsCount = %s %n Password = %s %n Image = %s",
                            activity.getId(), activity.getName(), activity.getDescription(), activity.getTopic(),
                            activity.getMaxOccupants(), activity.getNumOccupants(), activity.isPasswordProtected(),
                            activity.getImageUrl());
                }
            }
        } catch (Exception ex1) {
            AppLogger.logger.log("xmpp: getRoomsList: error = %s", ex1.getMessage());
        } catch (Throwable e) {
            AppLogger.logger.log("xmpp: getRoomsList: error = %s", e.getMessage());
        }

        // post items in event bus
        Rooms event = new Rooms(items);
        EventBus.getDefault().post(event);
    }

    /**
     * Method to sending message to room
     *
     * @param message - Message
     */
    public void sendGroupChat(String message) {
        // Sends the body as given to whichever room chatRoom last pointed at; if chatRoom is null,
        // the resulting exception is only logged.
        AppLogger.logger.log("xmpp: sendGroupChat");

        try {
            Message m = new Message();
            m.setSubject("Shai");
            m.setBody(message);
            chatRoom.sendMessage(m);
        } catch (SmackException.NotConnectedException ex1) {
            AppLogger.logger.log("xmpp: sendGroupChat: error = %s ", ex1.getMessage());
        } catch (Throwable throwable) {
            AppLogger.logger.log("xmpp: sendGroupChat: error = %s", throwable.getMessage());
        }
    }

    /**
     * Method to handle an incoming one-to-one message:
     * decrypts it, adds the other user as friend and shows a notification if needed
     */
    public void receiveStanza(Stanza stanza) throws SmackException.NotConnectedException {
        // Runs on Smack's listener thread for chat and normal messages. It decrypts and parses the
        // body and posts the model. Copies of the user's own sent messages (from sendStanza's
        // second stanza or from carbons) are removed from the send queue, and their receiver is
        // added as a friend; otherwise the sender is added. The message is then stored and may
        // raise a notification, and finally an UpdateDialog event is posted.
        Message m = (Message) stanza;
        if (m.getBody() != null) {
            try {
                String decrypted = AesCipher.decrypt(m.getBody());
                MessageModel item = MessageModel.fromJson(decrypted);
                item.setSentSuccess(true);
                EventBus.getDefault().post(item);

                if (item.getUser().getId().equals(PrefManager.getUserInfo(context).getId())) {
                    // copy of a message sent by the current user
                    PrefManager.removeMessageFromQueue(context, item);
                    addFriend(item.getReceiver().getId(), item.getReceiver().getName());
                } else {
                    addFriend(item.getUser().getId(), item.getUser().getName());
                }

                ChatDatabaseHelper db = new ChatDatabaseHelper(context);
                // storeMessage always runs first, and its result gates the rest. A notification
                // also needs the sender's chat not to be open, the friend to have mute flag "0",
                // the user to be logged in and message notifications to be enabled.
                if (db.storeMessage(item)
                        && (MyApplication.activeChatUserId == null || !MyApplication.activeChatUserId.equals(item.getUser().getId()))
                        && db.isFriendMuted(item.getUser()).equals("0") && PrefManager.isLoggedIn(context)
                        && AppPreferences.areMessageNotificationsEnabled(context)) {
                    item.getReceiver().getId();
                    MyNotificationManager.showMessageNotification(context, item.getUser().getName(), item.getText(),
                            item.getCreatedAt(), item.getUser().getAvatar(), decrypted);
                }

                UpdateDialog dialog = new UpdateDialog(item);
                EventBus.getDefault().post(dialog);

                AppLogger.logger.log("xmpp: receiveStanza: MessageModel %n ID = %s %n Text = %s %n Date = %s %n SenderID = %s %n SenderName = %s %n SenderImage = %s",
                        item.getId(), item.getText(), item.getCreatedAt(), item.getUser().getId(),
                        item.getUser().getName(), item.getUser().getAvatar());
            } catch (Exception ex1) {
                AppLogger.logger.log("xmpp: receiveStanza: error = %s", ex1.getMessage());
            }
        }
    }


    /**
     * Login Connection Listener class
     */
    public class LoginConnectionListener implements ConnectionListener {

        /**
         * If the new connection is not yet authenticated, it marks LOGGED_OUT and calls login on
         * this callback's thread. If it already is, it only sets the flags and posts the success
         * events, skipping the setup that authenticated performs.
         */
        @Override
        public void connected(final XMPPConnection connection) {

            AppLogger.logger.log("xmpp: XMPPConnectionListener(login): Connected");

            // connectionCallback holds the transport state (ConnectionState) and connectionState
            // holds the login state (LoginState).
            ConnectXmpp.connectionCallback = ConnectionState.CONNECTED;

            if (!connection.isAuthenticated()) {
                ConnectXmpp.connectionState = LoginState.LOGGED_OUT;
                login();
            } else {
                ConnectXmpp.connectionState = LoginState.LOGGED_IN;
                if (!UserStatus.isFreeUser(context)) {
                    PrefManager.setLoggedIn(context, true);
                }

                // Connection success
                EventBus.getDefault().post(new ConnectionEvent("BROADCAST_LOGIN_SUCCESS", getName(XmppChatManager.this)));

                // Status
                EventBus.getDefault().post(new MyOnlineStatus(true));
            }
        }

        /**
         * The order matters. The message listener is installed before offline messages are
         * fetched, because the fetched list is discarded and those messages reach the app only
         * through listeners. Presence is sent only after that fetch. Queued messages are flushed
         * last, once the success events are out.
         */
        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {

            if (connection.isAuthenticated()) {

                AppLogger.logger.log("xmpp: XMPPConnectionListener(login): authenticated");

                //Enable Carbons Manager
                CarbonManager carbonsManager = CarbonManager.getInstanceFor(XmppChatManager.this.connection);
                try {
                    carbonsManager.enableCarbons();
                } catch (XMPPException | SmackException error) {
                    AppLogger.logger.log("xmpp: XMPPConnectionListener(login): authenticated: CarbonManager error = %s", error.getMessage());
                }
                try {
                    carbonsManager.setCarbonsEnabled(true);
                    carbonsManager.sendCarbonsEnabled(true);
                } catch (SmackException.NotConnectedException | XMPPException.XMPPErrorException | SmackException.NoResponseException error) {
                    AppLogger.logger.log("xmpp: XMPPConnectionListener(login): authenticated: CarbonManager error = %s", error.getMessage());
                }

                // Removing the old listener before adding a new one keeps repeated authentications
                // from delivering each message more than once.
                if (receiveListener != null && XmppChatManager.this.connection != null) {
                    XmppChatManager.this.connection.removeSyncStanzaListener(receiveListener);
                }
                try {
                    AppLogger.logger.log("xmpp: receiveStanza");
                    // receive message
                    Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
                    StanzaFilter filter = MessageTypeFilter.NORMAL_OR_CHAT;
                    receiveListener = stanza -> receiveStanza(stanza);
                    XmppChatManager.this.connection.addSyncStanzaListener(receiveListener, filter);
                } catch (Throwable e) {
                    AppLogger.logger.log("xmpp: receiveStanza: error = %s", e.getMessage());
                }

                try {
                    privacyManager = PrivacyListManager.getInstanceFor(connection);

                    try {
                        PrivacyList privacyList = privacyManager.getPrivacyList("BLOCK_LIST_6");
                        // Creates an empty list when none exists, then activates it so the server
                        // applies it for this session, and mirrors its entries into PrefManager
                        // through getBlockedUserList.
                        if (privacyList == null) {
                            // create blocklist if it doesn't exist
                            List<PrivacyItem> privacyItemList = new ArrayList<>();
                            privacyManager.createPrivacyList("BLOCK_LIST_6", privacyItemList);
                        }

                        // Activate blocklist
                        privacyManager.setActiveListName("BLOCK_LIST_6");


                        getBlockedUserList();

                    } catch (SmackException.NoResponseException | SmackException.NotConnectedException error) {
                        AppLogger.logger.log("xmpp: XMPPConnectionListener(login): authenticated: PrivacyList error = %s", error.getMessage());
                    }
                } catch (XMPPException error) {
                    AppLogger.logger.log("xmpp: XMPPConnectionListener(login): authenticated: PrivacyList error = %s", error.getMessage());
                }

                // The privacy listener is replaced on each authentication; its updatedPrivacyList
                // callback refreshes the local block-list mirror.
                if (privacyManager != null) {
                    if (privacyListener != null) {
                        privacyManager.removeListener(privacyListener);
                    }
                }
                privacyListener = new PrivacyListListener() {
                    @Override
                    public void setPrivacyList(String listName, List<PrivacyItem> listItem) {
                        AppLogger.logger.log("xmpp: XMPPConnectionListener(login): authenticated: privacyListListener: setPrivacyList: " +
                                        "listName = %s , List<PrivacyItem> = %s",
                                listName, listItem.toString());
                    }

                    @Override
                    public void updatedPrivacyList(String listName) {

                        AppLogger.logger.log("xmpp: XMPPConnectionListener(login): authenticated: privacyListListener: updatedPrivacyList: " +
                                "listName = %s", listName);

                        getBlockedUserList();
                    }
                };
                privacyManager.addListener(privacyListener);

                //Receive offline Messages
                OfflineMessageManager offlineMessageManager = new OfflineMessageManager(XmppChatManager.this.connection);
                try {
                    // Messages are fetched and then deleted from the server only when it supports
                    // flexible retrieval.
                    if (offlineMessageManager.supportsFlexibleRetrieval()) {
                        offlineMessageManager.getMessages();
                        offlineMessageManager.deleteMessages();
                    }
                } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException error) {
                    AppLogger.logger.log("xmpp: XMPPConnectionListener(login): authenticated: OfflineMessageManager error = %s", error.getMessage());
                }

                // This is the first presence on a login connection, because initForLogin turned
                // off automatic presence.
                setStatus(true);

                ConnectXmpp.connectionCallback = ConnectionState.CONNECTED;
                ConnectXmpp.connectionState = LoginState.LOGGED_IN;

                // Free users do not get the logged-in flag here, and that flag is one of the
                // conditions receiveStanza checks before notifying.
                if (!UserStatus.isFreeUser(context)) {
                    PrefManager.setLoggedIn(context, true);
                }

                // Connection success
                EventBus.getDefault().post(new ConnectionEvent("BROADCAST_LOGIN_SUCCESS", getName(XmppChatManager.this)));

                // Status
                EventBus.getDefault().post(new MyOnlineStatus(true));

                // send the messages queued while offline
                ArrayList<MessageModel> messages = PrefManager.getMessageQueue(context);

                // Messages without an image are resent directly. For those with an image, a HEAD
                // request decides: HTTP 200 resends as is, any other result or an exception
                // re-uploads the image first. Entries leave the queue only when their own copy
                // comes back through receiveStanza, so nothing here removes them.
                for (int m = 0; m < messages.size(); m++) {
                    if (messages.get(m).getImage() != null) {

                        // Check if url exists
                        String url = messages.get(m).getImageUrl();
                        boolean exists;

                        try {
                            // setFollowRedirects is static and affects every HttpURLConnection
                            // created afterwards in the process. With redirects off, a 301 or 302
                            // response counts as missing and triggers an upload.
                            HttpURLConnection.setFollowRedirects(false);
                            HttpURLConnection con =
                                    (HttpURLConnection) new URL(url).openConnection();
                            con.setRequestMethod("HEAD");
                            exists = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
                        } catch (Exception e) {
                            e.printStackTrace();
                            exists = false;
                        }

                        // check condition
                        if (exists) {
                            // send message
                            sendStanza(MessageModel.toJson(messages.get(m)));

                        } else {
                            // upload image and then send message
                            MessageModel message = messages.get(m);
                            // CommonUtils.loadBitmap receives the message id and
                            // R.drawable.ic_image_default to produce the bitmap.
                            Bitmap imageData = CommonUtils.loadBitmap(context, message.getId(), R.drawable.ic_image_default);

                            String imageName = messages.get(m).getId();

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Quality 100 gives the largest JPEG, and Base64.DEFAULT wraps the
                            // encoded text into lines of 76 characters.
                            imageData.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] byteArrayImage = baos.toByteArray();
                            String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

                            // create json payload
                            try {
                                uploadPayload = new JSONObject();
                                uploadPayload.put("name", imageName);
                                uploadPayload.put("image", encodedImage);
                                uploadPayload.put("type", "post");
                            } catch (JSONException ex1) {
                                AppLogger.logger.log("xmpp: uploadImage: error %s", ex1.getMessage());
                            }

                            // The response lambda captures this iteration's message, so each
                            // upload sends its own message through handleUploadResponse; upload
                            // errors are only logged.
                            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, AppPreferences.getSettings(context).getBaseUrl() + "uploadImage", uploadPayload,
                                    response -> handleUploadResponse(message, response),
                                    XmppChatManager::handleUploadError);

                            // With no context, no request is sent and the message is not resent on
                            // this pass.
                            if (context != null) {
                                if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
                                requestQueue.add(jsonReq);
                            }

                        }
                    } else {
                        // send message
                        sendStanza(MessageModel.toJson(messages.get(m)));
                    }
                }
            } else {

                AppLogger.logger.log("xmpp: XMPPConnectionListener(login): authenticated error");

                // Reached when the callback fires on a connection that is not authenticated; it
                // posts the login error and an offline status.
                ConnectXmpp.connectionState = LoginState.LOGGED_OUT;

                // Connection authentication failed
                EventBus.getDefault().post(new ConnectionEvent("BROADCAST_LOGIN_ERROR"));

                // Status
                EventBus.getDefault().post(new MyOnlineStatus(false));
            }
        }

        @Override
        public void connectionClosed() {

            // A normal close is reported with the same error event as a failure, and room polling
            // stops.
            AppLogger.logger.log("xmpp: XMPPConnectionListener(login): ConnectionCLosed");

            ConnectXmpp.connectionCallback = ConnectionState.DISCONNECTED;
            ConnectXmpp.connectionState = LoginState.LOGGED_OUT;

            // Connection closed
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));

            // Status
            EventBus.getDefault().post(new MyOnlineStatus(false));

            // Stop room poll timer on connection drop
            if (roomPollTimer != null) {
                roomPollTimer.cancel();
            }
        }

        @Override
        public void connectionClosedOnError(Exception error) {

            // Room polling stops here too; the reconnection manager set up in login then retries
            // at its fixed one-second delay.
            AppLogger.logger.log("xmpp: XMPPConnectionListener(login): connectionClosedOnError: error = %s", error.getMessage());

            ConnectXmpp.connectionCallback = ConnectionState.DISCONNECTED;
            ConnectXmpp.connectionState = LoginState.LOGGED_OUT;

            // Connection error
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));

            //Status
            EventBus.getDefault().post(new MyOnlineStatus(false));

            // Stop room poll timer on connection drop
            if (roomPollTimer != null) {
                roomPollTimer.cancel();
            }
        }

        @Override
        public void reconnectingIn(final int time) {

            AppLogger.logger.log("xmpp: XMPPConnectionListener(login): reconnectingIn %s", time);
        }

        @Override
        public void reconnectionFailed(final Exception error) {

            AppLogger.logger.log("xmpp: XMPPConnectionListener(login): reconnectionFailed: error = %s", error.getMessage());
        }

        @Override
        public void reconnectionSuccessful() {

            // Resets the login state, posts an offline status and calls login again; the
            // authenticated callback reports online once login succeeds.
            AppLogger.logger.log("xmpp: XMPPConnectionListener(login): reconnectionSuccessful");

            ConnectXmpp.connectionCallback = ConnectionState.CONNECTED;
            ConnectXmpp.connectionState = LoginState.LOGGED_OUT;

            // Status - false, until the login below reports the user online
            EventBus.getDefault().post(new MyOnlineStatus(false));

            // Login
            login();

        }
    }


    /**
     * Register Connection Listener class
     */
    public class RegisterConnectionListener implements ConnectionListener {

        @Override
        public void connected(final XMPPConnection connection) {

            // Registration starts as soon as the transport is up, on the connection's callback
            // thread.
            AppLogger.logger.log("xmpp: XMPPConnectionListener(register): Connected");

            register();
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {

            // When the registration connection authenticates, this logs in through loginAgain, on
            // whatever connection the field holds at that moment.
            if (connection.isAuthenticated()) {

                AppLogger.logger.log("xmpp: XMPPConnectionListener(register): authenticated");

                // LOGIN on successful registration
                loginAgain(XmppChatManager.this);

            } else {

                AppLogger.logger.log("xmpp: XMPPConnectionListener(register): authenticated error");
            }
        }

        @Override
        public void connectionClosed() {

            AppLogger.logger.log("xmpp: XMPPConnectionListener(register): ConnectionCLosed");

            // Unlike the login listener, the close callbacks here post no online status and leave
            // the poll timer alone.
            ConnectXmpp.connectionCallback = ConnectionState.DISCONNECTED;
            ConnectXmpp.connectionState = LoginState.LOGGED_OUT;

            // Connection closed
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));

        }

        @Override
        public void connectionClosedOnError(Exception error) {

            AppLogger.logger.log("xmpp: XMPPConnectionListener(register): connectionClosedOnError: error = %s", error.getMessage());

            ConnectXmpp.connectionCallback = ConnectionState.DISCONNECTED;
            ConnectXmpp.connectionState = LoginState.LOGGED_OUT;

            // Connection error
            EventBus.getDefault().post(new ConnectionEvent("BROADCAST_CONNECTION_ERROR"));

        }

        @Override
        public void reconnectingIn(final int time) {

            AppLogger.logger.log("xmpp: XMPPConnectionListener(register): reconnectingIn %s", time);

        }

        @Override
        public void reconnectionFailed(final Exception error) {

            AppLogger.logger.log("xmpp: XMPPConnectionListener(register): reconnectionFailed: error = %s", error.getMessage());

        }

        @Override
        public void reconnectionSuccessful() {

            AppLogger.logger.log("xmpp: XMPPConnectionListener(register): reconnectionSuccessful");

            // A reconnect during registration only updates the flags; it does not register again.
            ConnectXmpp.connectionCallback = ConnectionState.CONNECTED;
            ConnectXmpp.connectionState = LoginState.LOGGED_OUT;
        }
    }


    // Exit from the room
    public void exitFromRoom() {
        // Stops the poll timer before leaving the room so polling does not query a room this
        // client has left, then removes the groupchat listener. chatRoom keeps its value after
        // leaving.
        try {

            if (roomPollTimer != null) {
                roomPollTimer.cancel();
            }
            if (chatRoom != null) {
                chatRoom.leave();
            }
            if (connection != null && groupMessageListener != null) {
                connection.removeSyncStanzaListener(groupMessageListener);
            }

            AppLogger.logger.log("xmpp: exitFromRoom");
        } catch (SmackException.NotConnectedException ex1) {
            AppLogger.logger.log("xmpp: exitFromRoom: error = %s", ex1.getMessage());
        } catch (Throwable throwable) {
            AppLogger.logger.log("xmpp: exitFromRoom: error = %s", throwable.getMessage());
        }
    }


    /**
     * Setup a ping monitor to see if the connection is alive
     */
    public final void startPingMonitor() {

        // Pings the server every 5 seconds and sends one ping right away; a failed ping is only
        // logged and starts no reconnect here.
        final PingManager pingManager = PingManager.getInstanceFor(connection);
        pingManager.setPingInterval(5);

        try {
            pingManager.pingMyServer();
        } catch (SmackException.NotConnectedException e) {
            AppLogger.logger.log("xmpp: sendPing: error = %s", e.getMessage());
        }

        if (pingFailedListener != null) {
            pingManager.unregisterPingFailedListener(pingFailedListener);
        }
        pingFailedListener = new PingFailedListener() {
            @Override
            public void pingFailed() {
                AppLogger.logger.log("xmpp: sendPing: error ");
            }
        };
        pingManager.registerPingFailedListener(pingFailedListener);

    }


    // Sends the queued message once its image has been uploaded
    public void handleUploadResponse(MessageModel messageModel, JSONObject response) {

        // The upload response body is not read; the queued message is sent unchanged through
        // ConnectXmpp.sendPrivateMessage. requestQueue is set at this point because the response
        // came through it.
        ConnectXmpp.sendPrivateMessage(context, MessageModel.toJson(messageModel));

        // act on the request queue's cache
        requestQueue.getCache().clear();

    }

    /**
     * Only logs; the message stays where it was, and the next authentication's flush tries again.
     */
    public static void handleUploadError(VolleyError volleyError) {
        AppLogger.logger.log("xmpp: uploadImage: volleyError %s", volleyError.getMessage());

    }


    /**
     * Stored in ConnectXmpp.connectionCallback by both listeners.
     */
    public enum ConnectionState {
        CONNECTED, DISCONNECTED
    }

    /**
     * Stored in ConnectXmpp.connectionState by both listeners.
     */
    public enum LoginState {
        LOGGED_IN, LOGGED_OUT
    }

}
