/*
 * Key-value access to the private "StaticPrefs" preferences file. The file is fetched again on
 * each call. Every write uses commit, which blocks until it is saved.
 */
package com.jallafen.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.app.Application;

/**
 * The app's key-value settings (SharedPreferences); JSON values are stored as their text.
 */
public class StaticPrefs {

    private static SharedPreferences prefs() {
        return Application.getInstance().getSharedPreferences("StaticPrefs", Context.MODE_PRIVATE);
    }

    public static Long getLong(String key, Long defaultValue) {
        // contains is checked first, so a missing key returns defaultValue, which may be null, and
        // never the 0 placeholder.
        return prefs().contains(key) ? prefs().getLong(key, 0L) : defaultValue;
    }

    public static void putLong(String key, Long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public static String getString(String key, String defaultValue) {
        // defaultValue is returned only when the key is absent.
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static void putBoolean(String key, Boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    // a JSONObject or JSONArray, or null
    public static Object getJson(String key) {
        String text = prefs().getString(key, null);
        return text == null ? null : JSON.parse(text);
    }

    public static void putJson(String key, JSON json) {
        // The JSON is stored as a plain string, so getString on the same key returns that text.
        putString(key, json.toJSONString());
    }

    public static void remove(String key) {
        // After removal, the getters return their default values.
        prefs().edit().remove(key).commit();
    }
}
