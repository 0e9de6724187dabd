package com.talroren.liveshai.models.data;

/**
 * A country whose series are listed together: its name, its flag and the code of its series list
 * on the server.
 */
public class CountryModel {
    public String code;
    public String name;
    public int flagResId;

    public CountryModel(String code, String name, int flagResId) {
        this.code = code;
        this.name = name;
        this.flagResId = flagResId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getFlagResId() {
        return flagResId;
    }
}
