package com.talroren.liveshai.chat.model;

import com.talroren.liveshai.R;

import app.chat.store.ImageUrls;
import d.l.a.h.d.c_2;
import d.f.b.f.h0.j0;
import d.f.d.k_2;

public class UserModel implements c_2 {
    public  String id;
    public  String name;
    public  String gender;

    /**
     * Only the id is set here; name and gender stay null. getGenderIcon() must therefore go
     * through its first check before the switch.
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
     * Gender defaults to "u", which matches no case and falls to the default icon.
     */
    public UserModel(String id, String name) {
        this.id = id;
        this.name = name;
        this.gender = "u";
    }

    @Override
    public String a() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String b() {
        // Same URL scheme as DialogModel.c(), keyed by id.
        return ImageUrls.profilesImageUrl + a() + ".jpg";
    }

    // every gender currently maps to the default icon
    public int getGenderIcon() {
        if (j0.b(gender)) {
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
        // A fixed suffix is appended to the id. For example, id "42" gives "42@domainname".
        return a()+"@domainname";
    }

    public static String toJson(UserModel userModel) {
        // A plain mapper is used with no date pattern. UserModel has no Date fields.
        k_2 jsonMapper=new k_2();
        return jsonMapper.a(userModel);
    }

    public static UserModel fromJson(String json) {
        k_2 jsonMapper=new k_2();
        return jsonMapper.a(json,UserModel.class);
    }
}
