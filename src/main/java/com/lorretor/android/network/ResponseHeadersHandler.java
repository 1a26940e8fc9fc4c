/*
 * Callback that is handed a map of header names to values.
 */
package com.lorretor.android.network;

import java.util.Map;

public interface ResponseHeadersHandler {
    void onHeadersAvailable(Map<String, String> headerData);
}
