/*
 * Answers whether this app's own package holds given Android permissions by asking the
 * PackageManager of the supplied Context. Every named helper funnels into hasPermission, and
 * hasPermissions requires all of a list. Any exception raised during the check is swallowed and
 * reported as not granted.
 */
package com.lorretor.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PremissionsUtil {

    private PremissionsUtil() {
    }

    /**
     * Compares PackageManager.checkPermission for this package against PERMISSION_GRANTED. ret
     * starts false, so a null context, a null permission or any thrown error yields false instead
     * of propagating.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean ret = false;
        try {
            PackageManager pm = context.getPackageManager();
            ret = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(permission,
                    context.getPackageName()));
        } catch (Throwable ignored) {
        }
        return ret;
    }

    /**
     * Stops at the first permission not granted. An empty argument list returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasCameraPermission(Context context) {
        return hasPermission(context, Manifest.permission.CAMERA);
    }

    public static boolean hasCallPhonePermission(Context context) {
        return hasPermission(context, Manifest.permission.CALL_PHONE);
    }

    public static boolean hasWakeLockPermission(Context context) {
        return hasPermission(context, Manifest.permission.WAKE_LOCK);
    }

    public static boolean hasWriteExternalStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasReadExternalStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasCoarseLocationPermission(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasFineLocationPermission(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasInternetPermission(Context context) {
        return hasPermission(context, Manifest.permission.INTERNET);
    }

    public static boolean hasAccessNetworkStatePermission(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /**
     * Both ACCESS_WIFI_STATE and CHANGE_WIFI_STATE must be granted for true.
     */
    public static boolean hasWifiPermissions(Context context) {
        return hasPermissions(context, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission
                .CHANGE_WIFI_STATE);
    }

    public static boolean hasReadPhoneStatePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

}
