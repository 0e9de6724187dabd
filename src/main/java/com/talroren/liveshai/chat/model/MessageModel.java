/*
 * A chat message in ChatKit's IMessage form, addressed either to one user (receiver) or to a room
 * (roomModel), depending on the constructor used. It can carry text, an image or a voice clip,
 * along with a creation time and a sent flag. toJson and fromJson convert it to and from JSON with
 * Gson, nesting the sender, receiver and room objects. Both use one date pattern, so a timestamp
 * written by one reads back in the other.
 */
package com.talroren.liveshai.chat.model;

import app.chat.store.ImageUrls;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

public class MessageModel implements IMessage, MessageContentType.Image, MessageContentType {

    public String id;
    public UserModel userModel;
    public UserModel receiver;
    public RoomModel roomModel;
    public String deliveryReceiptId;
    public String text;
    public Voice voice;
    public Image image;
    public Date createdAt;
    public boolean isSentSuccess;


    /**
     * Stamps createdAt with the current time and starts isSentSuccess at false; roomModel stays
     * null.
     */
    public MessageModel(String id, UserModel _userModel, String text, UserModel receiver) {
        Date date = new Date();
        this.id = id;
        this.text = text;
        this.userModel = _userModel;
        this.receiver = receiver;
        this.createdAt = date;
        isSentSuccess=false;
    }
    /**
     * Takes the timestamp and sent flag from the caller instead of the clock, so a stored message
     * keeps its own time and state.
     */
    public MessageModel(String id, UserModel _userModel, String text, UserModel receiver, Date createdAt,boolean isSentSuccess) {
        this.id = id;
        this.text = text;
        this.userModel = _userModel;
        this.receiver = receiver;
        this.createdAt = createdAt;
        this.isSentSuccess=isSentSuccess;
    }

    /**
     * Room variant: roomModel is set, receiver stays null and isSentSuccess keeps its default of
     * false.
     */
    public MessageModel(String id, UserModel _userModel, String text, RoomModel receiver) {
        Date date = new Date();
        this.id = id;
        this.text = text;
        this.userModel = _userModel;
        this.roomModel = receiver;
        this.createdAt=date;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public UserModel getUser() {
        return userModel;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public static String toJson(MessageModel messageModel) {
        // this plain instance is never used; the builder's instance serializes
        new Gson();
        GsonBuilder mapperBuilder = new GsonBuilder();
        // The pattern uses a 12-hour clock with an AM/PM marker (aa); changing it without the
        // matching line in fromJson stops earlier output from parsing.
        mapperBuilder.setDateFormat("MMM dd, yyyy hh:mm:ss aa");
        Gson mapper = mapperBuilder.create();
        return mapper.toJson(messageModel);
    }

    public static MessageModel fromJson(String json) {
        // this plain instance is never used; the builder's instance deserializes
        new Gson();
        GsonBuilder mapperBuilder = new GsonBuilder();
        mapperBuilder.setDateFormat("MMM dd, yyyy hh:mm:ss aa");
        Gson mapper = mapperBuilder.create();
        // Gson fills fields by name and does not run these constructors, so fields missing from
        // the JSON keep Java defaults (null, false).
        return mapper.fromJson(json, MessageModel.class);
    }
    public static class Voice {

        public String url;
        public int duration;

    }
    public static class Image {
        public String url;

        public Image(String url) {
            this.url = url;
        }
    }

    @Override
    public String getImageUrl() {
        // Returns null for a message with no image, letting callers tell image messages from plain
        // ones; for image.url "p7" the result is postsImageUrl + "p7.jpg".
        if(image!=null){
            return ImageUrls.postsImageUrl + image.url + ".jpg";

        }else {
            return null;
        }
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public UserModel getReceiver() {
        return receiver;
    }

    public void setSentSuccess(boolean sentSuccess) {
        isSentSuccess = sentSuccess;
    }

    public boolean isSentSuccess() {
        return isSentSuccess;
    }

    public RoomModel getRoomModel() {
        return roomModel;
    }
}
