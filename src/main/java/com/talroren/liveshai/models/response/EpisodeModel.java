/*
 * Holds six public strings of episode details. Only episodes has a getter, and the others are read
 * directly.
 */
package com.talroren.liveshai.models.response;

public class EpisodeModel {
    public String episodes;
    public String story;
    public String seasons;
    public String year;
    public String type;
    public String actors;

    public String getEpisodes() {
        return episodes;
    }
}
