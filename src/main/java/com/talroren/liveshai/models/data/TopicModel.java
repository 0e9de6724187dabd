/*
 * Holds a topic's id, name, local name and image url as public strings. LiveModel.getTopicModel
 * fills one through the constructor, whose argument order must stay id, name, local name, image
 * url.
 */
package com.talroren.liveshai.models.data;

public class TopicModel {
    public String id_topic;
    public String name_topic;
    public String name_local_topic;
    public String img_url_topic;

    public TopicModel(String id_topic, String name_topic, String name_local_topic, String img_url_topic) {
        this.id_topic = id_topic;
        this.name_topic = name_topic;
        this.name_local_topic = name_local_topic;
        this.img_url_topic = img_url_topic;
    }

    public String getIdTopic() {
        return id_topic;
    }

    public String getNameTopic() {
        return name_topic;
    }

    public String getNameLocalTopic() {
        return name_local_topic;
    }

    public String getImgUrlTopic() {
        return img_url_topic;
    }
}
