/*
 * Wraps a list of UserModel members; the list is held by reference, so later edits to it show
 * through getModelList.
 */
package com.talroren.liveshai.chat.model.event;

import com.talroren.liveshai.chat.model.UserModel;

import java.util.List;

public class GroupMembers {
    public List<UserModel> modelList;

    public GroupMembers(List<UserModel> modelList) {
        this.modelList = modelList;
    }

    public List<UserModel> getModelList() {
        return modelList;
    }
}
