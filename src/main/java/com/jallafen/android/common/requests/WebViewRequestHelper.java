package com.jallafen.android.common.requests;

import android.os.Bundle;

import com.jallafen.android.common.services.Settings;

/**
 * Web pages opened in WebFragment: the page's path under the web base URL, and whether it is the
 * RunKeeper link flow.
 */
public enum WebViewRequestHelper {
    RUN_KEEPER("runkeeper", true);

    private final String path;
    private final boolean runKeeper;

    WebViewRequestHelper(String path, boolean runKeeper) {
        this.path = path;
        this.runKeeper = runKeeper;
    }

    // the WebFragment arguments
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        // Read on each call, so the URL follows the currently signed-in user's web base URL.
        bundle.putString("Url", Settings.webBaseUrl() + "/" + path);
        // "Url" is the same key NavigationMediator puts in WebFragment arguments.
        bundle.putBoolean("RunKeeper", runKeeper);
        return bundle;
    }
}
