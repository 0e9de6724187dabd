/*
 * Holds an app entry's title, url, image and two further strings, apkpure and aptoide, in public
 * fields, each with a getter.
 */
package com.talroren.liveshai.models.data;

public class AppModel {
    public String title;
    public String url;
    public String apkpure;
    public String aptoide;
    public String image;

    public String getApkpure() {
        return apkpure;
    }

    public String getAptoide() {
        return aptoide;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
