/*
 * Describes a chat room: name, description, topic, occupancy counts, a password flag and an image
 * key. The picture URL is built from the image key. toJson serializes every field with a default
 * Gson instance, since the class has no Date field that would need a format.
 */
package com.talroren.liveshai.chat.model;

import app.chat.store.ImageUrls;
import com.google.gson.Gson;

public class RoomModel {

    public String id;
    public String name;
    public String description;
    public String topic;
    public int maxOccupants;
    public int numOccupants;
    public boolean isPasswordProtected;
    /**
     * A key, not a URL; getImageUrl adds the rooms prefix and ".jpg".
     */
    public String image;

    public RoomModel(String id, String name, String description, String topic, int maxOccupants, int numOccupants, boolean isPasswordProtected, String image) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.topic = topic;
        this.maxOccupants = maxOccupants;
        this.numOccupants = numOccupants;
        this.isPasswordProtected = isPasswordProtected;
        this.image = image;
    }
    public static String toJson(RoomModel roomModel) {
        Gson jsonMapper=new Gson();
        return jsonMapper.toJson(roomModel);
    }

    public String getId() {
        return id;
    }

    public String getImageUrl(){
        // For image "lobby" the result is roomsImageUrl + "lobby.jpg"; a null image becomes the
        // text "null" in the URL.
        return ImageUrls.roomsImageUrl + image+".jpg";
    }

    public int getMaxOccupants() {
        return maxOccupants;
    }

    public String getName() {
        return name;
    }

    public int getNumOccupants() {
        return numOccupants;
    }

    public String getTopic() {
        return topic;
    }

    public boolean isPasswordProtected() {
        return isPasswordProtected;
    }

    public String getDescription() {
        return description;
    }
}
