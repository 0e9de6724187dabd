/*
 * Same shape as Rooms but for ServiceModel entries, read through the public modelList field.
 */
package com.talroren.liveshai.chat.model.event;

import com.talroren.liveshai.chat.model.ServiceModel;

import java.util.List;

public class Services {
    public List<ServiceModel> modelList;

    public Services(List<ServiceModel> modelList) {
        this.modelList = modelList;
    }
}
