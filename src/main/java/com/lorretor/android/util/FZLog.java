/*
 * Thin wrappers over android.util.Log that pass every message through String.valueOf.
 */
package com.lorretor.android.util;

import android.util.Log;

/**
 * Log wrapper; a null message is logged as "null".
 */
public class FZLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void throwable(String tag, Throwable t) {
        // A throwable without a message is logged as "null", with its stack trace attached.
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
