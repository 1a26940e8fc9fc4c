package com.jallafen.android.common.responses;

import com.activeandroid.interfaces.ObjectReceiver;

/**
 * Receives a request's result, or its error.
 */
public interface RequestReceiver<T, E> extends ObjectReceiver<T> {
    /**
     * Called in place of onObjectReceived when the request fails.
     */
    void onErrorReceived(E error);
}
