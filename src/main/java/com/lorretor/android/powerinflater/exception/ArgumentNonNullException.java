/*
 * Unchecked exception carrying only a message; callers need not declare it.
 */
package com.lorretor.android.powerinflater.exception;

public class ArgumentNonNullException extends RuntimeException {
    public ArgumentNonNullException(String message) {
        super(message);
    }
}
