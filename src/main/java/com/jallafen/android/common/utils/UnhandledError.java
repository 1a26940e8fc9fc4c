/*
 * Always throws an unchecked RuntimeException with the given message.
 */
package com.jallafen.android.common.utils;

public class UnhandledError {

    public static void throwRuntimeException(String message) {
        throw new RuntimeException(message);
    }
}
