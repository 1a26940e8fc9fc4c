package com.lorretor.android.network.authorization;

import com.lorretor.android.network.Request;

/**
 * Adds credentials to a request.
 */
public interface Authorization {
    /**
     * Adds its credentials to the given request in place.
     */
    void authorize(Request request);
}
