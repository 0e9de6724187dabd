/*
 * Queues chat actions for a background service and runs them against one shared XMPP manager. Each
 * static helper packs a SERVICE_CODE string and its arguments into an Intent and starts this
 * service. onStartCommand reads the code back and calls the matching XmppChatManager method, so
 * callers never touch the connection directly. The manager and the login and connection states are
 * static, so every caller shares them and they outlive any one service instance. Most actions run
 * only while getConnectionState reports LOGGED_IN; a request that arrives earlier is logged and
 * dropped, so login has to finish before rooms, friends or status are used.
 */
package com.talroren.liveshai.chat.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.chat.store.WeakBinder;
import app.chat.store.XmppChatManager;
import app.chat.store.PrefManager;

import app.logging.AppLogger;

import org.jivesoftware.smack.AbstractXMPPConnection;

/**
 * A started service that does all its work in onStartCommand. The static helpers below are its
 * only request format, and each extra key they write must match the key read in the switch.
 */
public class ConnectXmpp extends Service {
    /**
     * Created on the first handled intent, with this service as its context. Every later intent
     * reuses it, including intents that reach a newer service instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static XmppChatManager xmppManager;
    /**
     * Read through getConnectionState, which turns null into LOGGED_OUT. In the shown code only
     * the disconnect case writes it.
     */
    public static XmppChatManager.LoginState connectionState;
    /**
     * Set to DISCONNECTED by the disconnect case; nothing shown here reads it.
     */
    public static XmppChatManager.ConnectionState connectionCallback;
    @Override
    public void onCreate(){
        super.onCreate();
    }

    /**
     * Registration sends the name as well as the email and password. The service starts a new
     * registration connection without checking the current login state. As in every helper here, a
     * null context makes the call do nothing, and a failure to start the service is only logged.
     */
    public static void xmppRegistration(Context mContext, String email, String name, String password){
        if(mContext != null){
            try {
                Intent it = new Intent(mContext, ConnectXmpp.class);
                it.putExtra("ATTR_EMAIL", email);
                it.putExtra("ATTR_NAME", name);
                it.putExtra("ATTR_PASSWORD", password);
                it.putExtra("SERVICE_CODE", "SERVICE_CODE_REGISTER");
                mContext.startService(it);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: xmppRegistration: error = %s", e.getMessage());
            }
        }
    }

    /**
     * No ATTR_ISCANCABLE extra is added, so the service reads false and skips this login while the
     * state is already LOGGED_IN.
     */
    public static void xmppLogin(Context mContext){
        if(mContext != null){
            try {
                Intent it = new Intent(mContext, ConnectXmpp.class);
                // The credentials come from the stored user info, not from the caller: the account
                // name is the id, as registration and sign-in use it.
                it.putExtra("ATTR_EMAIL", PrefManager.getUserInfo(mContext).getId());
                it.putExtra("ATTR_PASSWORD", PrefManager.getUserInfo(mContext).getPassword());
                it.putExtra("SERVICE_CODE", "SERVICE_CODE_LOGIN");
                mContext.startService(it);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: xmppLogin: error = %s", e.getMessage());
            }
        }
    }

    /**
     * The service handles the disconnect. It also resets both static states and stops itself
     * unless a later start is still pending.
     */
    public static void disconnectConnection(Context mContext){
        if(mContext != null){
            try {
                Intent it = new Intent(mContext, ConnectXmpp.class);
                it.putExtra("SERVICE_CODE", "SERVICE_CODE_DISCONNECT_CONNECTION");
                mContext.startService(it);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: disconnectConnection: error = %s", e.getMessage());
            }
        }
    }

    /**
     * The string passed as service is sent under ATTR_ROOM, and the service uses it as the room
     * name.
     */
    public static void getRoomUsers(Context mContext, String service){
        if(mContext != null){
            try {
                Intent it = new Intent(mContext, ConnectXmpp.class);
                it.putExtra("ATTR_ROOM", service);
                it.putExtra("SERVICE_CODE", "SERVICE_CODE_GET_ROOM_USERS");
                mContext.startService(it);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: getRoomUsers: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Uses the same ATTR_ROOM extra as getRoomUsers. The LOGGED_IN check happens when the service
     * handles the intent, not when this method is called.
     */
    public static void joinChatRoom(Context mContext, String service){
        if(mContext != null){
            try {
                Intent it = new Intent(mContext, ConnectXmpp.class);
                it.putExtra("ATTR_ROOM", service);
                it.putExtra("SERVICE_CODE", "SERVICE_CODE_JOIN_ROOM");
                mContext.startService(it);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: joinChatRoom: error = %s", e.getMessage());
            }
        }
    }

    /**
     * The string passed as service goes out as the ATTR_MESSAGE extra and becomes the body handed
     * to sendGroupChat.
     */
    public static void sendGroupMessage(Context mContext, String service){
        if(mContext != null){
            try {
                Intent it = new Intent(mContext, ConnectXmpp.class);
                it.putExtra("ATTR_MESSAGE", service);
                it.putExtra("SERVICE_CODE", "SERVICE_CODE_SEND_GROUP_MESSAGE");
                mContext.startService(it);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: sendGroupMessage: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Carries no room name; the manager's exitFromRoom decides which room is left.
     */
    public static void exitChatRoom(Context mContext){
        if(mContext != null){
            try {
                Intent it = new Intent(mContext, ConnectXmpp.class);
                it.putExtra("SERVICE_CODE", "SERVICE_CODE_EXIT_ROOM");
                mContext.startService(it);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: exitChatRoom: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Shares the ATTR_MESSAGE key with group messages. Only the service code tells the two apart,
     * and the service hands this one to sendStanza.
     */
    public static void sendPrivateMessage(Context mContext, String service){
        if(mContext != null){
            try {
                Intent it = new Intent(mContext, ConnectXmpp.class);
                it.putExtra("ATTR_MESSAGE", service);
                it.putExtra("SERVICE_CODE", "SERVICE_CODE_SEND_PRIVATE_MESSAGE");
                mContext.startService(it);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: sendPrivateMessage: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Carries only a code. The service discards any value the manager call returns.
     */
    public static void getFriends(Context mContext){
        if(mContext != null){
            try {
                Intent it = new Intent(mContext, ConnectXmpp.class);
                it.putExtra("SERVICE_CODE", "SERVICE_CODE_GET_FRIENDS");
                mContext.startService(it);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: getFriends: error = %s", e.getMessage());
            }
        }
    }

    public static void getFriendsStatus(Context mContext){
        if(mContext != null){
            try {
                Intent it = new Intent(mContext, ConnectXmpp.class);
                it.putExtra("SERVICE_CODE", "SERVICE_CODE_GET_FRIENDS_STATUS");
                mContext.startService(it);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: getFriendsStatus: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Queues two separate start requests, which the service handles one after another on the main
     * thread in the order sent. By the time the login runs, the disconnect case has already set
     * LOGGED_OUT, so the login passes its LOGGED_IN check.
     */
    public static void reconnectConnection(Context mContext){
        if(mContext != null){
            try {
                disconnectConnection(mContext);
                xmppLogin(mContext);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: reconnectConnection: error = %s", e.getMessage());
            }
        }
    }

    /**
     * ATTR_ISCANCABLE set to true forces a new login even when the state is LOGGED_IN. For
     * example, with the state LOGGED_IN, true reinitialises and reconnects with the given email
     * and password, while false skips the request just as xmppLogin would.
     */
    public static void xmppLoginCancelable(Context mContext, String email, String password, boolean isCancelable){
        if(mContext != null){
            try {
                Intent it = new Intent(mContext, ConnectXmpp.class);
                it.putExtra("ATTR_EMAIL", email);
                it.putExtra("ATTR_PASSWORD", password);
                it.putExtra("ATTR_ISCANCABLE", isCancelable);
                it.putExtra("SERVICE_CODE", "SERVICE_CODE_LOGIN");
                mContext.startService(it);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: xmppLogin: error = %s", e.getMessage());
            }
        }
    }

    /**
     * The friend is sent under ATTR_FRIEND, the same key deleteFriend uses; only the service code
     * selects blocking.
     */
    public static void blockFriend(Context mContext, String email) {
        if(mContext != null){
            try {
                Intent it = new Intent(mContext, ConnectXmpp.class);
                it.putExtra("ATTR_FRIEND", email);
                it.putExtra("SERVICE_CODE", "SERVICE_CODE_BLOCK_FRIEND");
                mContext.startService(it);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: blockFriend: error = %s", e.getMessage());
            }
        }
    }

    /**
     * The service falls back to true only if the ATTR_MY_STATUS extra is absent, and every intent
     * built here includes it.
     */
    public static void setMyStatus(Context mContext, boolean status) {
        if(mContext != null){
            try {
                Intent it = new Intent(mContext, ConnectXmpp.class);
                it.putExtra("ATTR_MY_STATUS", status);
                it.putExtra("SERVICE_CODE", "SERVICE_CODE_SET_STATUS");
                mContext.startService(it);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: getFriendStatus: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Maps a null state to LOGGED_OUT, so the equals checks in onStartCommand never run on null.
     * For example, before any login has set the state, a joinChatRoom request is logged and
     * dropped.
     */
    public static XmppChatManager.LoginState getConnectionState(){
        return connectionState != null ? connectionState : XmppChatManager.LoginState.LOGGED_OUT;
    }

    /**
     * The service reconnects only when the manager has no connection object at all. A connection
     * object that exists but is closed counts as present.
     */
    public static void checkConnection(Context mContext) {
        if(mContext != null){
            try {
                Intent it = new Intent(mContext, ConnectXmpp.class);
                it.putExtra("SERVICE_CODE", "SERVICE_CODE_CHECK_CONNECTION");
                mContext.startService(it);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: checkConnection: error = %s", e.getMessage());
            }
        }
    }

    public static void deleteFriend(Context mContext, String friendName) {
        if(mContext != null){
            try {
                Intent it = new Intent(mContext, ConnectXmpp.class);
                it.putExtra("ATTR_FRIEND", friendName);
                it.putExtra("SERVICE_CODE", "SERVICE_CODE_DELETE_FRIEND");
                mContext.startService(it);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: deleteFriend: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Nothing is detached unless the state is LOGGED_IN and both the roster and the listener
     * exist, so an early call has no effect.
     */
    public static void removeRosterListener(Context mContext) {
        if(mContext != null){
            try {
                Intent it = new Intent(mContext, ConnectXmpp.class);
                it.putExtra("SERVICE_CODE", "SERVICE_CODE_REMOVE_ROSTER_LISTENER");
                mContext.startService(it);
            }catch(Exception e) {
                AppLogger.logger.log("xmpp: removeRosterListener: error = %s", e.getMessage());
            }
        }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId){
        // A sticky restart calls this method with a null intent. That call does no work and only
        // returns the sticky flag again.
        if (intent != null) {
            // The manager is built once and kept in the static field, so it keeps the context of
            // whichever service instance first handled an intent.
            if (xmppManager == null)
                xmppManager = new XmppChatManager(this);
            // The code string picks the action. Codes not listed fall to default and are ignored.
            switch (intent.getStringExtra("SERVICE_CODE")){
                case "SERVICE_CODE_LOGIN":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_LOGIN");
                    // an already logged-in session is only replaced when the login is forced
                    if(intent.getBooleanExtra("ATTR_ISCANCABLE", false)  || !getConnectionState().equals(XmppChatManager.LoginState.LOGGED_IN)) {
                        AppLogger.logger.log("xmpp: SERVICE_CODE_LOGIN_2");
                        String email = intent.getStringExtra("ATTR_EMAIL");
                        String password = intent.getStringExtra("ATTR_PASSWORD");
                        // initForLogin must run before connectConnection, which then connects with
                        // the credentials just set.
                        xmppManager.initForLogin(email, password);
                        xmppManager.connectConnection();
                    }
                    break;
                case "SERVICE_CODE_REGISTER": {
                    AppLogger.logger.log("xmpp: SERVICE_CODE_REGISTER");
                    String email = intent.getStringExtra("ATTR_EMAIL");
                    String name = intent.getStringExtra("ATTR_NAME");
                    String password = intent.getStringExtra("ATTR_PASSWORD");
                    // Registration goes through the same connectConnection call, after
                    // initForRegistration has set the account details it will use.
                    xmppManager.initForRegistration(email, name, password);
                    xmppManager.connectConnection();
                    break;
                }
                case "SERVICE_CODE_GET_SERVICES":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_GET_SERVICES");
                    if(getConnectionState().equals(XmppChatManager.LoginState.LOGGED_IN)) {
                        xmppManager.getServicesList();
                    }
                    break;
                case "SERVICE_CODE_GET_ROOMS":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_GET_ROOMS");
                    if(getConnectionState().equals(XmppChatManager.LoginState.LOGGED_IN)) {
                        // The service name is read from the key ATTR_SERIVCE exactly as spelled
                        // here, so a sender must use that same key.
                        String serviceName = intent.getStringExtra("ATTR_SERIVCE");
                        xmppManager.getRoomsList(serviceName);
                    }
                    break;
                case "SERVICE_CODE_JOIN_ROOM":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_JOIN_ROOM");
                    if(getConnectionState().equals(XmppChatManager.LoginState.LOGGED_IN)) {
                        String roomName = intent.getStringExtra("ATTR_ROOM");
                        xmppManager.joinChatRoom(roomName);
                    }
                    break;
                case "SERVICE_CODE_GET_ROOM_USERS":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_GET_ROOM_USERS");
                    if(getConnectionState().equals(XmppChatManager.LoginState.LOGGED_IN)) {
                        String roomName = intent.getStringExtra("ATTR_ROOM");
                        xmppManager.getRoomMembers(roomName);
                    }
                    break;
                case "SERVICE_CODE_SEND_GROUP_MESSAGE":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_SEND_GROUP_MESSAGE");
                    if(getConnectionState().equals(XmppChatManager.LoginState.LOGGED_IN)) {
                        String message = intent.getStringExtra("ATTR_MESSAGE");
                        xmppManager.sendGroupChat(message);
                    }
                    break;
                case "SERVICE_CODE_EXIT_ROOM":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_EXIT_ROOM");
                    if(getConnectionState().equals(XmppChatManager.LoginState.LOGGED_IN)) {
                        xmppManager.exitFromRoom();
                    }
                    break;
                case "SERVICE_CODE_SEND_PRIVATE_MESSAGE":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_SEND_PRIVATE_MESSAGE");
                    // This case has no LOGGED_IN check, so the message is handed to sendStanza
                    // whatever the state.
                    String message = intent.getStringExtra("ATTR_MESSAGE");
                    xmppManager.sendStanza(message);
                    break;
                case "SERVICE_CODE_GET_FRIENDS":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_GET_FRIENDS");
                    if(getConnectionState().equals(XmppChatManager.LoginState.LOGGED_IN)) {
                        xmppManager.getFriends();
                    }
                    break;
                case "SERVICE_CODE_GET_FRIENDS_STATUS":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_GET_FRIENDS_STATUS");
                    if(getConnectionState().equals(XmppChatManager.LoginState.LOGGED_IN)) {
                        xmppManager.getFriendsStatus();
                    }
                    break;
                case "SERVICE_CODE_SET_STATUS":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_SET_STATUS");
                    if(getConnectionState().equals(XmppChatManager.LoginState.LOGGED_IN)) {
                        boolean isAvailable = intent.getBooleanExtra("ATTR_MY_STATUS", true);
                        xmppManager.setStatus(isAvailable);
                    }
                    break;
                case "SERVICE_CODE_REMOVE_ROSTER_LISTENER":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_REMOVE_ROSTER_LISTENER");
                    // All three conditions must hold; otherwise nothing is removed and nothing
                    // else changes.
                    if(getConnectionState().equals(XmppChatManager.LoginState.LOGGED_IN)
                            && xmppManager.roster != null && xmppManager.rosterListener != null)
                            xmppManager.roster.removeRosterListener(xmppManager.rosterListener);
                    break;
                case "SERVICE_CODE_GET_FRIEND_MESSAGES":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_GET_FRIEND_MESSAGES");
                    break;
                case "SERVICE_CODE_BLOCK_FRIEND":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_BLOCK_FRIEND");
                    if(getConnectionState().equals(XmppChatManager.LoginState.LOGGED_IN)) {
                        String email = intent.getStringExtra("ATTR_FRIEND");
                        xmppManager.blockFriend(email);
                    }
                    break;
                case "SERVICE_CODE_DELETE_FRIEND":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_DELETE_FRIEND");
                    if(getConnectionState().equals(XmppChatManager.LoginState.LOGGED_IN)) {
                        String email = intent.getStringExtra("ATTR_FRIEND");
                        xmppManager.deleteFriend(email);
                    }
                    break;
                case "SERVICE_CODE_GET_BLOCKED_FRIENDS":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_GET_BLOCKED_FRIENDS");
                    if(getConnectionState().equals(XmppChatManager.LoginState.LOGGED_IN)) {
                        xmppManager.getBlockedUserList();
                    }
                    break;
                case "SERVICE_CODE_DISCONNECT_CONNECTION": {
                    AppLogger.logger.log("xmpp: SERVICE_CODE_DISCONNECT_CONNECTION");
                    // The local copy is used only for the isConnected test. The listener removal
                    // below reads the field again and runs whether or not a disconnect happened.
                    AbstractXMPPConnection connection = xmppManager.connection;
                    if (connection != null && connection.isConnected()) {
                        xmppManager.connection.disconnect();
                        AppLogger.logger.log("xmpp: disconnectConnection");
                    }
                    if (xmppManager.loginListener != null && xmppManager.connection != null)
                        xmppManager.connection.removeConnectionListener(xmppManager.loginListener);
                    if (xmppManager.receiveListener != null && xmppManager.connection != null)
                        xmppManager.connection.removeSyncStanzaListener(xmppManager.receiveListener);
                    // Both states are reset even when there was no connection. After this, every
                    // gated action is dropped until a new login sets the state.
                    connectionCallback = XmppChatManager.ConnectionState.DISCONNECTED;
                    connectionState = XmppChatManager.LoginState.LOGGED_OUT;
                    // Stops the service but leaves the static manager in place for the next start.
                    // With this start's id it stays while a later start, such as the login that
                    // reconnectConnection queues next, is still to run.
                    stopSelf(startId);
                    break;
                }
                case "SERVICE_CODE_CHECK_CONNECTION":
                    AppLogger.logger.log("xmpp: SERVICE_CODE_CHECK_CONNECTION");
                    // Only a null connection triggers a reconnect. reconnectConnection gets the
                    // manager's stored context and queues a disconnect followed by a login with
                    // the stored user info.
                    if (xmppManager.connection == null) {
                        AppLogger.logger.log("xmpp: checkConnection: connection = null");
                        reconnectConnection(xmppManager.context);
                        break;
                    }
                    AppLogger.logger.log("xmpp: checkConnection: connection != null");
                    break;
                default:
                    break;
            }
        }
        // START_STICKY asks Android to recreate the service after the system kills it. The
        // recreated call arrives with a null intent, which the check at the top ignores.
        return START_STICKY;
    }
        /**
         * Hands any binder client a WeakBinder built around this service instance. The static
         * request helpers start the service and never bind to it.
         */
        @Override
        public IBinder onBind (Intent intent){
            return new WeakBinder<>(this);
        }

        /**
         * Only calls super. The static manager, its connection and both states stay in place, so a
         * later start reuses them.
         */
        @Override
        public void onDestroy(){
            super.onDestroy();
        }

        /**
         * The method is empty, so removing the app's task closes no connection and changes no
         * state here.
         */
        @Override
        public void onTaskRemoved(Intent rootIntent) {
        }

}
