package app.chat.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.talroren.liveshai.chat.model.MessageModel;
import com.talroren.liveshai.chat.model.MyInfoModel;
import com.talroren.liveshai.chat.model.UserModel;

import d.f.b.f.h0.j0;
import d.f.d.k_2;

import java.util.ArrayList;
import java.util.UUID;

import m.a.a_2;

import org.json.JSONArray;

public class PrefManager {

    public static int sessionCount = 0;

    public static void setLoggedIn(Context context, boolean isLoggedIn) {
        SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("KEY_LOGGED_IN", isLoggedIn);
        editor.apply();
    }

    public static boolean isLoggedIn(Context context) {
        return context.getSharedPreferences("XMPP_USER_PREF", 0).getBoolean("KEY_LOGGED_IN", false);
    }

    public static void setUserInfo(Context context, MyInfoModel userInfo) {
        k_2 jsonMapper = new k_2();
        String userInfoJson = jsonMapper.a(userInfo);
        SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("KEY_USER_INFO", userInfoJson);
        editor.apply();
    }

    public static MyInfoModel getUserInfo(Context context) {
        try {
            String userInfoJson = context.getSharedPreferences("XMPP_USER_PREF", 0).getString("KEY_USER_INFO", "");
            k_2 jsonMapper = new k_2();
            return jsonMapper.a(userInfoJson, MyInfoModel.class);
        } catch (Exception e) {
            return new MyInfoModel();
        }
    }

    public static void addMessageToQueue(Context context, MessageModel message) {
        ArrayList<MessageModel> messageQueue = getMessageQueue(context);
        messageQueue.add(message);
        String messageQueueJson = new k_2().a(messageQueue);
        SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("KEY_MESSAGES_QUEUE", messageQueueJson);
        editor.apply();
        a_2.c.a("xmpp: PrefManager: addMessageToQueue: list = %s",
                messageQueueJson);
    }

    public static void removeMessageFromQueue(Context context, MessageModel message) {
        ArrayList<MessageModel> messageQueue = getMessageQueue(context);
        for (int i = 0; i < messageQueue.size(); i++) {
            if (messageQueue.get(i).getMessageId().equals(message.getMessageId()))
                messageQueue.remove(i);

        }
        String messageQueueJson = new k_2().a(messageQueue);
        SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("KEY_MESSAGES_QUEUE", messageQueueJson);
        editor.apply();
        a_2.c.a("xmpp: PrefManager: removeMessageFromQueue: list = %s",
                messageQueueJson);
    }

    public static ArrayList<MessageModel> getMessageQueue(Context context) {
        ArrayList<MessageModel> messageQueue = new ArrayList<>();
        try {
            String messageQueueJson = context.getSharedPreferences("XMPP_USER_PREF", 0).getString("KEY_MESSAGES_QUEUE", "");
            k_2 jsonMapper = new k_2();
            JSONArray jsonArray = new JSONArray(messageQueueJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                MessageModel message = jsonMapper.a(jsonArray.getJSONObject(i).toString(), MessageModel.class);
                messageQueue.add(message);
            }

        } catch (Exception e) {
        }
        return messageQueue;
    }

    public static void addUserToBlockList(Context context, UserModel user) {
        ArrayList<UserModel> blockList = getBlockList(context);
        if (!isUserBlocked(context, user)) {
            blockList.add(user);
            String blockListJson = new k_2().a(blockList);
            SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("KEY_BLOCK_LIST", blockListJson);
            editor.apply();
            a_2.c.a("xmpp: PrefManager: addUserToBlockList: list = %s",
                    blockListJson);
        } else {
            a_2.c.a("xmpp: PrefManager: addUserToBlockList: user found");

        }

    }

    public static ArrayList<UserModel> getBlockList(Context context) {
        ArrayList<UserModel> blockList = new ArrayList<>();
        try {
            String blockListJson = context.getSharedPreferences("XMPP_USER_PREF", 0).getString("KEY_BLOCK_LIST", "");
            k_2 jsonMapper = new k_2();
            JSONArray jsonArray = new JSONArray(blockListJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                UserModel message = jsonMapper.a(jsonArray.getJSONObject(i).toString(), UserModel.class);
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
        if (j0.b(deviceId)) {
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
