/*
 * Unchecked, message-only exception; throwing methods need no throws clause.
 */
package com.lorretor.android.powerinflater.exception;

public class ArgumentRequiredException extends RuntimeException {
    public ArgumentRequiredException(String message) {
        super(message);
    }
}
