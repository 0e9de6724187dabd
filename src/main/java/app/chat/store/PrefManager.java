/*
 * Keeps the chat user's session state in one private SharedPreferences file: a logged-in flag, the
 * user's own profile as JSON, a queue of outgoing messages, a block list and a generated device
 * id. Each list is stored as a single JSON array string. Every change reads the whole list, edits
 * it and writes it back with apply(), which returns before the disk write finishes. Readers return
 * defaults rather than throwing, so an absent or corrupt entry looks like an empty list or a blank
 * profile.
 */
package app.chat.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.talroren.liveshai.chat.model.MessageModel;
import com.talroren.liveshai.chat.model.MyInfoModel;
import com.talroren.liveshai.chat.model.UserModel;

import com.talroren.liveshai.app.utils.CommonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.UUID;

import app.logging.AppLogger;

import org.json.JSONArray;

public class PrefManager {


    public static void setLoggedIn(Context context, boolean isLoggedIn) {
        SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("KEY_LOGGED_IN", isLoggedIn);
        editor.apply();
    }

    /**
     * Defaults to false when the flag was never written.
     */
    public static boolean isLoggedIn(Context context) {
        return context.getSharedPreferences("XMPP_USER_PREF", 0).getBoolean("KEY_LOGGED_IN", false);
    }

    /**
     * The whole profile replaces any previous one under a single key.
     */
    public static void setUserInfo(Context context, MyInfoModel userInfo) {
        Gson jsonMapper = new Gson();
        String userInfoJson = jsonMapper.toJson(userInfo);
        SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("KEY_USER_INFO", userInfoJson);
        editor.apply();
    }

    /**
     * Any exception while parsing yields a fresh MyInfoModel rather than propagating.
     */
    public static MyInfoModel getUserInfo(Context context) {
        try {
            String userInfoJson = context.getSharedPreferences("XMPP_USER_PREF", 0).getString("KEY_USER_INFO", "");
            Gson jsonMapper = new Gson();
            return jsonMapper.fromJson(userInfoJson, MyInfoModel.class);
        } catch (Exception e) {
            return new MyInfoModel();
        }
    }

    /**
     * Appends without checking for an existing id, so the same message can be queued twice;
     * removeMessageFromQueue drops every copy.
     */
    public static void addMessageToQueue(Context context, MessageModel message) {
        ArrayList<MessageModel> messageQueue = getMessageQueue(context);
        messageQueue.add(message);
        String messageQueueJson = new Gson().toJson(messageQueue);
        SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("KEY_MESSAGES_QUEUE", messageQueueJson);
        editor.apply();
        AppLogger.logger.log("xmpp: PrefManager: addMessageToQueue: list = %s",
                messageQueueJson);
    }

    public static void removeMessageFromQueue(Context context, MessageModel message) {
        ArrayList<MessageModel> messageQueue = getMessageQueue(context);
        // Removal steps i back, so the element that shifts into slot i is checked too. With
        // matches at 2 and 3, removing 2 moves the other match to 2, which i-- revisits.
        for (int i = 0; i < messageQueue.size(); i++) {
            if (messageQueue.get(i).getId().equals(message.getId()))
                messageQueue.remove(i--);

        }
        String messageQueueJson = new Gson().toJson(messageQueue);
        SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("KEY_MESSAGES_QUEUE", messageQueueJson);
        editor.apply();
        AppLogger.logger.log("xmpp: PrefManager: removeMessageFromQueue: list = %s",
                messageQueueJson);
    }

    public static ArrayList<MessageModel> getMessageQueue(Context context) {
        ArrayList<MessageModel> messageQueue = new ArrayList<>();
        try {
            // The default empty string makes the JSONArray constructor throw, and the empty catch
            // turns that into an empty queue. A corrupt element also stops parsing, keeping only
            // the messages read before it.
            String messageQueueJson = context.getSharedPreferences("XMPP_USER_PREF", 0).getString("KEY_MESSAGES_QUEUE", "");
            Gson jsonMapper = new Gson();
            JSONArray jsonArray = new JSONArray(messageQueueJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                MessageModel message = jsonMapper.fromJson(jsonArray.getJSONObject(i).toString(), MessageModel.class);
                messageQueue.add(message);
            }

        } catch (Exception e) {
        }
        return messageQueue;
    }

    public static void addUserToBlockList(Context context, UserModel user) {
        ArrayList<UserModel> blockList = getBlockList(context);
        // Blocked users are matched by JID, so a user already on the list is only logged and never
        // added twice.
        if (!isUserBlocked(context, user)) {
            blockList.add(user);
            String blockListJson = new Gson().toJson(blockList);
            SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("KEY_BLOCK_LIST", blockListJson);
            editor.apply();
            AppLogger.logger.log("xmpp: PrefManager: addUserToBlockList: list = %s",
                    blockListJson);
        } else {
            AppLogger.logger.log("xmpp: PrefManager: addUserToBlockList: user found");

        }

    }

    public static ArrayList<UserModel> getBlockList(Context context) {
        ArrayList<UserModel> blockList = new ArrayList<>();
        try {
            String blockListJson = context.getSharedPreferences("XMPP_USER_PREF", 0).getString("KEY_BLOCK_LIST", "");
            Gson jsonMapper = new Gson();
            JSONArray jsonArray = new JSONArray(blockListJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each array element is parsed separately with Gson; as with the queue, a missing
                // key or bad JSON ends in a partial or empty list.
                UserModel message = jsonMapper.fromJson(jsonArray.getJSONObject(i).toString(), UserModel.class);
                blockList.add(message);
            }

        } catch (Exception e) {
        }
        return blockList;
    }

    public static boolean isUserBlocked(Context context, UserModel user) {
        ArrayList<UserModel> blockList = getBlockList(context);
        boolean userBlocked = false;
        for (int i = 0; i < blockList.size(); i++) {
            if (blockList.get(i).getJid().equals(user.getJid())) {
                userBlocked = true;
                break;
            }
        }
        return userBlocked;
    }

    public static String getDeviceId(Context context) {
        String deviceId = context.getSharedPreferences("XMPP_USER_PREF", 0).getString("KEY_DEVICE_ID", "");
        // A random UUID is created and saved the first time, so later calls return the same id
        // until the preferences are cleared.
        if (CommonUtils.isEmpty(deviceId)) {
            UUID uuid = UUID.randomUUID();
            deviceId = uuid.toString();
            SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("KEY_DEVICE_ID", deviceId);
            editor.apply();
        }

        return deviceId;

    }
}
