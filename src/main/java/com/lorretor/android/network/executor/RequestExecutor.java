package com.lorretor.android.network.executor;

import com.lorretor.android.network.Request;

/**
 * Runs requests and reports each result to the request's callback.
 */
public interface RequestExecutor {
    void execute(Request request);

    /**
     * cancelRequest cancels the one request; cancelRequests cancels all of them.
     */
    void cancelRequest(Request request);

    void cancelRequests();
}
