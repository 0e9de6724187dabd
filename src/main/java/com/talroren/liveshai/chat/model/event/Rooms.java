/*
 * Wraps a list of RoomModel entries; it has no getter, so readers use the public modelList field.
 */
package com.talroren.liveshai.chat.model.event;

import com.talroren.liveshai.chat.model.RoomModel;

import java.util.List;

public class Rooms {
    public List<RoomModel> modelList;

    public Rooms(List<RoomModel> modelList) {
        this.modelList = modelList;
    }
}
