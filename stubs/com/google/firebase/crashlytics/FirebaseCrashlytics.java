// Stand-in for Firebase Crashlytics (not served by Maven Central): the crash-report calls the app
// makes, written to the Android log instead of a crash service.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static FirebaseCrashlytics instance;
    private String userId = "";

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void log(String message) {
        Log.i(TAG, "[" + userId + "] " + message);
    }

    public void recordException(Throwable throwable) {
        // A null throwable still logs a line here; the SDK ignores it.
        Log.e(TAG, "[" + userId + "] " + Log.getStackTraceString(throwable));
    }
}
