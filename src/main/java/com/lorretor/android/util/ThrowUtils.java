/*
 * Throws RuntimeException only when a condition holds. The condition is either
 * FZConfig.isDebuggable for the GlobalContext context, optionally with an android.util.Log level
 * constant, or a counter kept under DEBUG_LEVEL in private SharedPreferences. Each shorter
 * overload forwards to the two-argument form with the same prefix, so each level's check sits in
 * one place.
 */
package com.lorretor.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lorretor.android.common.GlobalContext;

public class ThrowUtils {

    /**
     * The Throwable becomes the cause and extraInfo the message of the thrown exception.
     */
    public static void throwIfDebugBuild(Throwable e, String extraInfo) {
        if (FZConfig.isDebuggable(GlobalContext.getContext())) {
            throw new RuntimeException(extraInfo, e);
        }
    }

    /**
     * commit writes synchronously, so throwForClients has the new level stored before it throws.
     */
    public static void setLevel(int level) {
        SharedPreferences sp = GlobalContext.getContext().getSharedPreferences("DEBUG_LEVEL",
                Context.MODE_PRIVATE);
        sp.edit().putInt("DEBUG_LEVEL", level).commit();
    }

    public static int readLevel() {
        SharedPreferences sp = GlobalContext.getContext().getSharedPreferences("DEBUG_LEVEL",
                Context.MODE_PRIVATE);
        // Defaults to 1 when nothing has been stored.
        return sp.getInt("DEBUG_LEVEL", 1);
    }

    /**
     * Throws whenever the stored level is at least level, storing level first. With 3 stored, a
     * call at 2 stores 2 and throws; after that, calls at 3 no longer throw but calls at 2 or less
     * do.
     */
    public static void throwForClients(int level, String message) {
        if (readLevel() >= level) {
            setLevel(level);
            throw new RuntimeException(message);
        }
    }

    public static void throwIfDebugBuild(Throwable e) {
        ThrowUtils.throwIfDebugBuild(e, "");
    }

    /**
     * The text becomes the cause's message, while the thrown wrapper gets the empty extraInfo.
     */
    public static void throwIfDebugBuild(String extraInfo) {
        ThrowUtils.throwIfDebugBuild(new RuntimeException(extraInfo), "");
    }

    public static void dThrow(Throwable e, String extraInfo) {
        if (FZConfig.isDebuggable(Log.DEBUG, GlobalContext.getContext())) {
            throw new RuntimeException(extraInfo, e);
        }
    }

    public static void dThrow(Throwable e) {
        ThrowUtils.dThrow(e, "");
    }

    public static void dThrow(String extraInfo) {
        ThrowUtils.dThrow(new RuntimeException(extraInfo));
    }

    public static void vThrow(Throwable e, String extraInfo) {
        if (FZConfig.isDebuggable(Log.VERBOSE, GlobalContext.getContext())) {
            throw new RuntimeException(extraInfo, e);
        }
    }

    public static void vThrow(Throwable e) {
        ThrowUtils.vThrow(e, "");
    }

    public static void vThrow(String extraInfo) {
        ThrowUtils.vThrow(new RuntimeException(extraInfo));
    }

    public static void eThrow(Throwable e, String extraInfo) {
        if (FZConfig.isDebuggable(Log.ERROR, GlobalContext.getContext())) {
            throw new RuntimeException(extraInfo, e);
        }
    }

    public static void eThrow(Throwable e) {
        ThrowUtils.eThrow(e, "");
    }

    public static void eThrow(String extraInfo) {
        ThrowUtils.eThrow(new RuntimeException(extraInfo));
    }

    public static void wThrow(Throwable e, String extraInfo) {
        if (FZConfig.isDebuggable(Log.WARN, GlobalContext.getContext())) {
            throw new RuntimeException(extraInfo, e);
        }
    }

    public static void wThrow(Throwable e) {
        ThrowUtils.wThrow(e, "");
    }

    public static void wThrow(String extraInfo) {
        ThrowUtils.wThrow(new RuntimeException(extraInfo));
    }

    public static void iThrow(Throwable e, String extraInfo) {
        if (FZConfig.isDebuggable(Log.INFO, GlobalContext.getContext())) {
            throw new RuntimeException(extraInfo, e);
        }
    }

    public static void iThrow(Throwable e) {
        ThrowUtils.iThrow(e, "");
    }

    public static void iThrow(String extraInfo) {
        ThrowUtils.iThrow(new RuntimeException(extraInfo));
    }

    public static void aThrow(Throwable e, String extraInfo) {
        if (FZConfig.isDebuggable(Log.ASSERT, GlobalContext.getContext())) {
            throw new RuntimeException(extraInfo, e);
        }
    }

    public static void aThrow(Throwable e) {
        ThrowUtils.aThrow(e, "");
    }

    public static void aThrow(String extraInfo) {
        ThrowUtils.aThrow(new RuntimeException(extraInfo));
    }

    /**
     * True exactly when FZConfig.isDebuggable reports false for the context.
     */
    public static boolean isSignedForProduction(Context context) {
        return !FZConfig.isDebuggable(context);
    }

    /**
     * Throws for any thread whose id is not 1.
     */
    public static void throwIfNotMainThread() {
        if (Thread.currentThread().getId() != 1) {
            throw new RuntimeException("Not Main Thread");
        }
    }
}
