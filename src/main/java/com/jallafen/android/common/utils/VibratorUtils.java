/*
 * Provides one lazily created, stateless instance. vibrate looks up the system vibrator on each
 * call and does nothing if the service is null.
 */
package com.jallafen.android.common.utils;

import android.content.Context;
import android.os.Vibrator;

import com.jallafen.android.common.app.Application;

public class VibratorUtils {

    private static VibratorUtils instance;

    public static synchronized VibratorUtils getSharedInstance() {
        if (instance == null) {
            instance = new VibratorUtils();
        }
        return instance;
    }

    public void vibrate(long milliseconds) {
        Vibrator vibrator = (Vibrator) Application.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Uses the one-shot vibrate call for the given number of milliseconds.
            vibrator.vibrate(milliseconds);
        }
    }
}
