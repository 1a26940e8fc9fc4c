package com.lorretor.android.util;

public class ObjectUtils {

    /**
     * True when any of the matches equals item.
     */
    public static boolean equals(Object item, Object... matches) {
        for (Object match : matches) {
            // Null matches only null; otherwise match.equals(item) decides, not item's own equals.
            if (match == null ? item == null : match.equals(item)) {
                return true;
            }
        }
        return false;
    }
}
