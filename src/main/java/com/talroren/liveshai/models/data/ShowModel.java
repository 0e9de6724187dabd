/*
 * Holds a show's title, url, image, id and parent as strings; only title and url have getters.
 */
package com.talroren.liveshai.models.data;

public class ShowModel {
    public String title;
    public String url;
    public String image;
    public String id;
    public String parent;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
