package com.lorretor.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class FZConfig {
    private static final String TAG = "FZConfig";

    /**
     * True for a debuggable build.
     */
    public static boolean isDebuggable(Context context) {
        // Reads the flag from the installed app's manifest, so it follows the actual build type.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True for a debuggable build whose log level lets logPriority through.
     */
    public static boolean isDebuggable(int logPriority, Context context) {
        // Both must hold; Log.isLoggable checks the level set for the tag "FZConfig".
        return isDebuggable(context) && Log.isLoggable(TAG, logPriority);
    }
}
