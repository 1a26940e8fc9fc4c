/*
 * Holds one process-wide application context, set by initialize and handed out by getContext,
 * which throws if it was never set. runOnUIThread posts runnables to the main thread through a
 * single handler created on first use.
 */
package com.lorretor.android.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GlobalContext {
    private static Handler sHandler;
    private static Context sContext;

    public static void initialize(Application application) {
        sContext = application;
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new RuntimeException("Context was never set");
        }

        return sContext;
    }

    public static String getString(int resId, Object... format) {
        return getContext().getString(resId, format);
    }

    public synchronized static void runOnUIThread(Runnable runnable) {
        // Synchronized so that concurrent first calls create only one handler bound to the main
        // looper.
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        sHandler.post(runnable);
    }


}
