/*
 * Builds image folder URLs for services, rooms, profiles and posts by appending fixed paths to a
 * shared base value.
 */
package app.chat.store;

import com.talroren.liveshai.MyApplication;

public class ImageUrls {
    /**
     * These are computed once, when the class loads, so a later change to the base value is not
     * reflected.
     */
    public static final String servicesImageUrl = MyApplication.settingsValue + "live/img/services/";
    public static final String roomsImageUrl = MyApplication.settingsValue + "live/img/rooms/";
    public static final String profilesImageUrl = MyApplication.settingsValue + "live/img/users/profiles/";
    public static final String postsImageUrl = MyApplication.settingsValue + "live/img/users/posts/";
}
