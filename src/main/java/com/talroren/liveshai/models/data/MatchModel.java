/*
 * Match record kept entirely as strings: url, title, two teams each with an image and a score, a
 * date and a topic. id and title have no getters and are read as public fields.
 */
package com.talroren.liveshai.models.data;

public class MatchModel {
    public String id;

    public String url;
    public String title;
    public String firstTeam;
    public String firstTeamImage;
    public String firstTeamScore;
    /**
     * The "secondt" spelling is the field name as written, and the getters keep it, so code
     * referring to these members must use it exactly.
     */
    public String secondtTeam;
    public String secondtTeamImage;
    public String secondtTeamScore;
    public String date;
    public String topic;

    public String getDate() {
        return date;
    }

    public String getFirstTeam() {
        return firstTeam;
    }

    public String getFirstTeamImage() {
        return firstTeamImage;
    }

    public String getFirstTeamScore() {
        return firstTeamScore;
    }

    public String getSecondtTeam() {
        return secondtTeam;
    }

    public String getSecondtTeamImage() {
        return secondtTeamImage;
    }

    public String getSecondtTeamScore() {
        return secondtTeamScore;
    }

    public String getTopic() {
        return topic;
    }

    public String getUrl() {
        return url;
    }
}
