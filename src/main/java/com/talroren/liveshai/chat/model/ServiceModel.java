/*
 * Describes a service entry with a title, user and room counts, and an image key turned into a
 * picture URL.
 */
package com.talroren.liveshai.chat.model;

import app.chat.store.ImageUrls;

public class ServiceModel {
    public String id;
    public String title;
    public int users;
    public int rooms;
    public String image;

    public ServiceModel(String id, String title, int users, int rooms, String image) {
        this.id = id;
        this.title = title;
        this.users = users;
        this.rooms = rooms;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl(){
        // Same pattern as rooms with the services prefix: image "s3" gives servicesImageUrl +
        // "s3.jpg".
        return ImageUrls.servicesImageUrl + image+".jpg";
    }

    public int getRooms() {
        return rooms;
    }

    public String getTitle() {
        return title;
    }

    public int getUsers() {
        return users;
    }
}
