// Part of the stand-in for the "DBManager" fork of ActiveAndroid (not served): a content provider
// over the model tables, the table named by the URI's last path segment.
package com.activeandroid.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.activeandroid.manager.DBManagerRuntime;

public abstract class ContentProvider extends android.content.ContentProvider {
    @Override
    public boolean onCreate() {
        DBManagerRuntime.initialize(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return DBManagerRuntime.getDatabase().query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, DBManagerRuntime.getDatabase().insert(uri.getLastPathSegment(), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return DBManagerRuntime.getDatabase().update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return DBManagerRuntime.getDatabase().delete(uri.getLastPathSegment(), selection, selectionArgs);
    }
}
