/*
 * Holds one account's details as plain strings (id, email, name, password, gender, api key and
 * creation time). It derives two display values from them: an avatar URL keyed by id and a gender
 * icon resource.
 */
package com.talroren.liveshai.chat.model;

import com.talroren.liveshai.R;

import com.talroren.liveshai.app.utils.CommonUtils;
import app.chat.store.ImageUrls;

public class MyInfoModel {
    public String id;
    public String email;
    public String name;
    public String password;
    public String gender;
    public String api_key;
    /**
     * Kept as the given text; nothing here parses it into a date.
     */
    public String created_at;

    public MyInfoModel(String id, String email, String name, String password, String gender, String api_key, String created_at) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.password = password;
        this.gender = gender;
        this.api_key = api_key;
        this.created_at = created_at;
    }

    /**
     * Leaves every field null until it is assigned.
     */
    public MyInfoModel() {
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getGender() {
        return gender;
    }

    public String getAvatarUrl(){
        // The URL is keyed by id in the same scheme as UserModel.getAvatar(), so a null id yields the text
        // "null" in the URL.
        return ImageUrls.profilesImageUrl + getId() + ".jpg";
    }

    public int getGenderIcon() {
        // Runs before the switch because a switch on a null String throws NullPointerException;
        // anything this check rejects gets the default icon.
        if (CommonUtils.isEmpty(gender)) {
            return R.drawable.ic_account_default;
        }
        // Matching is exact and case-sensitive: "m" gives the male icon, but "M" or "male" falls
        // through to the default.
        switch (gender) {
            case "m":
                return R.drawable.ic_profile_male;
            case "f":
                return R.drawable.ic_profile_female;
            default:
                return R.drawable.ic_account_default;
        }
    }

    public String getCreatedAt() {
        return created_at;
    }
}
