/*
 * Holds a user account read from a fastjson object, including its auth token, and is Serializable
 * so it can be kept or passed whole. getGuest builds a placeholder whose email is the literal
 * GUEST and whose other fields keep their defaults: id 0, a null token, nickname and image, and
 * false for both flags.
 */
package com.jallafen.android.common.objects.user;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * A user as the older, snake_case API gives it.
 */
public class UserInfoObject implements Serializable {

    /**
     * Primitive, so a missing id key reads as 0 rather than null, the same id a guest has.
     */
    private long id;
    private String email;
    private String auth_token;
    private String nickname;
    private String profile_image;
    private boolean uses_metric;
    private boolean premium;

    public UserInfoObject() {
    }

    public UserInfoObject(JSONObject jsonObject) {
        this.id = jsonObject.getLongValue("id");
        this.email = jsonObject.getString("email");
        this.auth_token = jsonObject.getString("auth_token");
        this.nickname = jsonObject.getString("nickname");
        this.profile_image = jsonObject.getString("profile_image");
        this.uses_metric = jsonObject.getBooleanValue("uses_metric");
        this.premium = jsonObject.getBooleanValue("premium");
    }

    public static UserInfoObject getGuest() {
        UserInfoObject guest = new UserInfoObject();
        guest.email = "GUEST";
        return guest;
    }

    public long getId() { return id; }
    public String getEmail() { return email; }
    public String getAuth_token() { return auth_token; }
    public String getNickname() { return nickname; }
    public String getProfile_image() { return profile_image; }
    public boolean isUses_metric() { return uses_metric; }
    public boolean isPremium() { return premium; }
}
