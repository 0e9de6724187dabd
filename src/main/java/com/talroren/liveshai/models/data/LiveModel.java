/*
 * Flat record of a live stream entry: id, backup, topic fields, name, url, agent, image and type,
 * all public strings. It can be turned back into JSON with Gson.
 */
package com.talroren.liveshai.models.data;

import com.google.gson.Gson;

public class LiveModel {
    public String id_live;
    public String backup;
    public String id_topic;
    public String name_topic;
    public String name_local_topic;
    public String img_url_topic;
    public String name;
    public String url;
    public String agent;
    public String img_url;
    public String type;

    public String getBackup() {
        return backup;
    }

    public String getIdLive() {
        return id_live;
    }

    public String getIdTopic() {
        return id_topic;
    }

    /**
     * Builds a fresh TopicModel from the four topic fields on each call, so changes to the
     * returned object never write back here.
     */
    public TopicModel getTopicModel() {
        return new TopicModel(id_topic, name_topic, name_local_topic, img_url_topic);
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getAgent() {
        return agent;
    }

    public String getImgUrl() {
        return img_url;
    }

    public String getType() {
        return type;
    }

    /**
     * Static, taking the model as argument; a new Gson is created per call.
     */
    public static String toJson(LiveModel liveModel) {
        Gson jsonMapper = new Gson();
        // Gson uses the Java field names as keys, so the output reads id_live, backup, id_topic
        // and so on, and null fields are left out. Renaming a field changes the JSON.
        return jsonMapper.toJson(liveModel);
    }
}
