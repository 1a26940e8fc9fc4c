/*
 * Creates a process-wide java.net cookie manager on first use and installs it as the default
 * handler. asyncToWebview copies every stored cookie into the WebView cookie manager.
 * webviewToAsync copies the WebView cookies back, but only for URIs the java.net store already
 * knows. clearCookies empties both stores.
 */
package com.jallafen.android.common.utils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

/**
 * Keeps the cookies of the HTTP stack (the process-wide java.net cookie store that Volley's
 * connections use) and of the web views (android.webkit.CookieManager) in step.
 */
public class FuzzyCookieMonster {

    private static CookieManager cookieManager;

    public static synchronized CookieManager getCookieManager() {
        if (cookieManager == null) {
            // A null store means the manager's built-in in-memory store, and ACCEPT_ALL keeps
            // cookies from any host.
            cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            // Runs only on the first call, so the default handler is set once.
            CookieHandler.setDefault(cookieManager);
        }
        return cookieManager;
    }

    public static void asyncToWebview() {
        android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
        for (URI uri : getCookieManager().getCookieStore().getURIs()) {
            for (HttpCookie cookie : getCookieManager().getCookieStore().get(uri)) {
                webCookies.setCookie(uri.toString(), cookie.toString());
            }
        }
        // flush writes the copied cookies to WebView's persistent storage.
        webCookies.flush();
    }

    public static void webviewToAsync() {
        android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
        for (URI uri : getCookieManager().getCookieStore().getURIs()) {
            String cookies = webCookies.getCookie(uri.toString());
            if (cookies == null) {
                continue;
            }
            // For example, "a=1; b=x=y" gives a=1 and b="x=y", because the split is at the first
            // '='. A pair without a name before its '=' is skipped.
            for (String pair : cookies.split(";\\s*")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    getCookieManager().getCookieStore().add(uri, new HttpCookie(pair.substring(0, i), pair.substring(i + 1)));
                }
            }
        }
    }

    public static void clearCookies() {
        getCookieManager().getCookieStore().removeAll();
        // Passing null asks for no completion callback.
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
    }
}
