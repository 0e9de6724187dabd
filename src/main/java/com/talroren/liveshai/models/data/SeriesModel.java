package com.talroren.liveshai.models.data;

public class SeriesModel {
    // Field names match the compact JSON keys
    public String i;
    public String n;
    public String p;

    /**
     * The getters give the short fields readable names: i is the id, n the name, p the image.
     */
    public String getId() {
        return i;
    }

    public String getName() {
        return n;
    }

    public String getImage() {
        return p;
    }
}
