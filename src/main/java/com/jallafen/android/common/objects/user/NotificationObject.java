/*
 * Holds one notification read from a fastjson object; missing time or read keys become 0 and false
 * through the primitive getters.
 */
package com.jallafen.android.common.objects.user;

import com.alibaba.fastjson.JSONObject;

/**
 * A notification of the user's list, stored by NotificationManager; newest (highest time) first.
 */
public class NotificationObject implements Comparable<NotificationObject> {

    private long time;
    private String string;
    private String userimage;
    private boolean read;

    public NotificationObject() {
    }

    public NotificationObject(JSONObject jsonObject) {
        this.time = jsonObject.getLongValue("time");
        this.string = jsonObject.getString("string");
        this.userimage = jsonObject.getString("userimage");
        this.read = jsonObject.getBooleanValue("read");
    }

    // epoch seconds
    public long getTime() { return time; }
    // HTML text
    public String getString() { return string; }
    public String getUserimage() { return userimage; }
    public boolean isRead() { return read; }

    @Override
    public int compareTo(NotificationObject other) {
        // The arguments are swapped to reverse the natural order, so sorting puts the newest
        // first: with this at 200 and other at 100, Long.compare(100, 200) is negative and 200
        // comes before 100.
        return Long.compare(other.time, time);
    }
}
