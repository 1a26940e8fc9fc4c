/*
 * Holds a badge read from a fastjson object's id, name, description and image keys. equals and
 * hashCode go by the id alone, so two badges with the same id count as one in sets and maps; a
 * badge whose id is null equals nothing, not even itself, and hashes to 0.
 */
package com.jallafen.android.common.objects.user;

import com.alibaba.fastjson.JSONObject;

/**
 * A badge, stored by BadgeManager under its id ("uid").
 */
public class BadgeObject {

    private Long uid;
    private String name;
    private String description;
    private String image;

    public BadgeObject() {
    }

    public BadgeObject(JSONObject jsonObject) {
        this.uid = jsonObject.getLong("id");
        this.name = jsonObject.getString("name");
        this.description = jsonObject.getString("description");
        this.image = jsonObject.getString("image");
    }

    public Long getId() { return uid; }
    public String getName() { return name; }
    public String getImage() { return image; }

    @Override
    public boolean equals(Object o) {
        return o instanceof BadgeObject && uid != null && uid.equals(((BadgeObject) o).uid);
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }
}
