package com.lorretor.android.util;

public class NullUtils {

    /**
     * True when any of the objects is null.
     */
    public static boolean objectNull(Object... objects) {
        // With no arguments nothing is null, so the result is false.
        for (Object object : objects) {
            if (object == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when none of the objects is null.
     */
    public static boolean objectNotNull(Object... objects) {
        // With no arguments this returns true.
        return !objectNull(objects);
    }
}
