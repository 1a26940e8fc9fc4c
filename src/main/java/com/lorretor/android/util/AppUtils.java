/*
 * Reads the installed app's versionCode from the package manager.
 */
package com.lorretor.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * The versionCode of the installed app.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found; if not, the lookup failure becomes an
            // unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
