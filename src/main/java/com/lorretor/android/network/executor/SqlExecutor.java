/*
 * Treats each request URL as a raw SQL query run against a read-only SQLite file, opening the
 * database lazily on first use and walking the result rows by their first column.
 */
package com.lorretor.android.network.executor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorretor.android.network.Request;

import java.io.File;
import java.util.Locale;

public class SqlExecutor implements RequestExecutor {
    private File mDBFile;
    private Cursor mCursor;

    /**
     * Static, so one open database is shared by every SqlExecutor instance; closeDatabase on any
     * instance closes it for all of them.
     */
    static volatile SQLiteDatabase database;

    public SqlExecutor(File file) {
        mDBFile = new File(file.getPath());
    }

    @Override
    public void execute(Request _request) {
        final String url = _request.getUrl();

        synchronized (this) {
            // Reopens when never opened or after closeDatabase, so execute can still run after a
            // close.
            if(database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(mDBFile.getPath(),
                                                       null,
                                                       SQLiteDatabase.OPEN_READONLY);
                database.setLocale(new Locale("es"));
            }
        }

        if(database.isOpen()) {
            mCursor = database.rawQuery(url, null);

            if(Locale.getDefault().getLanguage().equals("es")) {

            }

            while (mCursor.moveToNext()) {
                // Column 0 is trimmed before the empty check, so whitespace-only values count as
                // empty.
                String entity = mCursor.getString(0).trim();

                if (!entity.equals("")) {

                }
            }
            mCursor.close();
        }
    }

    public synchronized void closeDatabase() {
        if(database != null) {
            if (database.isOpen())
                database.close();
        }
    }

    @Override
    public void cancelRequest(Request _request) {

    }

    @Override
    public void cancelRequests() {

    }
}
