/*
 * Turns the user's settings, each 0 or 1 in a fastjson object, into booleans, with only 1 counting
 * as true. Every key starting with email_ becomes one entry of an insertion-ordered map, so
 * getEmailNotifications returns them in the order the object's keySet yielded them, each wrapped
 * as an EmailNotificationObject. The push and vibrate flags are read by fixed keys and can be
 * changed through their setters.
 */
package com.jallafen.android.common.objects.user;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.objects.EmailNotificationObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's notification settings: push, vibrate on timer expiry, and the e-mail options (the
 * "email_*" keys), each 0 or 1 in the JSON.
 */
public class UserSettingsObject implements Serializable {

    private boolean push_notifications;
    private boolean vibrate_on_timer_expired;
    private final LinkedHashMap<String, Boolean> emailNotifications = new LinkedHashMap<String, Boolean>();

    public UserSettingsObject(JSONObject jsonObject) {
        for (String key : jsonObject.keySet()) {
            if (key.startsWith("email_")) {
                // A missing key or any value other than 1, such as 2, gives false.
                emailNotifications.put(key, jsonObject.getIntValue(key) == 1);
            }
        }
        this.push_notifications = jsonObject.getIntValue("push_notifications") == 1;
        this.vibrate_on_timer_expired = jsonObject.getIntValue("vibrate_on_timer_expired") == 1;
    }

    public boolean isPush_notifications() { return push_notifications; }
    public void setPush_notifications(boolean push_notifications) { this.push_notifications = push_notifications; }
    public boolean isVibrate_on_timer_expired() { return vibrate_on_timer_expired; }
    public void setVibrate_on_timer_expired(boolean vibrate_on_timer_expired) { this.vibrate_on_timer_expired = vibrate_on_timer_expired; }

    public List<EmailNotificationObject> getEmailNotifications() {
        // A new list is built on each call, so adding or removing items in it leaves the stored
        // map untouched.
        List<EmailNotificationObject> list = new ArrayList<EmailNotificationObject>();
        for (Map.Entry<String, Boolean> entry : emailNotifications.entrySet()) {
            list.add(new EmailNotificationObject(entry.getKey(), entry.getValue()));
        }
        return list;
    }
}
