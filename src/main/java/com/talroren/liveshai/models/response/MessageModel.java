/*
 * Holds two public strings, ar and en, and has no behaviour.
 */
package com.talroren.liveshai.models.response;

public class MessageModel {
    public String ar;
    public String en;
}
