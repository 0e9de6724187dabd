/*
 * A chat participant in ChatKit's IUser form, identified by id with an optional name and gender.
 * The avatar URL and getJid are both derived from the id. toJson and fromJson convert it with a
 * default Gson instance, which needs no date format because every field is a String.
 */
package com.talroren.liveshai.chat.model;

import com.talroren.liveshai.R;

import app.chat.store.ImageUrls;
import com.google.gson.Gson;
import com.stfalcon.chatkit.commons.models.IUser;
import com.talroren.liveshai.app.utils.CommonUtils;

public class UserModel implements IUser {
    public  String id;
    public  String name;
    public  String gender;

    /**
     * Leaves name and gender null.
     */
    public UserModel(String id) {
        this.id = id;
    }

    public UserModel(String id, String name, String gender) {
        this.id = id;
        this.name = name;
        this.gender = gender;
    }

    /**
     * Sets gender to "u", which getGenderIcon handles like any other value.
     */
    public UserModel(String id, String name) {
        this.id = id;
        this.name = name;
        this.gender = "u";
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        // Same URL scheme as DialogModel.getDialogPhoto(), keyed by id.
        return ImageUrls.profilesImageUrl + getId() + ".jpg";
    }

    // every gender currently maps to the default icon
    public int getGenderIcon() {
        if (CommonUtils.isEmpty(gender)) {
            return R.drawable.ic_account_default;
        }
        switch (gender) {
            case "m":
                return R.drawable.ic_account_default;
            case "f":
                return R.drawable.ic_account_default;
            default:
                return R.drawable.ic_account_default;
        }
    }

    public String getGender() {
        return gender;
    }

    public String getJid() {
        // Appends a fixed suffix to the id: id "42" gives "42@domainname".
        return getId()+"@domainname";
    }

    public static String toJson(UserModel userModel) {
        Gson jsonMapper=new Gson();
        return jsonMapper.toJson(userModel);
    }

    /**
     * Gson does not run these constructors, so fields missing from the JSON stay null and the
     * two-argument constructor's "u" default is not applied.
     */
    public static UserModel fromJson(String json) {
        Gson jsonMapper=new Gson();
        return jsonMapper.fromJson(json,UserModel.class);
    }
}
