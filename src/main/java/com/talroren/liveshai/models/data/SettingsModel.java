/*
 * App-wide settings in public fields, mostly strings for links, server addresses and versions,
 * plus two booleans. Getters map the snake_case names to camelCase. app_version and iosAppVersion
 * have no getter and are read directly.
 */
package com.talroren.liveshai.models.data;

public class SettingsModel {
    public String all_int;
    public String facebook_url;
    public String youtube_url;
    public String developer_facebook_url;
    public String xmpp_ip;
    public String update_url;
    public String update_url_direct;
    public String app_version;
    /**
     * These two version fields use camelCase, as forceUpdate and showIcons do, unlike the
     * snake_case fields around them; a field's name is all a caller sees, so keep it when editing.
     */
    public String androidAppVersion;
    public String iosAppVersion;
    /**
     * A primitive boolean is false unless set, and the same holds for showIcons.
     */
    public boolean forceUpdate;
    public String insta_url;
    public String live_nat;
    public String live_ban;
    public String home_nat;
    public String home_ban;
    public String file_server_url;
    public String server_url;
    public String sport_server_url;
    public String custom_stream_server_1;
    public String custom_stream_server_2;
    public String fgcode_url;
    public String tutorial_video;
    public boolean showIcons;

    public String getHomeBan() {
        return home_ban;
    }

    public String getHomeNat() {
        return home_nat;
    }

    public String getLiveBan() {
        return live_ban;
    }

    public String getAllInt() {
        return all_int;
    }

    public String getLiveNat() {
        return live_nat;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getInstaUrl() {
        return insta_url;
    }

    public String getAndroidAppVersion() {
        return androidAppVersion;
    }

    public String getFacebookUrl() {
        return facebook_url;
    }

    public String getXmppIp() {
        return xmpp_ip;
    }

    public String getUpdateUrlDirect() {
        return update_url_direct;
    }

    public String getUpdateUrl() {
        return update_url;
    }

    public String getYoutubeUrl() {
        return youtube_url;
    }

    public String getDeveloperFacebookUrl() {
        return developer_facebook_url;
    }

    public String getFileServerUrl() {
        return file_server_url;
    }

    /**
     * getBaseUrl below returns this same field, so the two getters always agree.
     */
    public String getServerUrl() {
        return server_url;
    }

    /** The prefix of the app's server endpoints: the server URL. */
    public String getBaseUrl() {
        return server_url;
    }

    public String getSportServerUrl() {
        return sport_server_url;
    }

    public String getCustomStreamServer1() {
        return custom_stream_server_1;
    }

    public String getCustomStreamServer2() {
        return custom_stream_server_2;
    }

    public String getFgcodeUrl() {
        return fgcode_url;
    }

    public String getTutorialVideo() {
        return tutorial_video;
    }

    public boolean isShowIcons() {
        return showIcons;
    }
}
