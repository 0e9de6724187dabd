/*
 * Bundles a url and name with a SeriesModel. The constructor stores the reference as given, so the
 * caller and this object share the same SeriesModel.
 */
package com.talroren.liveshai.models.data;

public class EpisodeDateModel {
    public String url;
    public String name;
    public SeriesModel seriesModel;

    public EpisodeDateModel(String url, String name, SeriesModel seriesModel) {
        this.url = url;
        this.name = name;
        this.seriesModel = seriesModel;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public SeriesModel getSeriesModel() {
        return seriesModel;
    }
}
