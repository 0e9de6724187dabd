/*
 * Stores chat history in SQLite: a friends table lists contacts, and each contact has its own
 * message table named after its JID, holding each message as Gson JSON with a read flag.
 * storeMessage is the entry point for new messages. It decides which side of the conversation is
 * the contact by comparing the sender with the logged-in user from PrefManager, then registers
 * that contact, creates its table and inserts or updates the row. getDialogs and getDialog read
 * the same tables back to build DialogModel summaries with last message, unread count and muted
 * flag. Each method opens and closes its own database handle and logs and swallows failures,
 * returning a default.
 */
package app.chat.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talroren.liveshai.chat.model.DialogModel;
import com.talroren.liveshai.chat.model.MessageModel;
import com.talroren.liveshai.chat.model.UserModel;

import com.talroren.liveshai.app.utils.CommonUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.logging.AppLogger;

public class ChatDatabaseHelper extends SQLiteOpenHelper {
    public Context context;

    public ChatDatabaseHelper(Context context) {
        // Database name and schema version 1; raising the version runs onUpgrade, which drops and
        // recreates only the friends table.
        super(context, "Chat_Database", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // friend_id holds the full JID and is UNIQUE, so a second insert of the same contact adds
        // no row. friend_muted stores "0" or "1" as text.
        String CREATE_FRIENDS_TABLE = "CREATE TABLE friends(id INTEGER PRIMARY KEY,friend_id TEXT UNIQUE,friend_name TEXT,friend_gender TEXT,friend_muted TEXT)";
        db.execSQL(CREATE_FRIENDS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards all contacts, while the per-contact message tables are left in place.
        db.execSQL("DROP TABLE IF EXISTS friends");
        String CREATE_FRIENDS_TABLE = "CREATE TABLE friends(id INTEGER PRIMARY KEY,friend_id TEXT UNIQUE,friend_name TEXT,friend_gender TEXT,friend_muted TEXT)";
        db.execSQL(CREATE_FRIENDS_TABLE);
    }

    public ArrayList<DialogModel> getDialogs() {
        ArrayList<DialogModel> dialogList = new ArrayList<>();
        ArrayList<UserModel> friends = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM friends";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // Columns are read by position following the CREATE TABLE order: 0 is id, 1 friend_id,
            // 2 friend_name, 3 friend_gender.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    // The id given to UserModel is the JID with everything from "@domainname" on
                    // removed, so "u42@domainname" becomes "u42".
                    UserModel friend = new UserModel(cursor.getString(1).split("@domainname")[0], cursor.getString(2), cursor.getString(3));
                    friends.add(friend);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            // The friends list is fully read and this handle closed first, and each per-friend
            // lookup below then opens its own.
            db.close();
        } catch (Exception e) {
            AppLogger.logger.log("xmpp: DBHelper: getFriends: error = %s", e.getMessage());
        }
        // Each friend becomes a one-member dialog whose id and title are the friend's id and name,
        // and the boolean argument is always false here.
        for (UserModel user : friends) {
            ArrayList<UserModel> users = new ArrayList<>();
            users.add(user);
            DialogModel dialog = new DialogModel(
                    user.getId(),
                    user.getName(),
                    users,
                    getLastMessage(user),
                    getUnreadCount(user),
                    false,
                    isFriendMuted(user));
            dialogList.add(dialog);
        }
        return dialogList;
    }

    public DialogModel getDialog(MessageModel message) {
        UserModel user = message.getUser();
        UserModel receiver = message.getReceiver();
        // If the logged-in user sent the message, the dialog is with the receiver; otherwise it is
        // with the sender, matching how storeMessage picks the table.
        if (user.getId().equals(PrefManager.getUserInfo(context).getId())) {
            ArrayList<UserModel> receivers = new ArrayList<>();
            receivers.add(receiver);
            return new DialogModel(
                    receiver.getId(),
                    receiver.getName(),
                    receivers,
                    getLastMessage(receiver),
                    getUnreadCount(receiver),
                    false,
                    isFriendMuted(receiver));
        } else {
            ArrayList<UserModel> users = new ArrayList<>();
            users.add(user);
            return new DialogModel(
                    user.getId(),
                    user.getName(),
                    users,
                    getLastMessage(user),
                    getUnreadCount(user),
                    false,
                    isFriendMuted(user));
        }
    }

    public final int getUnreadCount(UserModel user) {
        int count = 0;
        try {
            // Unread rows are those stored with read "0"; a contact without a table makes the
            // query throw, which yields 0.
            String selectQuery = "SELECT  * FROM " + dialogTable(user.getJid()) + " WHERE read=\"0\"";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
            cursor.close();
            db.close();
        } catch (Exception e) {
            AppLogger.logger.log("xmpp: DBHelper: getUnreadCount: error = %s", e.getMessage());
        }
        return count;
    }

    public final MessageModel getLastMessage(UserModel user) {
        try {
            // The highest id is the most recently inserted row, since id is an INTEGER PRIMARY KEY
            // assigned on insert.
            String selectQuery = "SELECT  * FROM " + dialogTable(user.getJid()) + " ORDER BY id DESC LIMIT 1";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                // Column 2 holds the JSON written by addMessage or storeMessage.
                String message = cursor.getString(2);
                Gson mapper = new Gson();
                MessageModel messageModel = mapper.fromJson(message, MessageModel.class);
                cursor.close();
                db.close();
                return messageModel;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            AppLogger.logger.log("xmpp: DBHelper: getLastMessage: error = %s", e.getMessage());
        }
        // With no stored message, a placeholder with empty text is returned, dated from the user's
        // createdAt read as a 14-digit yyyyMMddHHmmss stamp. If parsing fails, the shorter
        // constructor without a date is used.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date date = formatter.parse(PrefManager.getUserInfo(context).getCreatedAt());
            return new MessageModel(CommonUtils.generateId(), user, "", user, date, true);
        } catch (ParseException e) {
            return new MessageModel(CommonUtils.generateId(), user, "", user);
        }
    }

    public void clearUnreadMessages(UserModel user) {
        try {
            ContentValues values = new ContentValues();
            values.put("read", "1");
            SQLiteDatabase db = this.getReadableDatabase();
            // Marks every unread row of the contact's table as read in one update.
            db.update(dialogTable(user.getJid()), values, "read=0", null);
            db.close();
        } catch (Exception e) {
            AppLogger.logger.log("xmpp: DBHelper: clearUnreadMessages: error = %s", e.getMessage());
        }
    }

    public void setFriendMuted(UserModel user, String muted) {
        try {
            ContentValues values = new ContentValues();
            values.put("friend_muted", muted);
            SQLiteDatabase db = this.getReadableDatabase();
            // Only the friend row matching the JID changes; a contact not yet added is unaffected.
            db.update("[friends]", values, "friend_id=?", new String[]{user.getJid()});
            db.close();
        } catch (Exception e) {
            AppLogger.logger.log("xmpp: DBHelper: setFriendMuted: error = %s", e.getMessage());
        }
    }

    public void addFriend(UserModel user) {
        try {
            // The existence check makes addFriend safe to repeat, so storeMessage can call it for
            // every message.
            if (!isFriendExist(user)) {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("friend_id", user.getJid());
                values.put("friend_name", user.getName());
                values.put("friend_gender", user.getGender());
                values.put("friend_muted", "0");
                db.insert("friends", null, values);
                db.close();
            }
        } catch (Exception e) {
            AppLogger.logger.log("xmpp: DBHelper: addFriend: error = %s", e.getMessage());
        }
    }

    public void deleteFriend(UserModel user) {
        try {
            if (isFriendExist(user)) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.delete("friends", "friend_id=?", new String[]{user.getJid()});
                db.close();
            }
        } catch (Exception e) {
            AppLogger.logger.log("xmpp: DBHelper: deleteFriend: error = %s", e.getMessage());
        }
        // The message table is dropped even when no friend row existed, so history is removed
        // either way.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + dialogTable(user.getJid()));
            db.close();
        } catch (Exception e) {
            AppLogger.logger.log("xmpp: DBHelper: deleteDialogTable: error = %s", e.getMessage());
        }
    }

    /**
     * A failed query counts as not existing, so addFriend would then try the insert.
     */
    public final boolean isFriendExist(UserModel user) {
        boolean result = false;
        try {
            String selectQuery = "SELECT  * FROM friends WHERE friend_id=?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{user.getJid()});
            cursor.moveToFirst();
            result = cursor.getCount() > 0;
            cursor.close();
            db.close();
        } catch (Exception e) {
            AppLogger.logger.log("xmpp: DBHelper: isFriendExist: error = %s", e.getMessage());
        }
        return result;
    }

    public String isFriendMuted(UserModel user) {
        String muted = "0";
        try {
            // Any value other than "1", or a missing friend, reads as not muted.
            String selectQuery = "SELECT  * FROM friends WHERE friend_id=? AND friend_muted=\"1\"";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{user.getJid()});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                muted = "1";
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            AppLogger.logger.log("xmpp: DBHelper: isFriendMuted: error = %s", e.getMessage());
        }
        return muted;
    }

    // Each dialog is kept in its own table, named after the user's JID.
    public void createDialogTable(UserModel user) {
        try {
            // Creation is skipped when isDialogExist finds a table of that name; otherwise a
            // CREATE on an existing table would throw and only be logged.
            if (!isDialogExist(user)) {
                SQLiteDatabase db = this.getWritableDatabase();
                String CREATE_DIALOG_TABLE = "CREATE TABLE " + dialogTable(user.getJid())
                        + "(id INTEGER PRIMARY KEY,message_id TEXT UNIQUE,message TEXT,read TEXT )";
                db.execSQL(CREATE_DIALOG_TABLE);
                db.close();
            }

        } catch (Exception e) {
            AppLogger.logger.log("xmpp: DBHelper: createDialogTable: error = %s", e.getMessage());
        }
    }

    public final boolean isDialogExist(UserModel user) {
        boolean result = false;
        try {
            // sqlite_master lists table names without the surrounding quotes, so the raw JID is
            // compared directly.
            String selectQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{user.getJid()});
            cursor.moveToFirst();
            result = cursor.getCount() > 0;
            cursor.close();
            db.close();
        } catch (Exception e) {
            AppLogger.logger.log("xmpp: DBHelper: isDialogExist: error = %s", e.getMessage());
        }
        return result;
    }

    public boolean storeMessage(MessageModel message) {
        UserModel user = message.getUser();
        UserModel receiver = message.getReceiver();
        // For messages the logged-in user sent, a new row is written as read and the contact's
        // unread flags are then cleared. An existing message_id has its JSON updated in place
        // instead.
        if (user.getId().equals(PrefManager.getUserInfo(context).getId())) {
            addFriend(receiver);
            createDialogTable(receiver);
            if (isMessageExist(message, receiver)) {
                try {
                    Gson mapper = new Gson();
                    String stringMessage = mapper.toJson(message);
                    ContentValues values = new ContentValues();
                    values.put("message", stringMessage);
                    SQLiteDatabase db = this.getReadableDatabase();
                    db.update(dialogTable(receiver.getJid()), values, "message_id=?", new String[]{message.getId()});
                    db.close();
                } catch (Exception e) {
                    AppLogger.logger.log("xmpp: DBHelper: updateMessage: error = %s", e.getMessage());
                }
            } else {
                addMessage(message, receiver, "1");
            }
            clearUnreadMessages(receiver);
        } else {
            addFriend(user);
            createDialogTable(user);
            // An incoming message is stored unread once, and a repeat of the same message_id is
            // ignored.
            if (!isMessageExist(message, user)) {
                addMessage(message, user, "0");
                return true;
            }
        }
        // Returns true only when an incoming message was newly stored; outgoing messages always
        // yield false.
        return false;
    }

    public void addMessage(MessageModel message, UserModel user, String read) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Gson mapper = new Gson();
            String stringMessage = mapper.toJson(message);
            ContentValues values = new ContentValues();
            // message_id is UNIQUE in the dialog table, so a duplicate insert adds no row.
            values.put("message_id", message.getId());
            values.put("message", stringMessage);
            values.put("read", read);
            db.insert(dialogTable(user.getJid()), null, values);
            db.close();
        } catch (Exception e) {
            AppLogger.logger.log("xmpp: DBHelper: addMessage: error = %s", e.getMessage());
        }
    }

    public void deleteMessage(MessageModel message, UserModel user) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(dialogTable(user.getJid()), "message_id=?", new String[]{message.getId()});
            db.close();
        } catch (Exception e) {
            AppLogger.logger.log("xmpp: DBHelper: deletedMessage: error = %s", e.getMessage());
        }
    }

    /**
     * Looks up message_id within the given contact's table; a missing table counts as not found.
     */
    public final boolean isMessageExist(MessageModel message, UserModel user) {
        boolean result = false;
        try {
            String selectQuery = "SELECT  * FROM " + dialogTable(user.getJid()) + " WHERE message_id=?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{message.getId()});
            cursor.moveToFirst();
            result = cursor.getCount() > 0;
            cursor.close();
            db.close();
        } catch (Exception e) {
            AppLogger.logger.log("xmpp: DBHelper: isMessageExist: error = %s", e.getMessage());
        }
        return result;
    }

    /**
     * Wraps the JID in double quotes and doubles any quote inside, so it is a valid SQLite
     * identifier even with '@', '.' or '/'. For example, a"b becomes "a""b".
     */
    private static String dialogTable(String jid) {
        return "\"" + jid.replace("\"", "\"\"") + "\"";
    }

}
