/*
 * Carries a type label and a result string for an uploaded image, both stored as given text with
 * no checks on their values.
 */
package com.talroren.liveshai.chat.model.event;

public class ImageUploaded {

    public String type;
    public String result;

    public ImageUploaded(String type, String result) {
        this.type = type;
        this.result = result;
    }
    public String getResult() {
        return result;
    }

    public String getType() {
        return type;
    }


}
