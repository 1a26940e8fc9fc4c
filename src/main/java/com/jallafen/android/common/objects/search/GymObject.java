/*
 * Reads a gym's id and name from a fastjson object; toString returns the name, so code that prints
 * or lists the object shows the gym's name.
 */
package com.jallafen.android.common.objects.search;

import com.alibaba.fastjson.JSONObject;

/**
 * A gym as a search result.
 */
public class GymObject {

    private final String uid;
    private final String name;

    public GymObject(JSONObject jsonObject) {
        this.uid = jsonObject.getString("id");
        this.name = jsonObject.getString("name");
    }

    public String getUId() { return uid; }

    @Override
    public String toString() { return name; }
}
