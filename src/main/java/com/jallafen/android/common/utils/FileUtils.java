/*
 * Reads a modification stamp bundled in the app's assets, and extracts the directory part of a
 * path string, with or without its trailing separator.
 */
package com.jallafen.android.common.utils;

import com.jallafen.android.common.app.Application;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

public class FileUtils {
    /**
     * Returns 0 unless Application.useModifiedSince is set. Otherwise it parses the first
     * whitespace-separated token of the db.dsl asset as a long. A missing asset is logged and
     * leaves 0; a non-numeric token throws NumberFormatException.
     */
    public static Long readDBModified () {
        Long dbModified = 0L;
        if (Application.useModifiedSince) {
            try {
                Scanner scanner = new Scanner(Application.getInstance().getResources().getAssets().open("db.dsl"));
                if (scanner.hasNext()) {
                    dbModified = Long.parseLong(scanner.next());
                }
            } catch (IOException ioe) { ioe.printStackTrace(); }
        }
        return dbModified;
    }

    /**
     * "a/b/c.txt" gives "a/b/"; a path already ending in a separator is returned whole. Null, or a
     * path with no separator, gives null.
     */
    public static String getDirPath(String path) {
        if (path == null) {
            return null;
        }
        int sep = path.lastIndexOf(File.separator);
        if (sep < 0) {
            return null;
        }
        if (sep == (path.length() - 1)) {
            return new String(path);
        }
        return path.substring(0, path.lastIndexOf(File.separator) + 1);

    }

    /**
     * "a/b/c.txt" gives "a/b". A path ending in a separator is still returned unchanged, separator
     * included.
     */
    public static String getDirPathNoEndSeparator(String path) {
        if (path == null) {
            return null;
        }
        int sep = path.lastIndexOf(File.separator);
        if (sep < 0) {
            return null;
        }
        if (sep == (path.length() - 1)) {
            return new String(path);
        }
        return path.substring(0, path.lastIndexOf(File.separator));
    }
}
