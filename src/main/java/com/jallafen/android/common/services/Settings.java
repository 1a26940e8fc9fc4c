package com.jallafen.android.common.services;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.utils.StaticPrefs;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Scanner;

/**
 * App settings read from assets/settings.json. The API base URL can be pointed elsewhere at run time
 * with setApiBaseUrl (kept until changed again); the web base URL is the current user's when the
 * server gave one.
 */
public class Settings {

    public static final String SETTINGS_API_BASE_URL_KEY = "services::settings::api_base_url";

    public static class I18n {
        private final JSONObject strings;

        I18n(JSONObject strings) {
            // Without an "i18n" section every text is returned unchanged.
            this.strings = strings != null ? strings : new JSONObject();
        }

        // the translation of the text, or the text itself when there is none
        public String format(String text) {
            String translated = strings.getString(text);
            return translated != null ? translated : text;
        }
    }

    private static Settings instance;
    private final JSONObject json;
    private final I18n i18n;

    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    private Settings() {
        try {
            // The "\\A" delimiter makes the whole file one token. Without a readable settings.json
            // nothing starts.
            json = JSON.parseObject(new Scanner(Application.getInstance().getAssets().open("settings.json"), "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new RuntimeException("Failed to read settings.json", e);
        }
        i18n = new I18n(json.getJSONObject("i18n"));
    }

    public static String apiBaseUrl() {
        // A URL set with setApiBaseUrl wins over settings.json; read on each call, so a change
        // applies to the next URL built.
        return StaticPrefs.getString(SETTINGS_API_BASE_URL_KEY, getInstance().json.getString("api_base_url"));
    }

    public static void setApiBaseUrl(String url) {
        StaticPrefs.putString(SETTINGS_API_BASE_URL_KEY, url);
    }

    // the current user's web base URL when there is one, else the setting
    public static String webBaseUrl() {
        User user = User.currentUser();
        // Read per call, so it follows sign-in and sign-out.
        return user != null && StringUtils.isNotEmpty(user.getWebBaseUrl()) ? user.getWebBaseUrl() : getInstance().json.getString("web_base_url");
    }

    public boolean getTrainerMode() {
        // getBooleanValue gives false when the key is missing, as do the two flags below.
        return json.getBooleanValue("trainer_mode");
    }

    public boolean hideAllStats() {
        return json.getBooleanValue("hide_all_stats");
    }

    public boolean getAllowEditingWorkouts() {
        return json.getBooleanValue("allow_editing_workouts");
    }

    public Collection<String> getTabs() {
        // A new list on each call, so callers may change it.
        return new ArrayList<String>(json.getJSONArray("tabs").toJavaList(String.class));
    }

    public I18n getI18n() {
        return i18n;
    }
}
