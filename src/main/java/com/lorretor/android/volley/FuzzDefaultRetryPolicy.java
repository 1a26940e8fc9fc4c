/*
 * DefaultRetryPolicy that keeps its constructor's timeout and retry count so that they can be read
 * back later.
 */
package com.lorretor.android.volley;

import com.android.volley.DefaultRetryPolicy;

/**
 * DefaultRetryPolicy that also tells its settings, so VolleyExecutor can copy it per request.
 */
public class FuzzDefaultRetryPolicy extends DefaultRetryPolicy {
    private final int mInitialTimeoutMs;
    private final int mMaxNumRetries;

    public FuzzDefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        // These copies never change, whereas the superclass's current timeout and retry count
        // advance as retries happen; the backoff multiplier is not kept.
        mInitialTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
    }

    public int getInitialTimeoutMs() {
        return mInitialTimeoutMs;
    }

    public int getMaxNumRetries() {
        return mMaxNumRetries;
    }
}
