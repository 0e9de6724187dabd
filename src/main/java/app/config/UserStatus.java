/*
 * Turns the login state from PrefManager into an integer user type, and derives access checks by
 * comparing that number with fixed codes.
 */
package app.config;

import android.content.Context;

import app.chat.store.PrefManager;

public class UserStatus {

    // user type codes: 2 = not logged in, 3 = "@notloggedin.com" address, 4 = any other account
    public static int getUserType(Context context) {
        if (!PrefManager.isLoggedIn(context)) {
            return 2;
        } else if (PrefManager.getUserInfo(context) != null && PrefManager.getUserInfo(context).getEmail().contains("@notloggedin.com")) {
            return 3;
        } else {
            return 4;
        }
    }

    public static boolean isVip(Context context) {
        return getUserType(context) == 5;
    }


    public static boolean isFreeUser(Context context) {
        return getUserType(context) == 1;
    }

    public static boolean isRegistered(Context context) {
        int type = getUserType(context);
        return (type == 2
                || type == 3);
    }

    public static boolean hasAccess(Context context) {
        int type = getUserType(context);
        return (type == 2
                || type == 3
                || type == 5);
    }

}
