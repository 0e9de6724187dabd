/*
 * Pairs a url with an agent string; the constructor sets both, though the fields stay public and
 * writable.
 */
package com.talroren.liveshai.models.data;

public class BackupLiveModel {
    public String url;
    public String agent;

    public BackupLiveModel(String url, String agent) {
        this.url = url;
        this.agent = agent;
    }

    public String getUrl() {
        return url;
    }

    public String getAgent() {
        return agent;
    }
}
