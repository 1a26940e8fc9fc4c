/*
 * Accepts a map of header names to values to apply.
 */
package com.lorretor.android.network;

import java.util.Map;

public interface SetHeaders {
    void setHeaders(Map<String, String> headerData);
}
