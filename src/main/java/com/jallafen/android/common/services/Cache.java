/*
 * Stores response text in one SQLite table of url, json and attributes columns, with the URL as
 * the primary key. Writes replace any row with the same URL. Reads parse the stored text again on
 * each call. All calls run synchronously on the caller's thread.
 */
package com.jallafen.android.common.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.app.Application;

import java.io.Serializable;
import java.util.Map;

/**
 * Persistent store of API responses keyed by their full URL (a private SQLite database), shared by
 * Api's cache policies and Resource's crawl.
 */
public class Cache {

    private static Cache instance;
    private final SQLiteDatabase database;

    public static synchronized Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
        }
        return instance;
    }

    private Cache() {
        // Mode 0 is Context.MODE_PRIVATE. IF NOT EXISTS keeps an existing table as it is, so the
        // schema here never replaces an older one.
        database = Application.getInstance().openOrCreateDatabase("cache.db", 0, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS entries (url TEXT PRIMARY KEY, json TEXT, attributes TEXT)");
    }

    public boolean contains(String url) {
        Cursor cursor = database.rawQuery("SELECT 1 FROM entries WHERE url = ?", new String[] { url });
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public Object getJson(String url) {
        Cursor cursor = database.rawQuery("SELECT json FROM entries WHERE url = ?", new String[] { url });
        try {
            // A missing row yields null, which Api's policies treat as a cache miss.
            return cursor.moveToFirst() ? JSON.parse(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    public void putString(String url, String json, Map<String, Serializable> attributes) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("json", json);
        // Attributes are stored as their JSON text beside the body.
        values.put("attributes", JSON.toJSONString(attributes));
        // CONFLICT_REPLACE makes a second write for the same URL overwrite the first.
        database.insertWithOnConflict("entries", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void putJson(String url, JSON json, Map<String, Serializable> attributes) {
        putString(url, json.toJSONString(), attributes);
    }

    public void remove(String url) {
        database.delete("entries", "url = ?", new String[] { url });
    }

    public void reset() {
        // Deletes every row but keeps the table, so later writes need no setup.
        database.delete("entries", null, null);
    }
}
