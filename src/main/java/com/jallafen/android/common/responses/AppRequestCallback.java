package com.jallafen.android.common.responses;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.jallafen.android.common.utils.BackgroundExecutor;
import com.jallafen.android.common.utils.FuzzyCookieMonster;
import com.lorretor.android.network.RequestCallback;
import com.lorretor.android.network.RequestResponse;
import com.lorretor.android.util.FZLog;
import com.lorretor.android.util.StringUtils;

/**
 * A RequestCallback class that uses RequestResponse as its type and provides callbacks specifically for app responses
 */
public abstract class AppRequestCallback<T> implements RequestCallback<RequestResponse<T>> {

    /**
     * Exactly one of onResponse, onAuthFailure or onFailure runs, and then onCompleted always
     * runs.
     */
    @Override
    public void done(RequestResponse<T> tRequestResponse, Throwable throwable, String s) {
        // always sync any cookies that have came back with the response to the webview
        // on a background thread
        BackgroundExecutor.processOnBackground(new Runnable() {
            @Override
            public void run() {
                // Cookies are synced on every response, failed ones included.
                FuzzyCookieMonster.asyncToWebview();
            }
        });

        // Make sure we have any kind of success we can watch for.
        if (AppResponseHelper.isValidResponse(tRequestResponse, throwable, s)) {
            // Reached only when data is non-null, there is no throwable and the error string is
            // empty.
            onResponse(tRequestResponse.getData());
        } else if (throwable instanceof AuthFailureError) {
            // Authentication failures get their own callback
            onAuthFailure(throwable, s);
        } else {
            // Non-auth errors, and null data without an error, end up here.
            onFailure(throwable, s);
        }

        onCompleted();
    }

    public abstract void onResponse(final T response);

    /**
     * The default only logs at debug level; override it to react to authentication failures.
     */
    public void onAuthFailure(final Throwable throwable, final String error) {
        FZLog.d("AppRequestCallback", "Authentication Failure: " + AppRequestCallback.getFailureMessage(throwable, error));
    }

    public void onFailure(final Throwable throwable, final String error) {
        final String message = AppRequestCallback.getFailureMessage(throwable, error);
        // An empty message or the "No Network" text is not logged, so offline failures stay quiet.
        if (StringUtils.stringNotNullOrEmpty(message) && !message.equalsIgnoreCase("No Network")) {
            try {
                FZLog.e("AppRequestCallback", message);
            } catch (Exception e) {
            }
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Prefers the body of a Volley network response, then the throwable's message, then the plain
     * error string. The result can be null when the throwable has no message.
     */
    public static String getFailureMessage(final Throwable throwable, final String error) {
        String failureMessage;
        if (throwable != null) {
            // we have access to the throwable, use whatever is in there.
            if (throwable instanceof VolleyError) {
                VolleyError volleyError = (VolleyError) throwable;
                // If we have a response back use that, otherwise use the throwable
                if (volleyError.networkResponse != null) {
                    // Decodes the raw body with the platform default charset.
                    failureMessage = new String(volleyError.networkResponse.data);
                } else {
                    failureMessage = throwable.getMessage();
                }
            } else {
                // Throwable exception.
                failureMessage = throwable.getMessage();
            }
        } else {
            // no throwable, use the error string
            failureMessage = "There was an error with the request: " + error;
        }
        return failureMessage;
    }

    public void onCompleted() {
        // Do nothing
    }
}
