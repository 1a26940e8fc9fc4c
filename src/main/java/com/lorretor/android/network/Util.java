package com.lorretor.android.network;

import android.net.Uri;

import java.util.Map;

public class Util {

    /**
     * The url with the params appended as an encoded query string; null params leave it as is.
     */
    public static String formatURL(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // A url that already has a query gets the params after "&".
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Keys and values are encoded, e.g. "/s" with q="a b" gives "/s?q=a%20b"; order
            // follows the map.
            builder.append(separator).append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
            separator = '&';
        }
        return builder.toString();
    }
}
